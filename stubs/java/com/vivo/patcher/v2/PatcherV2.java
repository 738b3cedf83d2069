/*
 * Stand-in for the maker's diff-patch engine com.vivo.patcher.v2.PatcherV2 (a native engine that
 * is not rebuilt here). It merges no patch: every call answers -1, the engine's failure result,
 * after checking that the old package and the patch exist (-2 when either is missing).
 */
package com.vivo.patcher.v2;

import com.vivo.ic.channelunit.item.ChannalInfo;

import java.io.File;

public final class PatcherV2 {
    private PatcherV2() {
    }

    public static int patch(String oldPath, String patchPath, String newPath) {
        return new File(oldPath).isFile() && new File(patchPath).isFile() ? -1 : -2;
    }

    public static int patch(String oldPath, String patchPath, String newPath, ChannalInfo channel)
            throws UnsupportedChannelException {
        if (channel == null || !channel.isRight()) {
            throw new UnsupportedChannelException("channel not supported");
        }
        return patch(oldPath, patchPath, newPath);
    }
}
