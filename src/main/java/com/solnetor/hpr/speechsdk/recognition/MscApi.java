/*
 * Declares a session-based interface to a speech service. openSession takes a session id,
 * parameter strings and a ResultCallback, and returns a ResultListener. After that, audio and
 * batch data are written, results and status are read, and the session is ended, each call keyed
 * by the id or by an MSCSessionInfo. Nested value classes carry the code, sequence, flag and
 * parameters of each result, with raw bytes in ResultData and a Bundle in ResultInfo.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;

import com.solnetor.msc.MSCSessionInfo;

public interface MscApi {

    ResultListener openSession(String id, String params,
                               String subParams, ResultCallback cb);

    void release();

    boolean hasSession(String id);

    int writeAudioData(String id, byte[] data, byte[] params);

    int endSession(String id);

    byte[] getResultBytes(char[] params, MSCSessionInfo info);

    byte[] getParamBytes(String key, byte[] value, MSCSessionInfo info);

    int getSessionStatus(String key, byte[] value, MSCSessionInfo info);

    byte[] getSessionBytes(String key, byte[] value, MSCSessionInfo info);

    int setSessionFlag(String key, boolean value);

    byte[] getSessionData(String key, byte[] value, byte[] metadata, MSCSessionInfo info);

    byte[] getByteResult(char[] params, MSCSessionInfo info);

    byte[] getBatchData(String key, byte[] value, byte[] srcData, int srcLen,
                        byte[] metadata, MSCSessionInfo info);

    int getRangeResult(char[] key, byte[] value, int bufLen, int headBits, MSCSessionInfo info);

    int writeBatch(String id, byte[] data, byte[] metadata, byte[] params);

    int getTextResult(char[] params, byte[] value, MSCSessionInfo info);

    int getTextStatus(char[] params, byte[] metadata, MSCSessionInfo info);

    char[] getCharResult(String key, byte[] value, MSCSessionInfo info);

    char[] getCharSession(String key, byte[] value, byte[] metadata, MSCSessionInfo info);

    int encodeText(char[] params, byte[] metadata);

    int encodeTextWithParams(char[] key, byte[] value, byte[] metadata);

    int decodeText(char[] params, byte[] metadata);

    int decodeTextWithParams(char[] key, byte[] value);

    public static class ResultData {

        public int code;

        public int seq;

        public int flag;

        public String params;

        public byte[] data;

        public ResultData(int code, int seq, int flag, String params, byte[] data) {

            this.code = code;
            this.seq = seq;
            this.flag = flag;
            this.params = params;
            this.data = data;
        }

        /**
         * Builds from an AudioChunk, reading its extra Bundle under the keys params and data. When
         * extra is null, both fields stay null.
         */
        public ResultData(AudioChunk chunk) {

            this(chunk.code, chunk.seq, chunk.flag,
                    chunk.extra == null ? null : chunk.extra.getString("params"),
                    chunk.extra == null ? null : chunk.extra.getByteArray("data"));
        }

        public ResultData() {
        }
    }

    public static class ResultInfo {

        public int code;

        public int seq;

        public int flag;

        public String params;

        /**
         * Extra values held as a Bundle, in place of the raw byte payload that ResultData carries.
         */
        public Bundle extra;

        public ResultInfo(int code, int seq, int flag, String params, Bundle metadata) {

            this.code = code;
            this.seq = seq;
            this.flag = flag;
            this.params = params;
            this.extra = metadata;
        }

        public ResultInfo() {
        }
    }

    public interface ResultListener {

        void onStart();

        void onResult(ResultData data);
    }

    public interface ResultCallback {

        /**
         * Receives replies tagged with the session id they belong to.
         */
        void onReply(String id, ResultInfo info);
    }
}
