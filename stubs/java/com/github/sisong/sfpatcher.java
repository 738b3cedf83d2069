/*
 * Stand-in for the sfpatcher diff-patch library's Java entry com.github.sisong.sfpatcher (a native
 * engine that is not rebuilt here). initLib finds no native library, so isSupportPatch() stays
 * false and patch() answers -1.
 */
package com.github.sisong;

import android.content.Context;

public final class sfpatcher {
    private static boolean loaded = false;

    private sfpatcher() {
    }

    public static void initLib(Context context) {
        try {
            System.loadLibrary("sfpatcher");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
    }

    public static boolean isSupportPatch() {
        return loaded;
    }

    public static int patch(String oldPath, String patchPath, String newPath, boolean forced,
                            int threadCount, Object listener) {
        return -1;
    }
}
