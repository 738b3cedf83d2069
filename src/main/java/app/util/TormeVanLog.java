/*
 * Thin logging front over VLog that prefixes every tag with "TormeVan-", with only debug output
 * gated by the enabled flag read from system properties. refreshLogConfig re-reads that flag and,
 * when logging is on, posts Runnables to AsyncHandlerUtils that collect debug files and, under
 * automated tests, restart voice wake-up.
 */
package app.util;

import android.content.Intent;
import android.os.Build;

import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.app.TormeVanApp;

import vivo.util.VLog;

public class TormeVanLog {
    /**
     * True when the log-control property is "yes" or on eng builds; it is computed once at class
     * load and only changed again by refreshLogConfig.
     */
    public static boolean enabled =
            "yes".equals(SystemPropertiesUtils.getString("persist.sys.log.ctrl", "no"))
                    || "eng".equals(Build.TYPE);
        private static final boolean simulate =
            SystemPropertiesUtils.getInt("persist.sys.prop.tormevan.simulate", 0) == 1;

  /**
   * Switches voice wake-up off, then schedules startTask 1500 ms later to switch it back on and
   * copy the training file. The cancel before postDelayed keeps at most one restart pending.
   */
  private static Runnable reopenTask =
      new Runnable() {
        public void run() {
          WakeupConfigManager.switchTormeVan(false);
          AsyncHandlerUtils.cancel(startTask);
          AsyncHandlerUtils.postDelayed(startTask, 1500);
        }
      };
  private static Runnable startTask =
      new Runnable() {
        public void run() {
          WakeupConfigManager.switchTormeVan(true);
          WakeupConfigManager.copyMtkTrainingFile();
        }
      };
  private static Runnable resetTask =
      new Runnable() {
        public void run() {
          WakeupConfigManager.resetRecLog();
          WakeupConfigManager.saveDebugFilesToSdCard();
          WakeupConfigManager.backupDebugFiles();
        }
      };

    public static final boolean isDebug() {
        return SystemPropertiesUtils.getInt("persist.sys.prop.voice.wakeup.debug", 0) == 1;
    }

    // print log for developer, normally not be printed in log disabled mode
    public static final void logDebug(String tag, String msg) {
        if (enabled) {
            VLog.d("TormeVan-" + tag, msg);
        }
    }

    public static final void logError(String tag, String msg) {
        VLog.e("TormeVan-" + tag, msg);
    }

    public static final void logErrorWithThrowable(String tag, String msg, Throwable t) {
        VLog.e("TormeVan-" + tag, msg, t);
    }

    public static final void logInfo(String tag, String msg) {
        VLog.i("TormeVan-" + tag, msg);
    }

    public static boolean isSimulate() {
        return simulate;
    }

    public static final void logVerbose(String tag, String msg) {
        VLog.v("TormeVan-" + tag, msg);
    }

    public static final void logWarn(String tag, String msg) {
        VLog.w("TormeVan-" + tag, msg);
    }

  /**
   * Recomputes enabled, then, only if logging is on, queues the debug-file reset and, in auto-test
   * on that solution with wake-up on, a wake-up restart. It finally runs a recursive chmod on the
   * storage root, and a failure there is only logged.
   */
  public static final void refreshLogConfig(Intent intent) {
    enabled =
        "yes".equals(SystemPropertiesUtils.getString("persist.sys.log.ctrl", "no"))
            || "eng".equals(Build.TYPE);
    logInfo("", "Logit.DEBUG: " + enabled);

    if (enabled) {
      logInfo(
          "",
          "lowPowerWakeup:"
              + TormeVanApp.isLowPowerWakeupSupported()
              + ", vptIsTrained:"
              + WakeupConfigManager.hasVoiceprint());
      // Cancelling before posting keeps a single resetTask queued when refreshes arrive in quick
      // succession.
      AsyncHandlerUtils.cancel(resetTask);
      AsyncHandlerUtils.post(resetTask);
      if (TormeVanUtils.getAutoTest() && TormeVanUtils.isMtkSolution()) {
        logDebug("TormeVan-", "In auto test, reopen voice wakeup.");
        if (WakeupConfigManager.isTormeVanOn()) {
          AsyncHandlerUtils.cancel(reopenTask);
          AsyncHandlerUtils.post(reopenTask);
        }
      }
      try {
        String[] perCmd = {"chmod", "-R", "775", String.valueOf(PathUtils.getStorageRoot())};
        Runtime.getRuntime().exec(perCmd);
      } catch (Exception e) {
        logWarn("TormeVan-", "chmod exception!");
        e.printStackTrace();
      }
    }
  }
}
