/*
 * Stand-in for the maker's channel reader com.vivo.ic.channelreader.ChannelReaderUtil. Packages
 * built here carry no channel block, so a readable file gives a record with no channel (isRight()
 * false) and a missing file gives null.
 */
package com.vivo.ic.channelreader;

import com.vivo.ic.channelunit.item.ChannalInfo;

import java.io.File;

public final class ChannelReaderUtil {
    private ChannelReaderUtil() {
    }

    public static ChannalInfo readChannel(File apk, String key) {
        return apk != null && apk.isFile() ? new ChannalInfo(null) : null;
    }
}
