/*
 * Stand-in for Qualcomm's Listen SDK types (com.qualcomm.listen.ListenTypes), a vendor library
 * that ships only on Qualcomm devices. Holds the members the app's sound-trigger code reads.
 */
package com.qualcomm.listen;

public class ListenTypes {

    public static class SoundModelInfo {
        public int type;
        public int version;
        public int size;
    }

    public static class KeywordInfo {
        public String keywordPhrase;
    }

    public static class SVASoundModelInfo extends SoundModelInfo {
        public KeywordInfo[] keywordInfo;
    }

    public static class SMLVersion {
        public long version;
    }

    public static class SMLMatchResult {
        public int modelVersion;
        public boolean compatible;

        @Override
        public String toString() {
            return "modelVersion=" + modelVersion + ", compatible=" + compatible;
        }
    }

    /** Result of a take's quality check: how sure the library is that the keyphrase was said. */
    public static class QualityCheckInfo {
        public int keywordConfidenceLevel;
    }

    /** How well the takes matched each other when a model was built from them. */
    public static class ConfidenceData {
        public int userMatch;
    }
}
