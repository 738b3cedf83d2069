/*
 * Creates one MediaPlayer per prompt with MediaPlayer.create and reports to a single listener.
 * play first stops any current sound without a callback, then always reports onBegin. If the
 * player could not be created, onEnd follows at once; otherwise completion or an error calls
 * finish, which releases the player and reports onEnd. pause and hasSound share the same player
 * field and are used by TalkbackController in this package.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;

import app.util.TormeVanLog;

/**
 * Plays one prompt sound from res/raw at a time. A sound that cannot be played ends at once, so
 * whatever waits for its end goes on.
 */
public class AuditionPlayer {
    private static final String TAG = "AuditionPlayer";

    private final Context context;
    private AuditionListener listener;
    /**
     * The player that is playing or paused; null when idle, after stop, or after finish.
     */
    private MediaPlayer player;

    public AuditionPlayer(Context context) {
        this.context = context;
    }

    public void setListener(AuditionListener listener) {
        this.listener = listener;
    }

    public void play(final int resId) {
        // The old sound ends without an onEnd, so the listener only hears about the new one.
        stop();
        MediaPlayer mediaPlayer = null;
        try {
            // create returns null when the resource cannot be prepared, and a caught exception
            // also leaves it null.
            mediaPlayer = MediaPlayer.create(context, resId);
        } catch (Exception e) {
            TormeVanLog.logError(TAG, "create player for " + resId + " failed: " + e);
        }
        // onBegin fires even when creation failed, so every play gives a begin followed by an end.
        if (listener != null) {
            listener.onBegin(resId);
        }
        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onEnd(resId);
            }
            return;
        }
        player = mediaPlayer;
        mediaPlayer.setOnCompletionListener(mp -> finish(mp, resId));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            finish(mp, resId);
            // Returning true keeps MediaPlayer from also calling the completion listener, so onEnd
            // is reported once.
            return true;
        });
        mediaPlayer.start();
    }

    private void finish(MediaPlayer mp, int resId) {
        // The check keeps a finished older player from clearing a newer player's field.
        if (player == mp) {
            player = null;
        }
        mp.release();
        if (listener != null) {
            listener.onEnd(resId);
        }
    }

    /**
     * Stops the sound without telling the listener.
     */
    public void stop() {
        MediaPlayer mediaPlayer = player;
        // The field is cleared first, so hasSound and pause see no sound from this point.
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

    /** Pauses the sound if it is playing; true if it did. */
    boolean pause() {
        // isPlaying is false once the sound is paused, so a second pause returns false.
        if (player != null && player.isPlaying()) {
            player.pause();
            return true;
        }
        return false;
    }

    /** Whether a sound is playing or paused. */
    boolean hasSound() {
        // This is also true while paused, because pause keeps the player.
        return player != null;
    }

    public void release() {
        stop();
        // Dropping the listener stops any later callback from reaching the old owner.
        listener = null;
    }
}
