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
}
