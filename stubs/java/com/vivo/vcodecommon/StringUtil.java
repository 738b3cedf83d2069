/*
 * Stand-in for com.vivo.vcodecommon.StringUtil of the maker's vcode tracker SDK (not shipped with
 * the app). Only concat, which joins the string forms of its arguments.
 */
package com.vivo.vcodecommon;

public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
