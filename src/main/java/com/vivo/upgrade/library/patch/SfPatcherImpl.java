/*
 * Applies a patch with the sfpatcher library, calling initLib on the first call that finds
 * patching unsupported.
 */
package com.vivo.upgrade.library.patch;

import com.github.sisong.sfpatcher;
import com.vivo.upgrade.library.VivoUpgradeManager;
import com.vivo.upgrade.library.common.log.SdkLog;

/**
 * 基于sfpatcher的差分实现
 */
public class SfPatcherImpl extends Patcher {

    @Override
    public int patch(PatchParams params) {
        if (!sfpatcher.isSupportPatch()) {
            sfpatcher.initLib(VivoUpgradeManager.getInstance().getContext());
        }
        SdkLog.debug("SFPatchImpl", "sf patch is support:" + sfpatcher.isSupportPatch());

        int errorCode;
        // Support is checked again after any initLib call, so if initialization did not enable it
        // the result is -99 and patch is never called.
        if (sfpatcher.isSupportPatch()) {
            errorCode = sfpatcher.patch(params.getOldPath(), params.getPatchPath(), params
                    .getNewPath(), params.isForced(), params.getThreadCount(), null);
        } else {
            errorCode = -99;
        }
        return errorCode;
    }

    @Override
    public String getVersion() {
        return "3";
    }
}
