package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import com.solnetor.msc.MSCSessionInfo;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class MscEngine {
    public static long lastLogTime = 0;
    public MscApi mscApi = null;
    public MSCSessionInfo sessionInfo;
    public UploadData paramBuilder = null;
    public String grammar = "\u0000";
    public int timeout = 20000;
    public boolean initialized = false;
    public char[] sessionId = null;
    public int errorCode = 0;
    public boolean endOfAudio = false;
    public byte[] result = null;
    public byte[] pendingData = null;

    public MscEngine(UploadData paramBuilder) {
        super();
        this.sessionInfo = new MSCSessionInfo();
        this.paramBuilder = paramBuilder;
        this.mscApi = MscUtil.getMscAccessor();
    }

    public static void onMarker(SpeechMarker marker) {
    }

    public String getGrammar() {
        return this.grammar;
    }

    public boolean endAudio() {
        this.endOfAudio = true;
        return this.putData(new byte[0], 0, 4);
    }

    public int getDownFlow() {
        return this.getTrafficFlow("downflow\u0000");
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public byte[] getResult() {
        return this.result;
    }

    public final ResultStatus getResultAndStatus() {
        ResultStatus status = ResultStatus.error;
        if (this.sessionId == null) {
            Logger2.warn("SPEECH_MscEngine", "getResultAndStatus | SessionID = null");
            this.errorCode = 21004;
            return status;
        } else {
            this.result = this.mscApi.qisrGetResult(this.sessionId, this.sessionInfo);
            this.errorCode = this.sessionInfo.getQisrErrCode();
            if (0 == this.errorCode) {
                int rsltStatus = this.sessionInfo.getQisrRsltStatus();
                status = ResultStatus.noResult;
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLogTime > 1000L) {
                    int resLen = this.result != null ? this.result.length : 0;
                    Logger2.info("SPEECH_MscEngine", "getResultAndStatus resLen=" + resLen + ", status=" + rsltStatus);
                    lastLogTime = System.currentTimeMillis();
                }

                if (rsltStatus == 0) {
                    if (this.result != null) {
                        status = ResultStatus.hasResult;
                        return status;
                    }
                } else if (rsltStatus == 2) {
                    return status;
                }

                if (rsltStatus == 5) {
                    status = ResultStatus.resultOver;
                    return status;
                } else {
                    return status;
                }
            } else {
                Logger2.info("SPEECH_MscEngine", "getResultAndStatus: error errorcode is " + this.errorCode);
                return status;
            }
        }
    }

    public ResultStatus getResultIfReady() {
        if (!this.endOfAudio) {
            if (0 != this.sessionInfo.getQisrRecogStatus()) {
                if (3 <= this.sessionInfo.epstatues) {
                    Logger2.error("SPEECH_MscEngine", "mOutParams.epstatues = " + this.sessionInfo.epstatues);
                    this.errorCode = 20008;
                    return ResultStatus.error;
                }

                return ResultStatus.noResult;
            } else {
                Logger2.info("SPEECH_MscEngine", "putData getResult");
                return this.getResultAndStatus();
            }
        } else {
            return this.getResultAndStatus();
        }
    }

    public byte[] takeMspResult() {
        byte[] result = this.pendingData;
        this.pendingData = null;
        return result;
    }

    public String getSessionParam(String key) {
        if (null == key) {
            Logger2.error("SPEECH_MscEngine", "getSessionParams | key = null");
            this.errorCode = 20012;
            return null;
        } else if (null == this.sessionId) {
            Logger2.error("SPEECH_MscEngine", "getSessionParams | SessionID = null");
            this.errorCode = 21004;
            return null;
        } else {
            String value = null;
            this.sessionInfo.buffer = new byte[2048];
            this.errorCode = this.mscApi.qisrGetParam(this.sessionId, key.getBytes(), this.sessionInfo);
            if (null != this.sessionInfo.buffer) {
                value = new String(this.sessionInfo.buffer);
            }

            Logger2.info("SPEECH_MscEngine", "getSessionParams ret=" + this.errorCode + " key=" + key + " value=" + value);
            return value;
        }
    }

    //按字段名读取会话流量值，会话不存在时返回-1，解析失败时返回0
    public final int getTrafficFlow(String field) {
        int ret = 0;
        if (this.sessionId == null) {
            Logger2.warn("SPEECH_MscEngine", "getTrafficFlow | SessionID = null");
            this.errorCode = 21004;
            return -1;
        } else {
            byte[] flow = new byte[256];
            this.sessionInfo.buffer = flow;
            ret = this.mscApi.qisrGetParam(this.sessionId, field.getBytes(), this.sessionInfo);
            String flowStr = new String(this.sessionInfo.buffer).trim();
            int flowCount = 0;
            if (0 == ret) {
                try {
                    flowCount = Integer.parseInt(flowStr);

                } catch (Exception e) {
                    Logger2.error("SPEECH_MscEngine", "", e);
                    return 0;
                }
            }

            Logger2.info("SPEECH_MscEngine", field + " getTrafficFlow ===" + flowStr);
            return flowCount;
        }
    }
    //方法用来获取上传流量。
    public int getUpFlow() {
        return getTrafficFlow("upflow\u0000");
    }

    public boolean initEngine(int timeout) {
        this.timeout = timeout;
        this.errorCode = 0;
        Logger2.info("SPEECH_MscEngine", "init msc result : " + this.errorCode);
        this.initialized = 0 == this.errorCode;
        return this.initialized;
    }

    public int mspSearch(String serviceID, String text, int type, ParamMap params) {
        Logger2.info("SPEECH_MscEngine", "mspSearch begin");
        if (TextUtils.isEmpty(text)) {
            Logger2.error("SPEECH_MscEngine", "mspSearch | text is empty");
            return 20009;
        } else {
            String appid = params.remove("appid");
            String appkey = params.remove("key");
            if (Logger2.getLogLevel() <= 3) {
                Logger2.debug("SPEECH_MscEngine", "appid = " + appid);
            }

            if (!this.mscApi.isJniLoaded(appid)) {
                Logger2.error("SPEECH_MscEngine", "jni not loaded");
                return 21002;
            } else {
                int ret = MscUtil.checkAndLogin(appid, appkey);
                if (ret != 0 && 10132 != ret) {
                    Logger2.error("SPEECH_MscEngine", "checkAndLogin err");
                    return ret;
                } else {
                    String engineParams = this.paramBuilder.process(serviceID, type, params);
                    if (Logger2.getLogLevel() <= 3) {
                        String printParams = LogUtils2.maskKeys(engineParams);
                        if (!LogUtils2.isSensitiveLogEnable()) {
                            printParams = LogUtils2.maskDeviceIds(printParams);
                        }

                        Logger2.debug("SPEECH_MscEngine", "mspSearch params: " + printParams + ", text: " + text);
                    }

                    byte[] data = null;
                    ret = 0;

                    try {
                        byte[] encodedText = (text + "\u0000").getBytes("utf-8");
                        MSCSessionInfo sessionInfo = new MSCSessionInfo();
                        data = this.mscApi.qmspSearch(appid, engineParams.getBytes(), encodedText, sessionInfo);
                        ret = sessionInfo.getQmspErrCode();
                    } catch (UnsupportedEncodingException e) {
                        Logger2.error("SPEECH_MscEngine", "", e);
                        ret = 20012;
                    }

                    this.pendingData = data;
                    if (data != null && 0 == ret) {
                        Logger2.info("SPEECH_MscEngine", "mspSearch ok");
                        return ret;
                    } else {
                        Logger2.error("SPEECH_MscEngine", "mspSearch errorCode: " + ret);
                        if (10111 == ret) {
                            MscUtil.setNeedReinit(true, appid);
                        }

                        return ret;
                    }
                }
            }
        }
    }

    public boolean putAudio(byte[] data, int offset) {
        return this.putData(data, offset, 2);
    }

    public final boolean putData(byte[] data, int offset, int status) {
        if (this.sessionId == null) {
            Logger2.warn("SPEECH_MscEngine", "putData | SessionID = null");
            this.errorCode = 21004;
            return false;
        } else {
            int res = this.mscApi.qisrAudioWrite(this.sessionId, data, offset, status, this.sessionInfo);
            this.errorCode = this.sessionInfo.getQisrErrCode();
            return 0 == res;
        }
    }

    public boolean sessionBegin(String serviceID, int type, ParamMap params) {
        if (!this.initialized) {
            if (Logger2.getLogLevel() <= 3) {
                Logger2.debug("SPEECH_MscEngine", "unInitialze");
            }

            this.resetInitialized();
            if (Logger2.getLogLevel() <= 3) {
                Logger2.debug("SPEECH_MscEngine", "initialize again");
            }

            if (!this.initEngine(this.timeout)) {
                return false;
            }
        }

        String appid = params.remove("appid");
        String appkey = params.remove("key");
        if (Logger2.getLogLevel() <= 3) {
            Logger2.debug("SPEECH_MscEngine", "sessionBegin | appid = " + appid);
        }

        if (!this.mscApi.isJniLoaded(appid)) {
            Logger2.error("SPEECH_MscEngine", "sessionBegin | jni not loaded");
            this.errorCode = 21002;
            return false;
        } else {
            int ret = MscUtil.checkAndLogin(appid, appkey);
            if (ret != 0 && 10132 != ret) {
                Logger2.error("SPEECH_MscEngine", "sessionBegin | checkAndLogin err");
                this.errorCode = ret;
                return false;
            } else {
                if (null == serviceID) {
                    serviceID = "";
                }

                this.endOfAudio = false;
                String engineParams = this.paramBuilder.process(serviceID, type, params);
                if (Logger2.getLogLevel() <= 3) {
                    String printParams = LogUtils2.maskKeys(engineParams);
                    if (!LogUtils2.isSensitiveLogEnable()) {
                        printParams = LogUtils2.maskDeviceIds(printParams);
                    }

                    Logger2.debug("SPEECH_MscEngine", "isrSessionBegin params: " + printParams);
                }

                this.sessionId = this.mscApi.qisrSessionBegin(appid, null, engineParams.getBytes(), this.sessionInfo);
                this.errorCode = this.sessionInfo.getQisrErrCode();
                if (0 != this.errorCode) {
                    Logger2.error("SPEECH_MscEngine", "isrSessionBegin mErrorCode: " + this.errorCode);
                    return false;
                } else {
                    if (Logger2.getLogLevel() <= 3) {
                        Logger2.debug("SPEECH_MscEngine", "isrSessionBegin end");
                    }

                    return true;
                }
            }
        }
    }

    public void sessionEnd(String desc) {
        if (this.sessionId == null) {
            Logger2.warn("SPEECH_MscEngine", "sessionEnd | SessionID = null");
        } else {
            Logger2.info("SPEECH_MscEngine", "sessionEnd enter reason=(" + desc + ")");
            Date startTime = new Date();
            this.mscApi.qisrSessionEnd(this.sessionId, desc.getBytes());
            Logger2.info("SPEECH_MscEngine", "sessionEnd time:" + (new Date().getTime() - startTime.getTime()));
            this.sessionId = null;
        }
    }

    public int setSessionParam(String key, String value) {
        if (null == key) {
            Logger2.error("SPEECH_MscEngine", "setSessionParams | key = null");
            return 20012;
        } else if (null == value) {
            Logger2.error("SPEECH_MscEngine", "setSessionParams | value = null");
            return 20012;
        } else if (null == this.sessionId) {
            Logger2.error("SPEECH_MscEngine", "setSessionParams | SessionID = null");
            return 21004;
        } else {
            int ret = this.mscApi.qisrSetParam(this.sessionId, key.getBytes(), value.getBytes());
            if (LogUtils2.isSensitiveLogEnable()) {
                Logger2.info("SPEECH_MscEngine", "setSessionParams ret=" + ret + " key=" + key + " value=" + value);
            }

            return ret;
        }
    }

    public void resetInitialized() {
        this.initialized = false;
    }



    public int uploadMspData(String data, LexiconType type, int dialect, ParamMap params) {
        Logger2.info("SPEECH_MscEngine", "uploadMspData2  enter");
        String appid = params.remove("appid");
        String appkey = params.remove("key");
        if (Logger2.getLogLevel() <= 3) {
            Logger2.debug("SPEECH_MscEngine", "appid = " + appid);
        }

        if (!this.mscApi.isJniLoaded(appid)) {
            Logger2.error("SPEECH_MscEngine", "jni not loaded");
            return 21002;
        } else {
            int ret = MscUtil.checkAndLogin(appid, appkey);
            if (ret != 0 && 10132 != ret) {
                Logger2.error("SPEECH_MscEngine", "checkAndLogin err");
                return ret;
            } else {
                ParamMap lexParams = params.clone();
                lexParams.put("sub", "uup");
                lexParams.put("dtt", type.toString());
                if (1 == dialect) {
                    lexParams.put("ent", "cantonese");
                }

                UploadData.addDeviceIds(lexParams);
                String engineParams = lexParams.toString();
                byte[] contacts = null;

                try {
                    byte[] filteredData = (data + "\u0000").getBytes("utf-8");

                    //除结尾的结束符外，把内容中的空字符替换为空格
                    for (int i = 0; i < filteredData.length - 1; ++i) {
                        if (filteredData[i] == 0) {
                            filteredData[i] = 32;
                        }
                    }

                    contacts = filteredData;
                } catch (UnsupportedEncodingException e) {
                    Logger2.error("SPEECH_MscEngine", "", e);
                }

                if (contacts == null) {
                    Logger2.error("SPEECH_MscEngine", "uploadMspData2  contacts null");
                    return 20012;
                } else {
                    if (Logger2.getLogLevel() <= 3) {
                        String printParams = LogUtils2.maskKeys(engineParams);
                        if (!LogUtils2.isSensitiveLogEnable()) {
                            printParams = LogUtils2.maskDeviceIds(printParams);
                        }

                        Logger2.debug("SPEECH_MscEngine", "mspUploadData params: " + printParams + ", size: " + contacts.length);
                    }

                    MSCSessionInfo sessionInfo = new MSCSessionInfo();
                    byte[] grammar = this.mscApi.qmspUploadData(appid, type.toString().getBytes(), contacts, contacts.length, engineParams.getBytes(), sessionInfo);
                    ret = sessionInfo.getQmspErrCode();
                    if (grammar != null && 0 == ret) {
                        this.grammar = new String(grammar);
                        Logger2.info("SPEECH_MscEngine", "mspUploadData OK grammar=" + this.grammar);
                        return 0;
                    } else {
                        Logger2.error("SPEECH_MscEngine", "mspUploadData errorCode: " + ret);
                        if (10111 == ret) {
                            MscUtil.setNeedReinit(true, appid);
                        }

                        return ret;
                    }
                }
            }
        }
    }
}
