/*
 * Serializes recognition settings into the key, size and payload entries that a sound trigger
 * config carries. buildWithThresholds writes three entries in a fixed order, and buildLegacy
 * writes only the buffer entry. Both pass each int array through writeEntry, which prefixes the
 * key and the byte length, and writeInt, which emits four little-endian bytes.
 */
package sva;

import android.hardware.soundtrigger.SoundTrigger.KeyphraseRecognitionExtra;

import java.io.ByteArrayOutputStream;

import app.voice.VoiceModelInfo;

/**
 * Builds the opaque data of a keyphrase recognition config: entries of an int key, an int size
 * (little endian) and the payload, in the layout ByteUtil reads back.
 */
public class RecognitionConfigBuilder {
    public static final int KEY_CONFIDENCE_LEVELS = ByteUtil.KEY_CONFIDENCE_LEVELS;
    public static final int KEY_HISTORY_BUFFER_CONFIG = 0x4;
    public static final int KEY_KEYWORD_INDICES = 0x5;

    private final VoiceModelInfo voiceModelInfo;
    /**
     * These three flags are fixed per builder and become bits 1, 2 and 4 of the last confidence
     * value.
     */
    private final boolean preserve;
    private final boolean userIdentification;
    private final boolean lookAhead;

    public RecognitionConfigBuilder(VoiceModelInfo voiceModelInfo, boolean preserve, boolean userIdentification,
            boolean lookAhead, KeyphraseRecognitionExtra[] extras) {
        this.voiceModelInfo = voiceModelInfo;
        this.preserve = preserve;
        this.userIdentification = userIdentification;
        this.lookAhead = lookAhead;
    }

    /**
     * First-stage (GMM) and second-stage (CNN/VOP) keyword and user levels, the history buffer and
     * pre-roll durations in ms, and the keyword start and end indices.
     */
    public byte[] buildWithThresholds(int firstKwLevel, int firstUserLevel, int secondKwLevel, int secondUserLevel,
            int histDuration, int preRollDuration, int kwStartIndex, int kwEndIndex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Six ints make a 24-byte payload, so this entry is 32 bytes with its header; with
        // preserve and lookAhead set, the flags value is 1|4=5. The first int is the id from
        // voiceModelInfo.
        writeEntry(out, KEY_CONFIDENCE_LEVELS, new int[] {voiceModelInfo.getId(), firstKwLevel, firstUserLevel,
                secondKwLevel, secondUserLevel, (preserve ? 1 : 0) | (userIdentification ? 2 : 0) | (lookAhead ? 4 : 0)});
        writeEntry(out, KEY_HISTORY_BUFFER_CONFIG, new int[] {histDuration, preRollDuration});
        writeEntry(out, KEY_KEYWORD_INDICES, new int[] {kwStartIndex, kwEndIndex});
        // The three entries total 32+16+16=64 bytes.
        return out.toByteArray();
    }

    /**
     * Older models take their levels from the recognition extras; only the buffer config is sent.
     */
    public byte[] buildLegacy(int histDuration, int preRollDuration) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeEntry(out, KEY_HISTORY_BUFFER_CONFIG, new int[] {histDuration, preRollDuration});
        return out.toByteArray();
    }

    private static void writeEntry(ByteArrayOutputStream out, int key, int[] values) {
        writeInt(out, key);
        writeInt(out, values.length * 4);
        for (int value : values) {
            writeInt(out, value);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // ByteArrayOutputStream.write keeps only the low 8 bits, so the shifts emit the bytes
        // lowest first: 0x01020304 becomes 04 03 02 01.
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
