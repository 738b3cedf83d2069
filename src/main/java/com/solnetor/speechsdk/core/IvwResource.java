/*
 * Reads a packed resource format in which each group holds a fixed check header, a header block at
 * offset + 256, and then a table of named entries. loadGroups checks and indexes every group into
 * one items list, with ids running from 1 across all groups. readFile then looks up an entry by id
 * and seeks to its data through the group's open reader. setResInfo reports any load failure as
 * 25107 and sets up the 1024-byte buffer that readFile reuses.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IvwResource extends FoResource {
    public ArrayList<ResItem> items=null;
    public String version=null;
    public byte[] buffer = null;
    public void clearInfo(String info) {}

    public List<ResItem> getItems() {
        return this.items;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public int loadGroups() throws IOException {
        this.close();
        this.items = new ArrayList<>();
        int ret = 0;
        ResGroup[] groups = this.groups;
        int count = groups.length;

        for(int i = 0; i < count; ++i) {
            ResGroup group = groups[i];
            ret = this.loadGroup(group);
            if(ret != 0) {
                break;
            }
        }

        return ret;
    }

    @Override
    public int setResInfo(String resInfo) {
        if(super.setResInfo(resInfo) != 0) {
            return 25107;
        } else {
            this.buffer = new byte[1024];
            return 0;
        }
    }

    public final int loadGroup(ResGroup group) throws IOException {
        if(3 >= Logger2.getLogLevel()) {
            Logger2.debug("IvwRes", "initResGroup | path = " + group.path);
        }

        // An empty path means the group's bytes come from its cache array instead of a file.
        if(!TextUtils.isEmpty(group.path)) {
            group.reader = new ResReader(group.path, "r");
        } else {
            group.reader = new ResReader(group.cache);
        }

        group.reader.seek(group.offset);
        byte[] header = new byte[ResGroup.headerSize];
        group.reader.read(header, 0, header.length);
        if(!Arrays.equals(ResGroup.authHeader, header)) {
            Logger2.error("IvwRes", "auth header check fail");
            return 1001;
        } else {
            // The header fields start 256 bytes past the group's offset. headCheck is read only to
            // move past its four bytes.
            group.reader.seek(group.offset + 256L);
            int headSize = this.readInt32(group.reader);
            int headCheck = this.readInt32(group.reader);
            if(3 >= Logger2.getLogLevel()) {
                Logger2.debug("IvwRes", "headSize = " + headSize);
            }

            int fileCount = this.readInt32(group.reader);
            if(3 >= Logger2.getLogLevel()) {
                Logger2.debug("IvwRes", "fileCount = " + fileCount);
            }

            // More than 64 entries in one group is rejected with 1001.
            if(64 < fileCount) {
                Logger2.error("IvwRes", "MAX_FILE_COUNT = 64, fileCount = " + fileCount);
                return 1001;
            } else {
                byte[] versionData = new byte[8];
                group.reader.readFully(versionData);
                // Each group overwrites version, so the last group loaded decides it.
                this.version = (new String(versionData)).trim();
                if(3 >= Logger2.getLogLevel()) {
                    Logger2.debug("IvwRes", "version = " + this.version);
                }

                headSize += 256;
                // Data starts after the head block and two 4-byte fields. Example: headSize 512
                // becomes 768, so beginPos is 776, and entries of lengths 100 and 200 get
                // baseOffsets 776 and 876.
                int beginPos = headSize + 4 + 4;

                // each entry: 60-byte name followed by a 32-bit length; data follows consecutively
                for(int i = 0; i < fileCount; ++i) {
                    byte[] name = new byte[60];
                    group.reader.read(name, 0, name.length);
                    int itemLength = this.readInt32(group.reader);
                    ResItem item = new ResItem();
                    item.name = (new String(name)).trim();
                    item.length = itemLength;
                    item.baseOffset = beginPos;
                    // Ids continue across groups: a second group's first entry follows the last id
                    // of the first group. readFile undoes this with id - 1.
                    item.id = this.items.size() + 1;
                    item.groupIndex = group.index;
                    beginPos += itemLength;
                    if(3 >= Logger2.getLogLevel()) {
                        Logger2.debug("IvwRes", "itemName name = " + item.name + ",itemLen = " + item.length + ",baseOffset = " + item.baseOffset);
                    }

                    this.items.add(item);
                }

                return 0;
            }
        }
    }

    /**
     * A length of 1024 returns the shared buffer rather than a new array, so its contents change
     * on the next 1024-byte read. The file position is group.offset + baseOffset + offset; an id
     * outside 1..items.size() makes get throw IndexOutOfBoundsException.
     */
    public byte[] readFile(int id, int offset, int length) throws IOException {
        byte[] data = null;
        if(length == 1024){
            data = this.buffer;
        }else{
            data = new byte[length];
        }
        ResItem item = (ResItem)this.items.get(id - 1);
        if(item == null) {
            Logger2.error("IvwRes", "readFile item is null");
            throw new FileNotFoundException();
        }  else {
            long cursor = item.baseOffset + offset;
            ResGroup group = this.groups[item.groupIndex];
            ResReader file = group.reader;
            if(file == null) {
                Logger2.error("IvwRes", "readFile file is null");
                throw new IOException();
            }  else {
                file.seek(group.offset + cursor);
                file.readFully(data);
                return data;
            }
        }
    }
}
