package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

/**
 * Names of the engine libraries: the base name with this build's suffix, none here, so "evad"
 * stays "evad".
 */
public final class LibNames {
    private static final String SUFFIX = "";

    public static String getLibName(String name) {
        return TextUtils.isEmpty(SUFFIX) ? name : name + "_" + SUFFIX;
    }
}
