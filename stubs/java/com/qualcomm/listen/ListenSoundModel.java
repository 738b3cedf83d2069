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

    /*
     * Training: a take counts as the keyphrase by its speech, found by frame energy (10 ms frames
     * of 16 kHz audio whose RMS is over 500). Its confidence is two points per voiced frame, up to
     * 100; the library's error -26 stands for a take too short to hold a word (under 0.2 s).
     * A trained model is the base model's header with the keyphrase, then the user name and the
     * voiced frame count of each take.
     */
    static final int FRAME = 160;

    static int voicedFrames(java.nio.ShortBuffer samples) {
        java.nio.ShortBuffer buffer = samples.duplicate();
        buffer.rewind();
        int voiced = 0;
        while (buffer.remaining() >= FRAME) {
            long sum = 0;
            for (int i = 0; i < FRAME; i++) {
                int v = buffer.get();
                sum += (long) v * v;
            }
            if (Math.sqrt(sum / (double) FRAME) > 500) {
                voiced++;
            }
        }
        return voiced;
    }

    static int confidence(java.nio.ShortBuffer samples) {
        int voiced = voicedFrames(samples);
        if (voiced == 0) {
            return 0;
        }
        return voiced < 20 ? -26 : Math.min(100, voiced * 2);
    }

    /** Confidence (0-100) that the take holds the keyphrase of the model, or -26. */
    public static int verifyUserRecording(ByteBuffer model, String keyphrase, java.nio.ShortBuffer samples) {
        query(model);
        return confidence(samples);
    }

    /** Like verifyUserRecording, with the confidence in info; 0 when the check ran. */
    public static int verifyUserRecordingQuality(ByteBuffer model, String keyphrase, java.nio.ShortBuffer samples,
            boolean isNoisy, ListenTypes.QualityCheckInfo info) {
        query(model);
        int level = confidence(samples);
        if (level < 0) {
            return level;
        }
        info.keywordConfidenceLevel = level;
        return 0;
    }

    /** Signal-to-noise of a user-defined keyphrase take, in the confidence scale. */
    public static int verifyUdkRecording(ByteBuffer model, java.nio.ShortBuffer samples) {
        return confidence(samples);
    }

    static int modelSize(String keyphrase, String user, int takes) {
        return 16 + 2 + keyphrase.getBytes(StandardCharsets.UTF_8).length
                + 2 + user.getBytes(StandardCharsets.UTF_8).length + 4 + 4 * takes;
    }

    public static int getSizeWhenExtended(ByteBuffer model, String keyphrase, String user) {
        query(model);
        return modelSize(keyphrase, user, 5);
    }

    public static int getUdkSmSize(String keyphrase, String user, java.nio.ShortBuffer[] takes, ByteBuffer model) {
        return modelSize(keyphrase, user, takes.length);
    }

    /** Writes the user's model for keyphrase into out; 0 on success. */
    public static int extend(ByteBuffer model, String keyphrase, String user, int count, java.nio.ShortBuffer[] takes,
            ByteBuffer out, ListenTypes.ConfidenceData confidence) {
        ListenTypes.SoundModelInfo base = query(model);
        return write(base.version, base.type, keyphrase, user, count, takes, out, confidence);
    }

    /** Writes a model of a user-defined keyphrase into out; 0 on success. */
    public static int createUdkSm(String keyphrase, String user, int count, java.nio.ShortBuffer[] takes, ByteBuffer model,
            ByteBuffer out, ListenTypes.ConfidenceData confidence) {
        ListenTypes.SoundModelInfo base = query(model);
        return write(base.version, 3, keyphrase, user, count, takes, out, confidence);
    }

    static int write(int version, int type, String keyphrase, String user, int count, java.nio.ShortBuffer[] takes,
            ByteBuffer out, ListenTypes.ConfidenceData confidence) {
        int n = Math.min(count, takes.length);
        if (n <= 0 || out.capacity() < modelSize(keyphrase, user, n)) {
            return -1;
        }
        // written in place: the caller's buffer ends after the model, as a put would leave it
        ByteBuffer buffer = out.order(ByteOrder.LITTLE_ENDIAN);
        buffer.clear();
        byte[] phrase = keyphrase.getBytes(StandardCharsets.UTF_8);
        byte[] name = user.getBytes(StandardCharsets.UTF_8);
        buffer.putInt(MAGIC).putInt(version).putInt(type).putInt(1);
        buffer.putShort((short) phrase.length).put(phrase);
        buffer.putShort((short) name.length).put(name);
        buffer.putInt(n);
        int least = 100;
        for (int i = 0; i < n; i++) {
            int level = confidence(takes[i]);
            buffer.putInt(voicedFrames(takes[i]));
            least = Math.min(least, level);
        }
        confidence.userMatch = Math.max(least, 0);
        return 0;
    }
}
