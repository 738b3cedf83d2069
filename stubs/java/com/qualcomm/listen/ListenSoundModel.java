/*
 * Stand-in for Qualcomm's Listen SDK sound-model API (com.qualcomm.listen.ListenSoundModel), a
 * vendor library that ships only on Qualcomm devices.
 *
 * Sound model layout read here (little endian): "QLSM", int version, int type, int keyword
 * count, then per keyword a short length and its UTF-8 phrase; the rest is model data.
 */
package com.qualcomm.listen;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class ListenSoundModel {
    static final int MAGIC = 0x4d534c51; // "QLSM"

    /** Reads the header of a sound model; throws IllegalArgumentException on another format. */
    public static ListenTypes.SoundModelInfo query(ByteBuffer model) {
        ByteBuffer buffer = model.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();
        if (buffer.remaining() < 16 || buffer.getInt() != MAGIC) {
            throw new IllegalArgumentException("not a sound model");
        }
        ListenTypes.SVASoundModelInfo info = new ListenTypes.SVASoundModelInfo();
        info.version = buffer.getInt();
        info.type = buffer.getInt();
        int count = buffer.getInt();
        info.keywordInfo = new ListenTypes.KeywordInfo[Math.max(count, 1)];
        for (int i = 0; i < count; i++) {
            byte[] phrase = new byte[buffer.getShort()];
            buffer.get(phrase);
            info.keywordInfo[i] = new ListenTypes.KeywordInfo();
            info.keywordInfo[i].keywordPhrase = new String(phrase, StandardCharsets.UTF_8);
        }
        info.size = buffer.limit();
        return info;
    }

    /** Version of this stand-in's model library (major 6, minor 1, revision 1). */
    static final long SML_VERSION = 0x0601010000000000L;

    /** Fills in the library version; 0 means success. */
    public static int getSMLVersion(ListenTypes.SMLVersion version) {
        version.version = SML_VERSION;
        return 0;
    }

    /**
     * Checks that a sound model can be loaded by this library: 0 when its header parses and its
     * version is not newer than the library's major version, 1 otherwise. matchResult says why.
     */
    public static int modelComptibleCheck(ByteBuffer model, ListenTypes.SMLMatchResult matchResult) {
        try {
            ListenTypes.SoundModelInfo info = query(model);
            matchResult.modelVersion = info.version;
            matchResult.compatible = info.version <= (int) (SML_VERSION >>> 56);
        } catch (IllegalArgumentException | java.nio.BufferUnderflowException e) {
            matchResult.modelVersion = -1;
            matchResult.compatible = false;
        }
        return matchResult.compatible ? 0 : 1;
    }
}
