/*
 * Runs a one-off compatibility step on its own worker thread. When a voiceprint exists, the step
 * fills in the saved display wake-up word from the current wake-up word type, but only if none is
 * saved yet. It then reports 0 to the callback. The constructor starts the thread, scheduleCompat
 * queues the step, and release stops the thread, after which scheduleCompat does nothing.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

import app.listener.ResultCallback;
import app.wakeup.WakeupConfigManager;

public class VersionCompatibleUtil {
    private final String tag = "VersionCompatibleUtil";
    private ResultCallback callback;
    private Handler compatHandler;
    private HandlerThread compatThread;
    private boolean compatSuccess = true;

    private Runnable compatRunnable = new Runnable() {
        @Override
        public void run() {
            if (WakeupConfigManager.hasVoiceprint()) {
                applyDisplayName(TormeVanApp.getAppContext());
            }

            // The callback gets 0 whether or not a name was applied, and is skipped once release
            // has cleared it.
            if (callback != null) {
                callback.onResult(0);
            }
        }
    };

    public VersionCompatibleUtil(ResultCallback callback) {
        compatThread = new HandlerThread("tormevan_compat_th");
        compatThread.start();
        compatHandler = new Handler(compatThread.getLooper());
        this.callback = callback;
    }

    private void applyDisplayName(Context context) {
        String dn = getDisplayName(context);
        // An existing display word is never overwritten, and an empty derived name leaves the
        // setting untouched.
        if (!TextUtils.isEmpty(dn)) {
            if (TextUtils.isEmpty(WakeupConfigManager.getDisplayWakeupWord(context))) {
                WakeupConfigManager.saveDisplayWakeupWord(context, dn);
            } else {
                compatSuccess = false;
            }
        } else {
            compatSuccess = false;
        }
        TormeVanLog.logDebug(tag, "compatDisplayName compatSuccess " + compatSuccess);
    }

    private String getDisplayName(Context context) {
        int type = WakeupConfigManager.getWakeupWordType();
        String[] displayNames = context.getResources().getStringArray(R.array.wakeupword_names);
        String dn = "";
        // A type outside the names array, such as -1, yields an empty name.
        if (type >= 0 && type < displayNames.length) {
            dn = displayNames[type];
        }
        TormeVanLog.logDebug(tag, "modelType2DisplayName dn " + dn + " , type " + type);
        return dn;
    }

    public void scheduleCompat() {
        if (compatHandler != null) {
            // Removing before posting keeps at most one queued run, so repeated calls collapse
            // into one.
            compatHandler.removeCallbacks(compatRunnable);
            compatHandler.post(compatRunnable);
        }
    }

    public void release() {
        compatHandler.removeCallbacksAndMessages(null);
        // The queue is already empty; nulling the handler makes later scheduleCompat calls do
        // nothing.
        compatThread.quitSafely();
        compatHandler = null;

        callback = null;
    }
}
