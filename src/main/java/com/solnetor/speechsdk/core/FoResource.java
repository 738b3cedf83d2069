/*
 * Base for reading resources packed into one or more files or byte arrays. setResInfo stores a
 * description string, parseResInfo turns it into ResGroup entries, and the subclass's loadGroups
 * then opens each group's ResReader. ResReader offers the same read and seek calls whether it
 * reads a RandomAccessFile or an in-memory array. Results are int codes: 0 for success, 1001 for a
 * failure here. close releases every reader that loadGroups opened.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public abstract class FoResource {
    public String resInfo;
    public ResGroup[] groups;

    public abstract int loadGroups() throws IOException;

    /**
     * Closes each group's open reader and logs any failure without stopping. It then sets reader
     * to null, so a second close skips that group.
     */
    public void close() {
        if(3 >= Logger2.getLogLevel()) {
            Logger2.debug("FoRes", "close");
        }

        if(this.groups != null) {
            for(int i = 0; i < this.groups.length; i++) {
                ResGroup group = this.groups[i];
                if(group != null && group.reader != null) {
                    try {
                        group.reader.close();
                    } catch (Throwable e) {
                        Logger2.warn("FoRes", "", e);
                    }

                    group.reader = null;
                }
            }
        }

    }

    // simple XOR obfuscation, applied in place
    public byte[] decrypt(byte[] src) {
        // XOR with the same value undoes itself, so calling this twice on one array gives back the
        // original bytes.
        for(int i = 0; i < src.length; i++) {
            src[i] = (byte) ((byte) (src[i] ^ 6));
        }
        return src;
    }

    // groups are separated by ';', each with four '|'-separated fields: ?, path, offset, size
    public final int parseResInfo(String resInfo) {
        if(TextUtils.isEmpty(resInfo)) {
            Logger2.error("FoRes", "parseResInfo | resInfo is empty");
            return 1001;
        } else {
            String[] groupInfos = resInfo.split(";");
            if(groupInfos != null && groupInfos.length != 0) {
                this.groups = new ResGroup[groupInfos.length];

                for(int groupId = 0; groupId < groupInfos.length; ++groupId) {
                    String[] groupInfoParts = groupInfos[groupId].split("\\|");
                    // Exactly four fields are needed: "a|res.bin|0" has three and fails, and an
                    // empty part such as the middle of "x;;y" splits to one field and fails too.
                    if(4 != groupInfoParts.length) {
                        Logger2.error("FoRes", "err groupInfoParts.length = " + groupInfoParts.length);
                        return 1001;
                    }

                    String path = groupInfoParts[1];
                    // A non-numeric offset or size throws NumberFormatException, which setResInfo
                    // catches and turns into 1001.
                    long offset = Long.parseLong(groupInfoParts[2]);
                    long filesize = Long.parseLong(groupInfoParts[3]);
                    if(TextUtils.isEmpty(path)) {
                        Logger2.error("FoRes", "path is empty");
                        return 1001;
                    }

                    if(3 >= Logger2.getLogLevel()) {
                        Logger2.debug("FoRes", "ResGroup id=" + groupId + ",path = " + path + ", filesize = " + filesize + ",offset = " + offset);
                    }

                    this.groups[groupId] = new ResGroup(groupId, path, offset, filesize);
                }

                return 0;
            } else {
                Logger2.error("FoRes", "groupInfos is empty");
                return 1001;
            }
        }
    }

    // little-endian 32-bit integer
    public int readInt32(ResReader file) throws IOException {
        // Example: the bytes 01 02 00 00 give 0x0201, that is 513.
        int ch1 = file.readUnsignedByte();
        int ch2 = file.readUnsignedByte();
        int ch3 = file.readUnsignedByte();
        int ch4 = file.readUnsignedByte();
        // readUnsignedByte returns -1 at end of data, which makes the OR negative, so a short read
        // throws instead of building a wrong value.
        if((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
    }

    public String getResInfo() {
        return this.resInfo;
    }

    /**
     * The string is stored even when parsing fails. Any exception from parsing or from the
     * subclass's loadGroups becomes 1001.
     */
    public int setResInfo(String resInfo) {
        if(3 >= Logger2.getLogLevel()) {
            Logger2.debug("FoRes", "setResInfo = " + resInfo);
        }

        this.resInfo = resInfo;

        try {
            int ret = this.parseResInfo(resInfo);
            if(ret != 0) {
                return ret;
            } else {
                return this.loadGroups();
            }
        } catch (Throwable e) {
            Logger2.error("FoRes", "", e);
            return 1001;
        }
    }

    public static class ResGroup {
        public int index;
        public String path;
        public long offset;
        public long size;
        public ResReader reader;
        public static final int headerSize = 43;
        /**
         * headerSize equals the 43 bytes of this array. IvwResource compares that many bytes at
         * each group's offset against it.
         */
        public static final byte[] authHeader = new byte[]{(byte)118, (byte)53, (byte)112, (byte)112, (byte)0, (byte)2, (byte)54, (byte)100, (byte)56, (byte)99, (byte)53, (byte)98, (byte)97, (byte)100, (byte)53, (byte)51, (byte)54, (byte)52, (byte)98, (byte)102, (byte)102, (byte)98, (byte)50, (byte)53, (byte)54, (byte)50, (byte)49, (byte)57, (byte)48, (byte)53, (byte)54, (byte)57, (byte)101, (byte)52, (byte)50, (byte)48, (byte)52, (byte)97, (byte)120, (byte)113, (byte)108, (byte)105, (byte)117};
        /**
         * Used as the data source instead of a file when a group's path is empty.
         */
        public byte[] cache = null;

        public ResGroup(int index, String path, long offset, long filesize) {
            this.index = index;
            this.path = path;
            this.offset = offset;
            this.size = filesize;
            this.reader = null;
        }
    }

    /**
     * In file mode the RandomAccessFile keeps its own pointer; position is used only in array
     * mode.
     */
    public class ResReader {
        public RandomAccessFile file = null;
        public byte[] buffer = null;
        public long position = 0;
        public ResReader(String path, String mode) throws FileNotFoundException {
            this.file = new RandomAccessFile(path, mode);
        }

        public ResReader(byte[] buffer) throws FileNotFoundException {
            if(buffer == null) {
                throw new FileNotFoundException("buf is null");
            }
            this.buffer = buffer;
        }

        public void close() throws IOException {
            if(this.file != null) {
                this.file.close();
            }
        }

        public int readUnsignedByte() throws IOException {
            byte[] buf = new byte[8];
            int num = this.read(buf, 0, 1);
            return num == -1 ? -1 : buf[0] & 255;
        }

        public int readFully(byte[] buf) throws IOException {
            return this.read(buf, 0, buf.length);
        }

        /**
         * In array mode it copies min(remaining, len) bytes. Example: a 100-byte array at position
         * 90 with len 20 copies 10 bytes and moves to 100, and the next call returns -1.
         */
        public int read(byte[] buf, int offset, int len) throws IOException {
            if(this.file != null) {
                return this.file.read(buf, offset, len);
            } else if(this.buffer != null && (long)this.buffer.length > this.position) {
                int num = (int)Math.min((long)this.buffer.length - this.position, (long)len);
                System.arraycopy(this.buffer, (int)this.position, buf, offset, num);
                this.position += (long)num;
                return num;
            } else {
                return -1;
            }
        }

        /**
         * In array mode, seeking to exactly the array length is allowed and leaves the next read
         * returning -1; a negative offset or one past the end throws.
         */
        public void seek(long offset) throws IOException {
            if(this.file != null) {
                this.file.seek(offset);
            } else {
                if(this.buffer != null) {
                    if(0L <= offset && (long)this.buffer.length >= offset) {
                        this.position = offset;
                    } else {
                        throw new IOException("offset out of range");
                    }
                }
            }

        }
    }

    public class ResItem {
        public int id = 0;
        public String name;
        public int length;
        /**
         * Measured from the group's offset, not from the start of the file.
         */
        public int baseOffset;
        public int groupIndex;

        public ResItem() {
        }
    }
}
