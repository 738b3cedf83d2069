/*
 * Debug logger that drops a message when the tag or message is null or logging is globally off,
 * and otherwise prefixes it and passes it through maskIfSensitive.
 */
package app.log;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogCtrl;
import com.vivo.vcodecommon.logcat.LogUtil;

public final class TaggedLogger {
    private static final String TAG = RuleUtil.genTag(TaggedLogger.class);

    public static void debug(String tag, String msg) {
        debug(tag, null, msg);
    }

    public static void debug(String tag, String logPrefix, String msg) {
        if (tag == null || msg == null) {
            return;
        }
        if (!LogCtrl.isLogEnabled()) {
            return;
        }
        // A null prefix becomes empty; with prefix "[a] " and the test mode off, only "[a] " is
        // logged.
        if (logPrefix == null) {
            logPrefix = "";
        }
        LogUtil.d(tag, logPrefix + maskIfSensitive(msg));
    }

    /**
     * 在非敏感测试模式，打印的msg将替换为空字符串
     */
    private static String maskIfSensitive(String msg) {
        return TestUtil.isLogSensitiveTestMode() ? msg : "";
    }
}
