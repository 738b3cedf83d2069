/*
 * Exposes the groups and items that AitalkResLoader parsed as a flat list of entries with absolute
 * offsets, and reads an entry's bytes by opening a group's file. getEntries only gives a list
 * after the loader has filled mResGroupItems, and read expects an offset taken from one of those
 * entries.
 */
package com.solnetor.speechsdk.core;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * A model resource package read through its resInfo ("fo|path|offset|size"): the package header
 * and file table that AitalkResLoader parses, seen as a list of named entries whose bytes read
 * reads from the package file.
 */
public class ResPackage extends AitalkResLoader {

    /** One file of the package: its name, its absolute position in the package file, its size. */
    public static class Entry {
        public String name;
        public long offset;
        public int length;
    }

    public String getVersion() {
        return version;
    }

    /** The files of the package that setResInfo parsed, or null before it. */
    public List<Entry> getEntries() {
        if (mResGroupItems == null) {
            return null;
        }
        List<Entry> entries = new ArrayList<>();
        for (ResItem item : mResGroupItems) {
            Entry entry = new Entry();
            entry.name = item.name;
            // An item's baseOffset counts from the start of its group, so the group's start is
            // added. For example, a group at 1000 and an item at 24 give 1024.
            entry.offset = groups[item.groupIndex].offset + item.baseOffset;
            entry.length = item.length;
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Reads length bytes starting skip bytes into the entry at position offset of the package
     * file, or null when the file cannot be read.
     */
    public byte[] read(long offset, int skip, int length) {
        // Groups are tried in array order, and the first one whose start is at or below offset
        // supplies the file. When none qualifies, the result is null, just as on a read error.
        for (ResGroup group : groups) {
            if (offset >= group.offset) {
                try (RandomAccessFile file = new RandomAccessFile(group.path, "r")) {
                    byte[] data = new byte[length];
                    file.seek(offset + skip);
                    file.readFully(data);
                    // readFully throws when fewer than length bytes remain, so a short file gives
                    // null rather than a partial array. With isUseCache set, the bytes pass
                    // through decrypt before they are returned.
                    return isUseCache ? decrypt(data) : data;
                } catch (IOException e) {
                    Logger2.error("ResPackage", "", e);
                    return null;
                }
            }
        }
        return null;
    }
}
