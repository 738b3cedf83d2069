/*
 * Reads resource groups that the base class parses from a description. loadResources allocates one
 * reader slot per group and must run before readResource. readResource opens a group's file on
 * first use and returns that group's bytes. close closes every opened reader and drops the slots.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.io.IOException;

import lombok.SneakyThrows;

public class ResFileReader extends ResourceBase
{
    protected AudioFileReader[] loadedSections = null;

    @Override
    public void close() {
        if (null != loadedSections) {
            for (AudioFileReader reader : loadedSections) {
                if (null != reader) {
                    reader.close();
                }
            }
            loadedSections = null;
        }
        super.close();
    }

    @Override
    public int loadResources() {
        loadedSections = new AudioFileReader[groups.length];
        return 0;
    }

    @Override
    public int setResInfo(String resInfo) {
        if (0 != super.setResInfo(resInfo)) {
            // Any parse failure from the base class is reported as 22002.
            return 22002;
        }
        return 0;
    }

    public int getResourceCount() {
        return groups.length;
    }

    @SneakyThrows
    public byte[] readResource(int id) {
        int resCount = groups.length;
        // Valid ids run from 0 to groups.length - 1. Others throw IOException, which SneakyThrows
        // lets through undeclared.
        if (id < 0 || resCount <= id) {
            throw new IOException("readRes | id: " + id);
        }
        ResGroup group = groups[id];
        if (null == loadedSections[id]) {
            loadedSections[id] = new AudioFileReader(null, 258, group.path, null);
        }
        // Offset and size are narrowed to int for readRes.
        return loadedSections[id].readRes((int)group.offset, (int)group.fileSize);
    }
}
