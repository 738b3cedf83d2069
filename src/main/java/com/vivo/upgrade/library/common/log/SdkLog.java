/*
 * Gates SDK logging behind two static switches and joins message parts into one string for VLog.
 * Normal calls log under icupgrade only when enabled is set, which starts from the
 * persist.sys.log.ctrl property being "yes". infoAll also logs under vivoupgrade whenever debug
 * mode was requested.
 */
package com.vivo.upgrade.library.common.log;

import com.vivo.upgrade.library.install.SystemUtils;

import vivo.util.VLog;

public class SdkLog {

    private static boolean enabled = SystemUtils.getSystemProperty("persist.sys.log.ctrl", "no").equals("yes");

    private static boolean forceDebug = false;

    public static void setDebugMode(boolean isDebug) {
        SdkLog.forceDebug = isDebug;
        // On a user build enabled is left alone, and false never clears it; only forceDebug, which
        // infoAll reads, follows the argument directly.
        if (isDebug && !SystemUtils.isUserBuild()) {
            SdkLog.enabled = isDebug;
        }
    }

    private static String buildMessage(Object... msgs) {
        if (msgs == null) {
            return null;
        } else {
            // Each part is followed by one space, so ("A", 1) gives "A 1 "; a null array yields
            // null.
            StringBuilder sb = new StringBuilder(msgs.length * 20);

            for (Object msg : msgs) {
                sb.append(msg).append(" ");
            }

            return sb.toString();
        }
    }

    public static void info(Object... msgs) {
        if (enabled) {
            VLog.i("icupgrade", buildMessage(msgs));
        }

    }

    public static void infoAll(Object... msgs) {
        if (forceDebug) {
            VLog.i("vivoupgrade", buildMessage(msgs));
        }

        if (enabled) {
            VLog.i("icupgrade", buildMessage(msgs));
        }

    }

    public static void debug(Object... msgs) {
        if (enabled) {
            VLog.d("icupgrade", buildMessage(msgs));
        }

    }

    public static void error(Object... msgs) {
        if (enabled) {
            VLog.e("icupgrade", buildMessage(msgs));
        }

    }

    public static void logException(Throwable e) {
        if (enabled) {
            VLog.e("icupgrade", buildMessage(e), e);
        }
    }
}
