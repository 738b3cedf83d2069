package com.solnetor.hpr.speechsdk.recognition;

import android.text.TextUtils;

import com.solnetor.msc.MSCSessionInfo;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class SpeechEngine2 {
    public static long lastLogTime;
    public MSCSessionInfo sessionInfo = new MSCSessionInfo();
    public String grammar = "\u0000";
    public MscConfig speechParams = null;
    public int timeout = 20000;
    public boolean initialized = false;
    public boolean audioEnded = false;
    public char[] sessionId = null;
    public byte[] resultBytes = null;
    public int errorCode = 0;
    public MscApi mscNative = null;
    public byte[] pendingBytes = null;

    public SpeechEngine2(MscConfig params) {
        this.mscNative = MscFactory.getMscAccessor();
        this.speechParams = params;
    }

    public String getGrammar() {
        return this.grammar;
    }

    public static void release(ResultMarker marker) {
    }

    public boolean endAudio() {
        this.audioEnded = true;
        return this.putData(new byte[0], 0, 4);
    }

    public int getDownFlow() {
        return this.getTrafficFlow("downflow\u0000");
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public byte[] getResultBytes() {
        return this.resultBytes;
    }

    public final ResultState getResultStatus() {
        ResultState res = null;
        if (this.sessionId == null) {
            SpeechLog.warn("SPEECH_MscEngine", "getResultAndStatus | SessionID = null");
            this.errorCode = 21004;
            res = ResultState.error;
        } else {
            this.resultBytes = this.mscNative.getResultBytes(this.sessionId, this.sessionInfo);
            this.errorCode = this.sessionInfo.getQisrErrCode();
            if (this.errorCode == 0) {
                int status = this.sessionInfo.getQisrRsltStatus();
                res = ResultState.noResult;
                if (System.currentTimeMillis() - lastLogTime > 1000) {
                    int len = this.resultBytes != null ? this.resultBytes.length : 0;
                    SpeechLog.info("SPEECH_MscEngine", "getResultAndStatus resLen=" + len + ", status=" + status);
                    lastLogTime = System.currentTimeMillis();
                }
                switch (status) {
                    case 0: 
                        if (this.resultBytes != null) {
                            res = ResultState.hasResult;
                        }
                        break;
                    case 5: 
                        res = ResultState.resultOver;
                    case 2: 
                }
            } else {
                SpeechLog.info("SPEECH_MscEngine", "getResultAndStatus: error errorcode is " + this.errorCode);
                res = ResultState.error;
            }
        }
        return res;
    }

    public ResultState pollResult() {
        if (this.audioEnded) {
            return this.getResultStatus();
        }
        if (this.sessionInfo.getQisrRecogStatus() == 0) {
            SpeechLog.info("SPEECH_MscEngine", "putData getResult");
            return this.getResultStatus();
        }
        if (3 <= this.sessionInfo.epstatues) {
            SpeechLog.error("SPEECH_MscEngine", "mOutParams.epstatues = " + this.sessionInfo.epstatues);
            this.errorCode = 20008;
            return ResultState.error;
        }
        return ResultState.noResult;
    }

    public byte[] takeGrammarBytes() {
        byte[] tempBytes = this.pendingBytes;
        this.pendingBytes = null;
        return tempBytes;
    }

    public String getSessionParam(String key) {
        String value = null;
        if (key == null) {
            SpeechLog.error("SPEECH_MscEngine", "getSessionParams | key = null");
            this.errorCode = 20012;
        } else if (this.sessionId == null) {
            SpeechLog.error("SPEECH_MscEngine", "getSessionParams | SessionID = null");
            this.errorCode = 21004;
        } else {
            this.sessionInfo.buffer = new byte[2048];
            this.errorCode = this.mscNative.getTextStatus(this.sessionId, key.getBytes(), this.sessionInfo);
            if (this.sessionInfo.buffer != null) {
                value = new String(this.sessionInfo.buffer);
            }
            SpeechLog.info("SPEECH_MscEngine", "getSessionParams ret=" + this.errorCode + " key=" + key + " value=" + value);
        }
        return value;
    }

    public final int getTrafficFlow(String param) {
        int value = 0;
        String str = "";
        if (this.sessionId == null) {
            SpeechLog.warn("SPEECH_MscEngine", "getTrafficFlow | SessionID = null");
            this.errorCode = 21004;
            return -1;
        } else {
            byte[] tempbuff = new byte[256];
            this.sessionInfo.buffer = tempbuff;
            int ret = this.mscNative.getTextStatus(this.sessionId, param.getBytes(), this.sessionInfo);
            str = new String(this.sessionInfo.buffer).trim();
            if (ret == 0) {
                try {
                    value = Integer.parseInt(str);
                }
                catch (Exception e) {
                    SpeechLog.errorThrowable("SPEECH_MscEngine", "", e);
                    return 0;
                }
            }
        }
        SpeechLog.info("SPEECH_MscEngine", param + " getTrafficFlow ===" + str);
        return value;
    }

    public int getUpFlow() {
        return this.getTrafficFlow("upflow\u0000");
    }

    public boolean init(int timeOut) {
        this.timeout = timeOut;
        this.errorCode = 0;
        SpeechLog.info("SPEECH_MscEngine", "init msc result : " + this.errorCode);
        this.initialized = this.errorCode == 0;
        return this.initialized;
    }

    public int mspSearch(String lexicon, String text, int asrType, ParamMap requestParams) {
        SpeechLog.info("SPEECH_MscEngine", "mspSearch begin");
        if (TextUtils.isEmpty(text)) {
            SpeechLog.error("SPEECH_MscEngine", "mspSearch | text is empty");
            return 20009;
        }
        String appid = requestParams.remove("appid");
        String key = requestParams.remove("key");
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_MscEngine", "appid = " + appid);
        }
        if (!this.mscNative.hasSession(appid)) {
            SpeechLog.error("SPEECH_MscEngine", "jni not loaded");
            return 21002;
        }
        int errorCode = MscFactory.login(appid, key);
        if (errorCode != 0 && 10132 != errorCode) {
            SpeechLog.error("SPEECH_MscEngine", "checkAndLogin err");
            return errorCode;
        }
        String params = this.speechParams.unsupported(lexicon, asrType, requestParams);
        if (3 >= SpeechLog.getLogLevel()) {
            String parTmp = DeviceUtils2.maskKey(params);
            if (!DeviceUtils2.isSensitiveLogEnabled()) {
                parTmp = DeviceUtils2.maskDeviceIds(parTmp);
            }
            SpeechLog.debug("SPEECH_MscEngine", "mspSearch params: " + parTmp + ", text: " + text);
        }
        byte[] tempBytes = null;
        try {
            byte[] contacts = (text + "\u0000").getBytes("utf-8");
            MSCSessionInfo session = new MSCSessionInfo();
            tempBytes = this.mscNative.getSessionData(appid, params.getBytes(), contacts, session);
            errorCode = session.getQmspErrCode();
        }
        catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable("SPEECH_MscEngine", "", e);
            errorCode = 20012;
        }
        this.pendingBytes = tempBytes;
        if (tempBytes != null && errorCode == 0) {
            SpeechLog.info("SPEECH_MscEngine", "mspSearch ok");
            return errorCode;
        }
        SpeechLog.error("SPEECH_MscEngine", "mspSearch errorCode: " + errorCode);
        if (10111 == errorCode) {
            MscFactory.setNeedReinit(true, appid);
        }
        return errorCode;
    }

    public boolean putAudio(byte[] audioData, int length) {
        return this.putData(audioData, length, 2);
    }

    public final boolean putData(byte[] audioData, int length, int paramType) {
        boolean result = false;
        if (this.sessionId == null) {
            SpeechLog.warn("SPEECH_MscEngine", "putData | SessionID = null");
            this.errorCode = 21004;
        } else {
            int len = this.mscNative.getRangeResult(this.sessionId, audioData, length, paramType, this.sessionInfo);
            this.errorCode = this.sessionInfo.getQisrErrCode();
            result = len == 0 ? true : false;
        }
        return result;
    }

    public boolean sessionBegin(String lexicon, int lexiconType, ParamMap requestParams) {
        if (!this.initialized) {
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscEngine", "unInitialze");
            }
            this.unInit();
            if (3 >= SpeechLog.getLogLevel()) {
                SpeechLog.debug("SPEECH_MscEngine", "initialize again");
            }
            if (!this.init(this.timeout)) {
                return false;
            }
        }
        String appid = requestParams.remove("appid");
        String key = requestParams.remove("key");
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_MscEngine", "sessionBegin | appid = " + appid);
        }
        if (!this.mscNative.hasSession(appid)) {
            SpeechLog.error("SPEECH_MscEngine", "sessionBegin | jni not loaded");
            this.errorCode = 21002;
            return false;
        }
        int errorCode = MscFactory.login(appid, key);
        if (errorCode != 0 && 10132 != errorCode) {
            SpeechLog.error("SPEECH_MscEngine", "sessionBegin | checkAndLogin err");
            this.errorCode = errorCode;
            return false;
        }
        if (lexicon == null) {
            lexicon = "";
        }
        this.audioEnded = false;
        lexicon = this.speechParams.unsupported(lexicon, lexiconType, requestParams);
        if (3 >= SpeechLog.getLogLevel()) {
            String parTmp = DeviceUtils2.maskKey(lexicon);
            if (!DeviceUtils2.isSensitiveLogEnabled()) {
                parTmp = DeviceUtils2.maskDeviceIds(parTmp);
            }
            SpeechLog.debug("SPEECH_MscEngine", "isrSessionBegin params: " + parTmp);
        }
        this.sessionId = this.mscNative.getCharSession(appid, null, lexicon.getBytes(), this.sessionInfo);
        this.errorCode = this.sessionInfo.getQisrErrCode();
        if (this.errorCode != 0) {
            SpeechLog.error("SPEECH_MscEngine", "isrSessionBegin mErrorCode: " + this.errorCode);
            return false;
        }
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_MscEngine", "isrSessionBegin end");
        }
        return true;
    }

    public void sessionEnd(String reason) {
        if (this.sessionId == null) {
            SpeechLog.warn("SPEECH_MscEngine", "sessionEnd | SessionID = null");
            return;
        }
        SpeechLog.info("SPEECH_MscEngine", "sessionEnd enter reason=(" + reason + ")");
        Date now = new Date();
        this.mscNative.decodeText(this.sessionId, reason.getBytes());
        SpeechLog.info("SPEECH_MscEngine", "sessionEnd time:" + (new Date().getTime() - now.getTime()));
        this.sessionId = null;
    }

    public int setSessionParam(String key, String value) {
        if (key == null) {
            SpeechLog.error("SPEECH_MscEngine", "setSessionParams | key = null");
            return 20012;
        }
        if (value == null) {
            SpeechLog.error("SPEECH_MscEngine", "setSessionParams | value = null");
            return 20012;
        }
        if (this.sessionId == null) {
            SpeechLog.error("SPEECH_MscEngine", "setSessionParams | SessionID = null");
            return 21004;
        }
        int ret = this.mscNative.encodeTextWithParams(this.sessionId, key.getBytes(), value.getBytes());
        if (DeviceUtils2.isSensitiveLogEnabled()) {
            SpeechLog.info("SPEECH_MscEngine", "setSessionParams ret=" + ret + " key=" + key + " value=" + value);
        }
        return ret;
    }

    public void unInit() {
        this.initialized = false;
    }

    public int uploadMspData(String contacts, LexiconType type, int appType, ParamMap requestParams) {
        int errorCode;
        SpeechLog.info("SPEECH_MscEngine", "uploadMspData2  enter");
        String appid = requestParams.remove("appid");
        String key = requestParams.remove("key");
        if (3 >= SpeechLog.getLogLevel()) {
            SpeechLog.debug("SPEECH_MscEngine", "appid = " + appid);
        }
        if (!this.mscNative.hasSession(appid)) {
            SpeechLog.error("SPEECH_MscEngine", "jni not loaded");
            return 21002;
        }
        errorCode = MscFactory.login(appid, key);
        if (errorCode != 0 && 10132 != errorCode) {
            SpeechLog.error("SPEECH_MscEngine", "checkAndLogin err");
            return errorCode;
        }
        ParamMap params = requestParams.clone();
        params.put("sub", "uup");
        params.put("dtt", type.toString());
        if (1 == appType) {
            params.put("ent", "cantonese");
        }
        MscConfig.addDeviceIds(params);
        String parameters = params.toString();
        byte[] contacts2 = null;
        try {
            contacts2 = (contacts + "\u0000").getBytes("utf-8");
            int i = 0;
            while (true) {
                if (i >= contacts2.length - 1) break;
                if (contacts2[i] == 0) {
                    contacts2[i] = 32;
                }
                ++i;
            }
        }
        catch (UnsupportedEncodingException e) {
            SpeechLog.errorThrowable("SPEECH_MscEngine", "", e);
        }
        if (contacts2 == null) {
            SpeechLog.error("SPEECH_MscEngine", "uploadMspData2  contacts null");
            return 20012;
        }
        if (3 >= SpeechLog.getLogLevel()) {
            String parTmp = DeviceUtils2.maskKey(parameters);
            if (!DeviceUtils2.isSensitiveLogEnabled()) {
                parTmp = DeviceUtils2.maskDeviceIds(parTmp);
            }
            SpeechLog.debug("SPEECH_MscEngine", "mspUploadData params: " + parTmp + ", size: " + contacts2.length);
        }
        MSCSessionInfo session = new MSCSessionInfo();
        byte[] grammar = this.mscNative.getBatchData(appid, type.toString().getBytes(), contacts2, contacts2.length, parameters.getBytes(), session);
        errorCode = session.getQmspErrCode();
        if (grammar != null && errorCode == 0) {
            this.grammar = new String(grammar);
            SpeechLog.info("SPEECH_MscEngine", "mspUploadData OK grammar=" + this.grammar);
            return 0;
        }
        SpeechLog.error("SPEECH_MscEngine", "mspUploadData errorCode: " + errorCode);
        if (10111 == errorCode) {
            MscFactory.setNeedReinit(true, appid);
        }
        return errorCode;
    }
}
