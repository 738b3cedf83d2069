/*
 * Pulls the keyword score, the voiceprint score and the keyword audio out of a recognition event's
 * payload. parseResult walks the entries from the start, using bytesToInt for each header field
 * and value, and fills a KeywordResult that it returns only when a confidence entry was seen.
 */
package sva;

/**
 * Reads the opaque data of a sound-trigger recognition event. The data is a list of entries, each
 * an int key and an int size (little endian) followed by size bytes: KEY_CONFIDENCE_LEVELS holds
 * the keyword score and the voiceprint score (one int each), KEY_KEYWORD_AUDIO the keyword PCM.
 */
public class ByteUtil {
    public static final int KEY_CONFIDENCE_LEVELS = 0x2;
    public static final int KEY_KEYWORD_AUDIO = 0x8;

    public static class KeywordResult {
        private int keywordScore;
        private int voiceprintScore;
        private byte[] keywordData;

        public int getKeywordScore() {
            return keywordScore;
        }

        public int getVoiceprintScore() {
            return voiceprintScore;
        }

        public byte[] getKeywordData() {
            return keywordData;
        }
    }

    public static int bytesToInt(byte[] data, int offset) {
        // Little endian: the bytes 0x10, 0, 0, 0 give 16; masking with 0xff stops bytes above 0x7f
        // from sign-extending into the higher bits.
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    /**
     * Returns null when the data holds no confidence levels or an entry runs past its end.
     */
    public static KeywordResult parseResult(byte[] data) {
        if (data == null) {
            return null;
        }
        KeywordResult result = new KeywordResult();
        boolean hasLevels = false;
        int offset = 0;
        // Fewer than 8 remaining bytes cannot hold a header, so such a tail is ignored.
        while (offset + 8 <= data.length) {
            int key = bytesToInt(data, offset);
            int size = bytesToInt(data, offset + 4);
            offset += 8;
            if (size < 0 || offset + size > data.length) {
                return null;
            }
            // A confidence entry shorter than 8 bytes is skipped, and a later entry with the same
            // key overwrites an earlier one.
            if (key == KEY_CONFIDENCE_LEVELS && size >= 8) {
                result.keywordScore = bytesToInt(data, offset);
                result.voiceprintScore = bytesToInt(data, offset + 4);
                hasLevels = true;
            } else if (key == KEY_KEYWORD_AUDIO) {
                result.keywordData = new byte[size];
                System.arraycopy(data, offset, result.keywordData, 0, size);
            }
            offset += size;
        }
        return hasLevels ? result : null;
    }
}
