/*
 * Reads byte ranges out of grouped resource files. setResInfo sets up a shared 1024-byte buffer,
 * loadResources opens one reader for each group, and readFile seeks within a group and fills the
 * result.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioResource extends ResourceBase {

    /**
     * Every 1024-byte read returns this same array, so the next such read overwrites the previous
     * result.
     */
    public byte[] buffer;

    @Override
    public int loadResources() throws FileNotFoundException {
        close();
        int i = 0;
        while (i < this.groups.length) {
            ResGroup group = this.groups[i];
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("AisoundRes", "initRes | group.mPath = " + group.path);
            }
            // A missing file throws here and ends the loop, so the later groups get no reader.
            group.reader = new ResFile(group.path, "r"); // throw FileNotFoundException
            i++;
        }
        return 0;
    }

    @Override
    public int setResInfo(String path) {
        if (super.setResInfo(path) != 0) {
            // Any nonzero base result becomes 24005, and no buffer is allocated.
            return 24005;
        }
        buffer = new byte[1024];
        return 0;
    }

    public byte[] readFile(int type, int pos, int len) throws IOException {
        byte[] contexts;
        // the shared buffer is reused for 1024-byte reads
        if (len == 1024) {
            contexts = buffer;
        } else {
            contexts = new byte[len];
        }
        ResGroup group = this.groups[type]; // 资源的分类信息
        ResFile aBf = group.reader;
        if (aBf == null) {
            SpeechLog.error("AisoundRes", "readFile file is null");
            throw new IOException();
        }
        // Positions are relative to the group's offset. For example, offset 100 with pos 20 reads
        // from byte 120.
        aBf.seek(group.offset + pos);
        aBf.readFully(contexts);
        return contexts;
    }
}
