/*
 * Writes debug and info messages through LogUtil only when the tag is switched on in
 * LogSwitchConfig or the sensitive-log test mode is active; either condition alone is enough.
 */
package app.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import app.config.LogSwitchConfig;

public class DebugLog {

    public static void debug(String tag, String msg) {
        if (LogSwitchConfig.getInstance().isTagEnabled(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (LogSwitchConfig.getInstance().isTagEnabled(tag) || TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(tag, msg);
        }
    }
}
