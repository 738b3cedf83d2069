/*
 * Loads resource data described by a resInfo string. setResInfo stores the string, parseResInfo
 * splits it into ResGroup entries holding a path, offset and size, and then the subclass's
 * loadResources is called. Parse failures and any Throwable from either step come back as 1001,
 * not as exceptions. ResFile offers the same read and seek calls over a RandomAccessFile or an
 * in-memory byte array, and readLittleEndianInt reads through it. close closes and clears the
 * reader of every group.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

//资源基类
public abstract class ResourceBase {

    /**
     * Stored before parsing, so it keeps the last string passed in even when parsing fails.
     */
    public String resInfo = null;                  //资源信息
    /**
     * One slot per ';' group, with slot i holding the ResGroup whose index is i.
     */
    public ResGroup[] groups;                   //资源组


    public ResourceBase() {
    }

    public void close()
    {
        if( 3 >= SpeechLog.getLogLevel() ) {
            SpeechLog.debug("FoRes", "close");
        }
        if(groups == null)
            return ;
        for(int i=0; i<groups.length ; i++){
            ResGroup group = groups[i];
            // Slots can be null when parsing stopped part way, so they are skipped.
            if(group!= null && group.reader != null){
                try{
                    group.reader.close();
                }catch(Throwable e){
                    SpeechLog.warnThrowable("FoRes", "", e);
                }
                // The reader is cleared even if close threw, so a second close skips it.
                group.reader = null;
            }
        }
    }

    /*
     * 处理资源数据流，解码
     */
    public byte[] decode(byte[] data) {

        for( int i=0;i<data.length ;i++) {
            // Each byte is XORed with 6 in place and the same array is returned; applying it twice
            // gives back the input.
            data[i] = (byte)(data[i] ^ 6 );
        }
        return data;
    }

    public String getResInfo() {
        return resInfo;
    }

    public final int parseResInfo(String resInfo) {
        String errorInfo = null;
        // Groups are separated by ';' and each has exactly four '|' fields: field 1 is the path,
        // field 2 the offset and field 3 the size, while field 0 is not read.
        // "g|a.bin|0|1024;g|b.bin|16|64" gives two groups.
        if( TextUtils.isEmpty(resInfo) ) {
            errorInfo = "parseResInfo | resInfo is empty";
        } else {
            String[] groupInfos = resInfo.split(";");
            // String.split drops trailing empty strings, so a string made only of ';' gives an
            // empty array.
            if( null == groupInfos ||  0 == groupInfos.length ) {
                errorInfo = "groupInfos is empty";
            } else {
                groups = new ResGroup[groupInfos.length];
                for( int i=0; i<groupInfos.length; i++ ) {
                    String[] groupInfoParts = groupInfos[i].split( "\\|");
                    // A trailing empty field is dropped too, so "g|a.bin|1|" has three parts and
                    // is rejected. An early return leaves the later slots of groups null.
                    if( 4 != groupInfoParts.length ) {
                        errorInfo = "err groupInfoParts.length = " + groupInfoParts.length;
                        SpeechLog.error("FoRes", errorInfo);
                        return 1001;
                    }
                    String path = groupInfoParts[1];
                    // A non-numeric offset or size throws NumberFormatException, which setResInfo
                    // turns into 1001.
                    long offset = Long.parseLong(groupInfoParts[2]);
                    long filesize = Long.parseLong(groupInfoParts[3]);

                    if(TextUtils.isEmpty(path)) {
                        errorInfo = "path is empty";
                        SpeechLog.error("FoRes", errorInfo);
                        return 1001;
                    } else {
                        if ( 3 >= SpeechLog.getLogLevel() )
                        {
                            SpeechLog.debug("FoRes", "ResGroup id="+i + ",path = " + path + ", filesize = " + filesize + ",offset = " + offset);
                        }
                        groups[i] = new ResGroup(i, path, offset, filesize);
                        continue;
                    }
                }
                return 0;
            }
        }
        SpeechLog.error("FoRes", errorInfo);
        return 1001;
    }

    public int readLittleEndianInt(ResFile dis) throws IOException {
        int b1 = dis.readUnsignedByte();
        int b2 = dis.readUnsignedByte();
        int b3 = dis.readUnsignedByte();
        int b4 = dis.readUnsignedByte();

        // readUnsignedByte returns 0..255, or -1 at the end, so the OR is negative only when a
        // byte was missing.
        if( (b1|b2|b3|b4) < 0)
        {
            throw new EOFException();
        }
        // The first byte is the lowest: 01 00 00 00 gives 1, and FF FF FF FF gives -1 because b4
        // << 24 reaches the sign bit.
        return ((b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
    }

    public int setResInfo(String resInfo) {
        if ( 3 >= SpeechLog.getLogLevel() ) {
            SpeechLog.debug("FoRes", "setResInfo = " + resInfo);
        }
        this.resInfo = resInfo;
        try {
            // A nonzero parse result is returned without calling loadResources.
            int res = parseResInfo(resInfo);
            if(res!=0) {
                return res;
            }
            return loadResources();
        } catch (Throwable e) {
            SpeechLog.errorThrowable("FoRes", "", e);
        }
        return 1001;
    }

    /*
     * 加载资源数据
     */
    public abstract int loadResources() throws IOException;

    /**
     * The constructor used sets exactly one of file and buffer; position is used only in buffer
     * mode.
     */
    public class ResFile {
        public RandomAccessFile file = null;
        public byte[] buffer = null;
        public long position = 0;
        public ResFile(String path, String mode) throws FileNotFoundException {
            file = new RandomAccessFile(path, mode);
        }

        public ResFile(byte[] buf) throws FileNotFoundException {
            if(buf == null){
                throw new FileNotFoundException("buf is null");
            }
            buffer = buf;
        }

        public void close()throws IOException {
            if(file!=null) {
                file.close();
            }
        }

        public int readUnsignedByte() throws IOException{
            int length = 1;
            byte[] temp = new byte[8];
            // Only temp[0] is filled and used; -1 comes back at the end of the data.
            int rst = readBytes(temp,0, length);
            if(rst !=-1) {
                return temp[0] & 0xFF;
            }
            return rst;
        }

        public int readFully(byte[] buffer) throws IOException {
            // This is one readBytes call, so it can return fewer than buffer.length bytes, or -1.
            int rst = readBytes(buffer,0, buffer.length);
            return rst;
        }

        public int readBytes(byte[] buffer, int pos, int len) throws IOException{
            if(file!=null) {
                // RandomAccessFile.read may return fewer than len bytes, and -1 at the end of the
                // file.
                return file.read(buffer, pos, len); // 返回实际的长度
            }else{
                int rst = -1;
                if(this.buffer != null && this.buffer.length>position){
                    // Copies the smaller of the remaining bytes and len, then advances position.
                    // It gives -1 once position reaches the end of the array.
                    int real = (int)Math.min((long)this.buffer.length-position,len);
                    System.arraycopy(this.buffer,(int)position, buffer, pos, real);
                    rst = real;
                    position+=real;
                }
                return rst;
            }
        }

        public void seek(long s) throws IOException{
            if(file!=null) {
                file.seek(s);
            }else{
                if(buffer!=null){
                    // Seeking to exactly buffer.length is accepted; the next read then returns -1.
                    if(0 <= s && buffer.length>=s){
                        position = s;
                    }else{
                        throw new IOException("offset out of range");
                    }
                }
            }
        }
    }

    public class ResItem {
        public int state = 0;
        public String name;
        public int typeCode;
        public int count;
        public int size;
    }

    /**
     * Describes one parsed group. reader starts null, and ResourceBase.close closes it and clears
     * it.
     */
    public static class ResGroup {
        public static final int mask = 0x2b;
        public static final byte[] tableBytes = "RESOURCE_KEY_PLACEHOLDER".getBytes();
        public ResFile reader;
        public int index;	// group 索引    即对应第几个
        public String path;
        public long offset;
        public long fileSize;
        public byte[] cache = null;

        public ResGroup(int i, String path, long offset, long fileSize){
            this.index = i;
            this.path = path;
            this.offset = offset;
            this.fileSize = fileSize;
            this.reader = null;
        }
    }
}
