/*
 * Passes AuditionPlayer's begin and end on as onStart and onComplete. It turns pause and interrupt
 * into onStop for the tip that began last. currentRes remembers that tip's id so that onStop can
 * name it.
 */
package audio;

import android.content.Context;

/**
 * Speaks the training tips (raw sounds) when talkback is on, one at a time, through an
 * AuditionPlayer. A tip that cannot be played completes at once.
 */
public class TalkbackController {
    private final AuditionPlayer player;
    private TalkbackListener listener;
    /**
     * Set on each begin; it is 0 before any tip has begun.
     */
    private int currentRes = 0;

    public TalkbackController(Context context) {
        player = new AuditionPlayer(context);
        player.setListener(new AuditionListener() {
            @Override
            public void onBegin(int resId) {
                // The id is recorded before the listener call, so a pause made inside onStart
                // reports this tip.
                currentRes = resId;
                if (listener != null) {
                    listener.onStart(resId);
                }
            }

            @Override
            public void onEnd(int resId) {
                if (listener != null) {
                    listener.onComplete(resId);
                }
            }
        });
    }

    public void setListener(TalkbackListener listener) {
        this.listener = listener;
    }

    public void play(final int resId) {
        player.play(resId);
    }

    public void pause() {
        // onStop fires only when a sound was actually playing and got paused.
        if (player.pause() && listener != null) {
            listener.onStop(currentRes);
        }
    }

    /**
     * Cuts the current tip short and tells the listener it stopped.
     */
    public void interrupt() {
        if (player.hasSound()) {
            // stop releases the player silently, so the onStop below is the listener's only sign
            // that the tip ended.
            stop();
            if (listener != null) {
                listener.onStop(currentRes);
            }
        }
    }

    public void stop() {
        // A plain stop sends no callback; interrupt is the way to notify the listener.
        player.stop();
    }

    public void release() {
        stop();
        // Only the outer listener is cleared; the inner AuditionListener stays on the player.
        listener = null;
    }
}
