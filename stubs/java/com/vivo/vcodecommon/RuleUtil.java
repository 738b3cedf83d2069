/*
 * Stand-in for com.vivo.vcodecommon.RuleUtil of the maker's vcode tracker SDK (not shipped with the
 * app). Only genTag, which names a class's log tag after the class.
 */
package com.vivo.vcodecommon;

public final class RuleUtil {
    private RuleUtil() {
    }

    public static String genTag(Class<?> clazz) {
        return "VCode/" + clazz.getSimpleName();
    }
}
