/*
 * Builds the new APK from the old APK and a patch file with the PatcherV2 library. It chooses the
 * channel-aware call when the old APK carries valid channel information.
 */
package com.vivo.upgrade.library.patch;

import com.vivo.ic.channelreader.ChannelReaderUtil;
import com.vivo.ic.channelunit.item.ChannalInfo;
import com.vivo.patcher.v2.PatcherV2;
import com.vivo.patcher.v2.UnsupportedChannelException;
import com.vivo.upgrade.library.common.log.SdkLog;

import java.io.File;

/**
 * 基于PatcherV2的差分实现 <p>
 */
public class PatcherV2Impl extends Patcher {

    @Override
    public int patch(PatchParams params) {
        int errorCode;
        ChannalInfo oldchannelinfo = ChannelReaderUtil
                .readChannel(new File(params.getOldPath()), "");
        // Channel info is used only when it was read and isRight() accepts it. An
        // UnsupportedChannelException from that call maps to -99, the code NoopPatcher returns.
        // Without usable channel info, the three-path call runs and its code is returned as is.
        if (oldchannelinfo != null && oldchannelinfo.isRight()) {
            try {
                errorCode = PatcherV2.patch(params.getOldPath(), params.getPatchPath(), params
                        .getNewPath(), oldchannelinfo);
            } catch (UnsupportedChannelException e) {
                SdkLog.error("PatcherV2Impl", "PatcherV2 failed:" + e);
                errorCode = -99;
            }
        } else {
            errorCode = PatcherV2.patch(params.getOldPath(), params.getPatchPath(), params
                    .getNewPath());
        }
        return errorCode;
    }

    @Override
    public String getVersion() {
        return "2";
    }
}
