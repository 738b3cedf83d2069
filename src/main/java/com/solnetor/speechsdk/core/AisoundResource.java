/*
 * Reads fixed-size blocks from resource groups, each opened as its own random-access ResReader.
 * setResInfo prepares the shared buffer and loadGroups opens the readers, and both must run before
 * readBlock, which otherwise throws IOException for a group without a reader.
 */
package com.solnetor.speechsdk.core;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Resource whose groups are read by random access through a ResReader opened per group.
 */
public class AisoundResource extends FoResource {
    public byte[] sharedBuffer;

    @Override
    public int loadGroups() throws FileNotFoundException {
        this.close();
        for (final ResGroup group : this.groups) {
            if (3 >= Logger2.getLogLevel()) {
                Logger2.debug("AisoundRes", "initRes | group.mPath = " + group.path);
            }
            group.reader = new ResReader(group.path, "r");
        }
        return 0;
    }

    @Override
    public int setResInfo(final String resInfo) {
        if (0 != super.setResInfo(resInfo)) {
            // Any failure from the base class is reported as 24005 and leaves sharedBuffer
            // unallocated.
            return 24005;
        }
        this.sharedBuffer = new byte[1024];
        return 0;
    }

    public byte[] readBlock(final int groupIndex, final int offsetInGroup, final int bufferSize) throws IOException {
        // A 1024-byte request returns sharedBuffer itself, so the next 1024-byte read overwrites
        // data a caller still holds; other sizes get a fresh array.
        final byte[] buffer = (1024 == bufferSize) ? this.sharedBuffer : new byte[bufferSize];
        final ResGroup group = this.groups[groupIndex];
        final ResReader reader = group.reader;
        if (null == reader) {
            Logger2.error("AisoundRes", "readFile file is null");
            throw new IOException();
        }
        // offsetInGroup is relative to the group, e.g. offset 100 in a group starting at 4096
        // seeks to 4196.
        reader.seek(offsetInGroup + group.offset);
        reader.readFully(buffer);
        return buffer;
    }
}
