/*
 * Plays raw sounds with one MediaPlayer per sound, built from an android.resource URI. play always
 * stops the previous player first, so at most one player is alive. Completion, an error, a new
 * play and release all end in stop, which clears the field, releases the player and reports
 * onPlayStop with the stored id. Nothing is synchronized, even though the MediaPlayer callbacks
 * and the callers share these fields.
 */
package audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import app.util.TormeVanLog;

/**
 * Plays one raw sound at a time with MediaPlayer. A new play stops the sound before it; the
 * listener hears the start and the stop (end, error, replacement or release) of each sound.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    private final Context mContext;
    private PlaybackListener mListener;
    private MediaPlayer mPlayer;
    /**
     * The id of the sound that last started; stop reads it for onPlayStop.
     */
    private int mPlayingId;

    public AudioPlayer(Context context) {
        mContext = context;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        mListener = listener;
    }

    public void play(int rawId) {
        // Any current sound ends first, so the listener hears its stop before the new start.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setDataSource(mContext, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + rawId));
            player.setOnCompletionListener(mp -> stop());
            player.setOnErrorListener((mp, what, extra) -> {
                TormeVanLog.logWarn(TAG, "play error " + what + ", " + extra);
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // prepare is synchronous and blocks the caller until the resource is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable(TAG, "play " + rawId, e);
            // On failure the new player is released and mPlayer stays null after the earlier stop,
            // so neither a start nor a stop is reported.
            player.release();
            return;
        }
        // The player is stored only after a successful start, so stop never touches a half-set
        // player.
        mPlayer = player;
        mPlayingId = rawId;
        if (mListener != null) {
            mListener.onPlayStart(rawId);
        }
    }

    private void stop() {
        MediaPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        // The field is cleared before stopping so that a nested stop from a callback returns
        // early.
        mPlayer = null;
        try {
            // stop throws IllegalStateException in some player states; the exception is logged and
            // release still runs.
            player.stop();
        } catch (IllegalStateException e) {
            TormeVanLog.logWarn(TAG, "stop " + e);
        }
        player.release();
        if (mListener != null) {
            mListener.onPlayStop(mPlayingId);
        }
    }

    public void release() {
        stop();
    }
}
