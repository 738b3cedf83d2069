/*
 * Fits packed model files onto the generic ResourceBase. open stores and parses the resource info,
 * loadResources hands all table parsing to the subclass's loadGroups, and prepare and release both
 * close files opened earlier. Integers in the group tables are read little-endian through readInt.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.io.IOException;

/**
 * Base of the resource-package readers (wake, LPC and VAD models). A package is given by the
 * same "fo|path|offset|length;..." info as every resource, one group per entry. Each group starts
 * with the auth header, then at byte 256 holds its head size, a reserved int, the file count, an
 * 8-byte version and one 60-byte name plus length per file; the file data follows the table.
 * Subclasses read the table in loadGroups and the file data by item id.
 */
public abstract class AitalkModel extends ResourceBase {

    /**
     * One packed file: its name, data length, data offset within its group, 1-based id over all
     * groups, and the index of its group.
     */
    public class ResItem {
        public String name;
        public int length;
        public long baseOffset;
        public int id;
        public int groupIndex;
    }

    /**
     * Parses the resource info into groups and opens them; 0 on success.
     */
    public int open(String resInfo) {
        return setResInfo(resInfo);
    }

    /**
     * Closes the files of an earlier load, so a reader can be loaded again.
     */
    public void prepare() {
        close();
    }

    public void release() {
        close();
    }

    public int readInt(ResFile file) throws IOException {
        // Table integers such as the head size and the file count are read through this, so
        // subclasses read them little-endian.
        return readLittleEndianInt(file);
    }

    @Override
    public int loadResources() throws IOException {
        // Returns loadGroups' result unchanged and lets its IOException propagate.
        return loadGroups();
    }

    public abstract int loadGroups() throws IOException;
}
