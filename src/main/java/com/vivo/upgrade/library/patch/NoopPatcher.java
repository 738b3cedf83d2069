/*
 * Performs no patch: patch always returns -99, and the version reports "0".
 */
package com.vivo.upgrade.library.patch;

public class NoopPatcher extends Patcher {
    @Override
    public int patch(PatchParams params) {
        return -99;
    }

    @Override
    public String getVersion() {
        return "0";
    }
}
