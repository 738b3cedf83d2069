/*
 * Holds one optional ScoreInfo whose id and score both start at -1.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class ResultHolder
{
    public static class ScoreInfo
    {
        public int id = -1;
        public float score = -1f;
    }
    
    public ScoreInfo info = null;
}
