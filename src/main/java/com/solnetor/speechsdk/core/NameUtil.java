package com.solnetor.speechsdk.core;

import android.text.TextUtils;

/**
 * <p>
 * Title: NameUtil
 * </p>
 * <p>
 * Description: 名字相关共用接口
 * </p>
 *
 */
public class NameUtil {
    /**
     * The suffix is always empty here, so the name is always returned unchanged.
     */
    public static String appendSuffix(final String name) {
        String suffix = "";
        if (!TextUtils.isEmpty(suffix)) {
            return String.format("%s_%s", name, "");
        } else {
            return name;
        }
    }
}
