/*
 * Base class for wakeup engine implementations. Subclasses supply audio feeding, resource
 * handling, enrollment and parameter access. This class keeps the IVW strategy and the float
 * parameters it is given, and turns engine status codes into SDK error codes through errorCodeMap
 * for mapErrorCode and logAndMapError. buildEnrollFile packs enrollment data into a fixed layout,
 * writing each count and length field with toLittleEndianBytes.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.util.SparseArray;

import com.solnetor.yd.common.ResSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public abstract class WakeupEngine {
    public IvwStrategy config;
    public SparseArray<Float> floatParams;

    /**
     * 引擎回调接口
     */
    public interface EngineCallback {
        int onEngineResult(int result, VoiceConfig voiceConfig);
    }

    /**
     * Several statuses share a code, for example 10006 to 10008 all give 25102, and 10003 maps to
     * 0 just as 0 does. Each instance builds its own copy of the map.
     */
    public Map<Integer, Integer> errorCodeMap = new HashMap<Integer, Integer>() {{
        put(0, 0);
        put(10001, 22003);
        put(10002, 25000);
        put(10003, 0);
        put(10004, 21004);
        put(10005, 25107);
        put(10006, 25102);
        put(10007, 25102);
        put(10008, 25102);
        put(10009, 25105);
        put(10010, 25107);
        put(10011, 22003);
        put(10012, 22003);
        put(10013, 100601);
        put(10014, 25109);
        put(60007, 25107);
        put(60011, 25107);
        put(40007, 25107);
        put(40019, 100607);
    }};

    public WakeupEngine(IvwStrategy config, SparseArray<Float> floatParams) {
        this.config = config;
        this.floatParams = floatParams;
    }

    public abstract int feedAudio(byte[] audioData, int length);

    public abstract byte[] getRecord(int offset);

    // 辅助方法：将 int 转换为小端字节数组
    public byte[] toLittleEndianBytes(int value) {
        // Example: 76 gives the bytes 4C 00 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(value);
        return buffer.array();
    }

    public abstract boolean isInitialized();

    /**
     * Statuses missing from the map become 20999: 10009 gives 25105, and 12345 gives 20999.
     */
    public int mapErrorCode(int status) {
        Integer mapped = errorCodeMap.get(status);
        return mapped != null ? mapped : 20999;
    }

    /**
     * Logs only at log level 3 or lower, tagged with the subclass's engine name; the mapped code
     * is returned either way.
     */
    public int logAndMapError(int status, String logPrefix) {
        int ret = mapErrorCode(status);
        if (3 >= Logger2.getLogLevel()) {
            Logger2.debug(getEngineName(), String.format("%s, status %d, errorCode %d", logPrefix, status, ret));
        }
        return ret;
    }

    public abstract int getIntParam(String key);

    /**
     * Layout: 256-byte auth header, two 76-byte lengths (12 + 60 + 4), count 1, an 8-byte person
     * name, a 60-byte zero-padded file name, a 4-byte data length, then the data. With 1000 data
     * bytes the total is 340 + 1000 = 1340. A person name shorter than 8 bytes in the platform
     * charset is zero-padded.
     */
    public byte[] buildEnrollFile(byte[] createdResult, String personName) {
        // Only headerSize bytes of authHeader are copied and the rest of the 256 bytes stays zero.
        // A headerSize above 256, or above the length of authHeader, makes arraycopy throw.
        byte[] header = new byte[256];
        System.arraycopy(FoResource.ResGroup.authHeader, 0, header, 0, FoResource.ResGroup.headerSize);

        byte[] buffer = new byte[340 + createdResult.length];
        System.arraycopy(header, 0, buffer, 0, 256);
        System.arraycopy(toLittleEndianBytes(12 + 60 + 4), 0, buffer, 256, 4);
        System.arraycopy(toLittleEndianBytes(12 + 60 + 4), 0, buffer, 260, 4);
        System.arraycopy(toLittleEndianBytes(1), 0, buffer, 264, 4);

        byte[] personNameBytes = personName.getBytes();
        // A name longer than 8 bytes is cut to its first 8 bytes.
        System.arraycopy(personNameBytes, 0, buffer, 268, Math.min(personNameBytes.length, 8));

        byte[] fileNameBytes = new byte[60];
        // The stored file name is "enroll.irf" whatever personName is; the other 50 of its 60
        // bytes stay zero.
        byte[] defaultFileNameBytes = "enroll.irf".getBytes();
        System.arraycopy(defaultFileNameBytes, 0, fileNameBytes, 0, defaultFileNameBytes.length);
        System.arraycopy(fileNameBytes, 0, buffer, 276, 60);

        // This length is the real size of createdResult, unlike the two fixed 76 values at offsets
        // 256 and 260.
        byte[] lengthBytes = toLittleEndianBytes(createdResult.length);
        System.arraycopy(lengthBytes, 0, buffer, 336, 4);
        System.arraycopy(createdResult, 0, buffer, 340, createdResult.length);

        return buffer;
    }

    public abstract void setCallback(EngineCallback paramPptResponseCallback);

    public abstract boolean loadResources(Context context);

    public abstract int mergeResource(ResSet resource,
                                      byte[] srcBuffer,
                                      int bufferLen,
                                      ResSet[] resources);

    public abstract int startEngine();

    public abstract int stopEngine();

    public abstract int getFrameSize();

    public abstract int processAudio(float confidenc, short[] arr1, short[] arr2, short[] arr3);

    public abstract String getEngineName();

    public abstract String getDescription();

    public abstract String getResourceVersion();

    public abstract int getMaxResults();

    public abstract int loadResSet(ResSet[] resources);

    public abstract int unloadResource(ResSet resource);

    public abstract int enrollFromBuffer(
            ResSet resource,
            byte[] audioData,
            int length);

    public abstract int buildVprModel(ResSet resource, byte[][] audioData);
}
