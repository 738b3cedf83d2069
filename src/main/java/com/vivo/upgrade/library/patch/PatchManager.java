/*
 * Chooses and caches one Patcher for the process. The first getPatcher call picks an
 * implementation, and every later call returns that same object regardless of its argument. The
 * choice starts from NoopPatcher, uses SfPatcherImpl when SystemUtils.isAndroidQ() is true, and
 * otherwise uses PatcherV2Impl only if the PatcherV2 and channel reader classes load.
 */
package com.vivo.upgrade.library.patch;

import com.vivo.ic.channelreader.ChannelReaderUtil;
import com.vivo.ic.channelunit.item.ChannalInfo;
import com.vivo.patcher.v2.PatcherV2;
import com.vivo.upgrade.library.common.log.SdkLog;
import com.vivo.upgrade.library.install.SystemUtils;

public class PatchManager {

    public Patcher patcher;

    private static class PatchManagerHolder {
        private static PatchManager instance = new PatchManager();
    }

    public static PatchManager getInstance() {
        return PatchManagerHolder.instance;
    }

    private PatchManager() {

    }

    public Patcher getPatcher(boolean isPatchEnable) {
        if (patcher != null) {
            return patcher;
        }
        // NoopPatcher is assigned before any check, so a disabled flag or a failed class probe
        // leaves it cached.
        patcher = new NoopPatcher();
        if (!isPatchEnable) {
            return patcher;
        }
        if (SystemUtils.isAndroidQ()) {
            SdkLog.debug("PatchManager", "patcher is v3");
            patcher = new SfPatcherImpl();
        } else {
            boolean installSdk = false;
            // Comparing simple names forces each class to load. A missing library throws an Error
            // that is caught below, leaving installSdk false.
            try {
                // 检查差分及渠道SDK的类是否存在
                if (!PatcherV2.class.getSimpleName().equals("")) {
                    SdkLog.debug("ExtendUtil", "PatcherV2 class find");
                }
                if (!ChannelReaderUtil.class.getSimpleName().equals("")) {
                    SdkLog.debug("ExtendUtil", "ChannelReaderUtil class find");
                }
                if (!ChannalInfo.class.getSimpleName().equals("")) {
                    SdkLog.debug("ExtendUtil", "ChannalInfo class find");
                }
                SdkLog.debug("ExtendUtil", "PatchSdk is Ok !");
                installSdk = true;
            } catch (Throwable t) {
                SdkLog.error("ExtendUtil", "patchsdk or ChannalInfoSdk  not find", t);
            }
            if (installSdk) {
                SdkLog.debug("PatchManager", "patcher is v2");
                patcher = new PatcherV2Impl();
            }
        }

        return patcher;
    }
}
