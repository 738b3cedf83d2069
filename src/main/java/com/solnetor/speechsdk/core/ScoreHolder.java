/*
 * Holds one ScoreInfo, null until assigned, whose rank and confidence both default to -1.
 */
package com.solnetor.speechsdk.core;

public class ScoreHolder {
    public ScoreInfo result;

    public ScoreHolder(){
        result = null;
    }

    public static class ScoreInfo {
        public int rank = -1; //排名
        public float confidence = -1; //分数
    }

}
