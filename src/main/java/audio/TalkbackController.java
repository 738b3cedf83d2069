package audio;

import android.content.Context;
import android.media.MediaPlayer;

import app.util.TormeVanLog;

/**
 * Speaks the training tips (raw sounds) when talkback is on, one at a time. A tip that cannot
 * be played completes at once.
 */
public class TalkbackController {
    private static final String TAG = "TalkbackController";

    private final Context context;
    private TalkbackListener listener;
    private MediaPlayer player;
    private int currentRes = 0;

    public TalkbackController(Context context) {
        this.context = context;
    }

    public void setListener(TalkbackListener listener) {
        this.listener = listener;
    }

    public void play(final int resId) {
        stop();
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = MediaPlayer.create(context, resId);
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "create player for " + resId + " failed: " + e);
        }
        currentRes = resId;
        if (listener != null) {
            listener.onStart(resId);
        }
        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onComplete(resId);
            }
            return;
        }
        player = mediaPlayer;
        mediaPlayer.setOnCompletionListener(mp -> {
            if (player == mp) {
                player = null;
            }
            mp.release();
            if (listener != null) {
                listener.onComplete(resId);
            }
        });
        mediaPlayer.start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (listener != null) {
                listener.onStop(currentRes);
            }
        }
    }

    /**
     * Cuts the current tip short and tells the listener it stopped.
     */
    public void interrupt() {
        if (player != null) {
            stop();
            if (listener != null) {
                listener.onStop(currentRes);
            }
        }
    }

    public void stop() {
        MediaPlayer mediaPlayer = player;
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                TormeVanLog.logWarn(TAG, "stop " + e);
            }
            mediaPlayer.release();
        }
    }

    public void release() {
        stop();
        listener = null;
    }
}
