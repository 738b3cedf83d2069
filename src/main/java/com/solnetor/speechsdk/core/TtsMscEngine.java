/*
 * Runs one text-to-speech synthesis session at a time through the native engine reached via
 * MscApi. startAudio chains beginSession, putText and pumpAudio and stops at the first failure,
 * then reports traffic counts and the session id to the listener, and closes with endSession in a
 * finally block. The open session is shared through sessionId, which is non-null from
 * qttsSessionBegin until endSession, while sessionInfo carries the error code, the synthesis
 * status and the reply buffer from one native call to the next. stopAudio and destroy set stopped,
 * which is checked between steps and inside the audio loop, so another thread can cut a run short.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.msc.MSCSessionInfo;

import java.io.UnsupportedEncodingException;

public class TtsMscEngine
  implements SpeechSession
{
  /**
   * Native session handle; destroy polls it and waits until endSession sets it back to null.
   */
  public char[] sessionId;
  public UploadData config;
  public MSCSessionInfo sessionInfo;
  public MscApi engine;
  /**
   * Set by initEngine once a config is present and cleared by destroy; beginSession calls
   * initEngine lazily while it is false.
   */
  public boolean initialized;
  public boolean finished;
  public boolean stopped;

  public TtsMscEngine(int process, UploadData config)
  {
    this.sessionInfo = new MSCSessionInfo();
    this.initialized = false;
    this.finished = true;
    this.stopped = false;
    this.engine = MscUtil.getMscAccessor();

    this.config = config;
  }

  @Override
  public int startAudio(String text, AudioDataListener listener, int ssm, ParamMap params)
  {
    int ret = 0;
    synchronized (this)
    {
      // Both flags are reset on every call, so a stop requested before this run does not carry
      // over into it.
      this.stopped = false;
      this.finished = false;
      try
      {
        // On the first failed step, or on a stop between steps, ret takes the error code left in
        // sessionInfo; after a stop with no error recorded, that code can still be 0.
        if (!((beginSession(ssm, params)) && (!this.stopped) &&
          (putText(text)) && (!this.stopped) && (pumpAudio(listener))))
          ret = this.sessionInfo.getQttsErrCode();

        // Traffic counts and the sid are read before the finally block ends the session, because
        // getTrafficFlow and getSid need a live sessionId and would otherwise return -1 and null.
        int dataFlow = getDownFlow();
        int textLen = getUpFlow();
        if (listener != null) {
          listener.onProgress(textLen, dataFlow);
        }
        String sid = getSid();
        Logger2.info("SPEECH_TtsMscEngine", "sid = " + sid);
        if (listener != null) {
          listener.onMessage(sid);
        }
      } finally {
        // Runs even when a step throws, so the native session is closed and sessionId is cleared
        // for destroy.
        endSession();
        this.finished = true;
      }
    }
    return ret;
  }

  @Override
  public void stopAudio()
  {
    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "stop");
    }
    this.stopped = true;
  }

  @Override
  public boolean isRunning()
  {
    return this.finished;
  }

  public void destroy()
  {
    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "destroy into");
    }
    this.stopped = true;
    // Wait up to about five seconds for the running session to end.
    int count = 0;
    // Each pass sleeps 50 ms; the loop gives up after the 101st pass even if the session is still
    // open.
    while (this.sessionId != null) {
      count++;
      SystemClock.sleep(50L);
      if (count > 100) {
        break;
      }
      if (Logger2.getLogLevel() <= 3) {
        Logger2.debug("SPEECH_TtsMscEngine", "destroy wait ok.");
      }
    }
    if (this.initialized) {
      this.initialized = false;
      releaseEngine();
    }
  }

  /**
   * Makes no native call; it only logs and returns true.
   */
  public final boolean releaseEngine()
  {
    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "QTTSFini begin");
    }
    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "QTTSFini end");
    }
    return true;
    }

  public final void initEngine() {
    if (this.config == null) {
      Logger2.error("SPEECH_TtsMscEngine", "QTTSInit config null");
      return;
    }

    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "QTTSInit end ");
    }

    // No native setup happens here; a non-null config alone marks the engine ready.
    this.initialized = true;
  }

  public final String buildSsmParam(int ssm)
  {
    return ssm == 0 ? "ssm=0" : "ssm=1";
  }

  public final boolean beginSession(int ssm, ParamMap params)
  {
    if (!this.initialized) {
      initEngine();
    }
    if (!this.initialized) {
      return false;
    }

    // appid and key are taken out of params before params reach config.process below, so they are
    // not part of the session config string.
    String appId = params.remove("appid");
    String pwd = params.remove("key");
    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "qttsSessBegin | appid = " + appId);
    }

    if (!this.engine.isJniLoaded(appId)) {
      Logger2.error("SPEECH_TtsMscEngine", "qttsSessBegin | jni not loaded");
      this.sessionInfo.setErrorCode(21002);
      return false;
    }

    int loginResult = MscUtil.checkAndLogin(appId, pwd);
    // A login result of 0 or 10132 lets the session start; any other code is stored in sessionInfo
    // and fails the begin.
    if ((loginResult != 0) && (10132 != loginResult)) {
      Logger2.error("SPEECH_TtsMscEngine", "qttsSessBegin | checkAndLogin err");
      this.sessionInfo.setErrorCode(loginResult);
      return false;
    }

    // Example: if process returns "a=b" and ssm is 0, the string becomes "a=b,ssm=0,tte=unicode";
    // putText later sends the text as UTF-16LE bytes.
    String qttsConfig = this.config.process(null, 16000, params) + ",";
    qttsConfig = qttsConfig + buildSsmParam(ssm) + ",";
    qttsConfig = qttsConfig + "tte=unicode";
    if (Logger2.getLogLevel() <= 3) {
      String ss = LogUtils2.maskKeys(qttsConfig);
      ss = LogUtils2.isSensitiveLogEnable() ? ss : LogUtils2.maskDeviceIds(ss);

      Logger2.debug("SPEECH_TtsMscEngine", "ttsSessionBegin params: " + ss);
    }

    this.sessionId = this.engine.qttsSessionBegin(appId, qttsConfig.getBytes(), this.sessionInfo);
    int errorCode = this.sessionInfo.getQttsErrCode();

    // A non-null handle is not enough on its own; the error code in sessionInfo must also be 0.
    boolean result = (this.sessionId != null) && (errorCode == 0);
    if (result) {
      if (Logger2.getLogLevel() <= 3) {
        Logger2.debug("SPEECH_TtsMscEngine", "ttsSessionBegin end");
      }
    } else {
      Logger2.error("SPEECH_TtsMscEngine", "ttsSessionBegin errorCode = " + errorCode);
    }

    return result;
  }

  public final int getAudioPos() {
    int pos = 0;
    try {
      byte[] buffer = new byte[256];
      // qttsGetParam answers into sessionInfo.buffer, so a fresh 256-byte buffer is installed
      // before each query; trim strips the NUL padding because it drops every char up to U+0020.
      this.sessionInfo.buffer = buffer;
      this.engine.qttsGetParam(this.sessionId, "ced".getBytes(), this.sessionInfo);
      pos = Integer.parseInt(new String(this.sessionInfo.buffer).trim());
    } catch (Exception e) {
      Logger2.error("SPEECH_TtsMscEngine", "getAudioPos Exception String:" + "");
      pos = 0;
    }
    return pos;
  }

  public final boolean putText(String text) {
    boolean result = false;
    int ret = 0;
    // Null or empty text fails with 20012 before any native call is made.
    if (TextUtils.isEmpty(text)) {
      Logger2.error("SPEECH_TtsMscEngine", "qttsTextPut | text empty");
      this.sessionInfo.setErrorCode(20012);
      return false;
    }
    if (this.sessionId != null)
    {
      byte[] qTxtInfo = null;
      try {
        qTxtInfo = text.getBytes("UTF-16LE");
        ret = this.engine.qttsTextPut(this.sessionId, qTxtInfo);
        if (Logger2.getLogLevel() <= 3) {
          Logger2.debug("SPEECH_TtsMscEngine", "QTTSTextPut Error Code = " + ret);
        }
      }
      catch (UnsupportedEncodingException e) {
        Logger2.error("SPEECH_TtsMscEngine", "", e);
      }

      if (ret != 0) {
        this.sessionInfo.setErrorCode(ret);
      }
      result = ret == 0;
    } else {
      Logger2.warn("SPEECH_TtsMscEngine", "qttsTextPut | SessionId = null");
      // Without an open session the text is not sent and 21004 is recorded.
      this.sessionInfo.setErrorCode(21004);
    }
    return result;
  }

  public final boolean pumpAudio(AudioDataListener listener) {
    // Status is reset first so that a 2 left over from an earlier run does not end the loop at
    // once.
    this.sessionInfo.setQttsSynthStatus(0);
    boolean getAudioResult = false;
    while ((this.sessionInfo.getQttsSynthStatus() != 2) && (!this.stopped) && 
      (this.sessionInfo.getQttsErrCode() == 0))
    {
      byte[] data = this.engine.qttsAudioGet(this.sessionId, this.sessionInfo);
      if (data == null) {
        try {
          Thread.sleep(10L);
        } catch (InterruptedException e) {
          Logger2.error("SPEECH_TtsMscEngine", "", e);
        }
      }
      else if ((listener != null) && (!this.stopped)) {
        // With no listener, or after a stop, fetched chunks are dropped and polling continues
        // until the loop condition ends it.
        int len = getAudioPos();
        boolean result = false;
        try {
          result = listener.onAudioData(data, len);
        } catch (Exception e) {
          Logger2.error("SPEECH_TtsMscEngine", "AudioGet onAudioGet", e);
        }

        // A listener that returns false or throws stops the pump; the status is then not 2, so the
        // method returns false.
        if (!result) {
          Logger2.error("SPEECH_TtsMscEngine", "AudioGet onAudioGet false");
          break;
        }

      }

    }

    if ((this.sessionInfo.getQttsSynthStatus() == 2) && (!this.stopped) && (this.sessionInfo.getQttsErrCode() == 0))
    {
      getAudioResult = true;
    } else {
      Logger2.error("SPEECH_TtsMscEngine", "AudioGet Error=" + this.sessionInfo.getQttsErrCode());
    }

    return getAudioResult;
  }

  public final boolean endSession() {
    // With no open session it returns true and makes no native call.
    if (this.sessionId == null)
    {
      return true;
    }

    if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "QTTSSessionEnd into");
    }
    int ret = this.engine.qttsSessionEnd(this.sessionId, null);
    if (ret != 0) {
      Logger2.error("SPEECH_TtsMscEngine", "QTTSSessionEnd Error Code = " + ret);
    } else if (Logger2.getLogLevel() <= 3) {
      Logger2.debug("SPEECH_TtsMscEngine", "QTTSSessionEnd end");
    }

    // Cleared even when qttsSessionEnd reports an error, so a failed end still lets destroy's wait
    // loop finish.
    this.sessionId = null;
    return ret == 0;
  }

  public final int getTrafficFlow(String key) {
    // Without a session the result is -1 and 21004 is recorded; a failed query gives 0, and so
    // does a reply that does not parse.
    if (this.sessionId == null) {
      Logger2.warn("SPEECH_TtsMscEngine", "getTrafficFlow | SessionId = null");
      this.sessionInfo.setErrorCode(21004);
      return -1;
    }
    byte[] buffer = new byte[256];
    this.sessionInfo.buffer = buffer;
    int ret = this.engine.qttsGetParam(this.sessionId, key.getBytes(), this.sessionInfo);
    int val = 0;
    String s = new String(this.sessionInfo.buffer);
    if (ret == 0) {
      try {
        val = Integer.parseInt(s.trim());
      } catch (Exception e) {
        Logger2.error("SPEECH_TtsMscEngine", "", e);
        return 0;
      }
    }
    Logger2.info("SPEECH_TtsMscEngine", key + " getTrafficFlow ===" + s);

    return val;
  }

  public final String getSid()
  {
    String sid = null;
    int ret;
    if (this.sessionId == null) {
      Logger2.warn("SPEECH_TtsMscEngine", "getSid | SessionId = null");
      return null;
    }
    try {
      byte[] cmdStr = "sid".getBytes("utf-8");
      ret = this.engine.qttsGetParam(this.sessionId, cmdStr, this.sessionInfo);
      if (ret != 0) {
        Logger2.error("SPEECH_TtsMscEngine", "getSid | errorCode = " + ret);
        return null;
      }
      // Decodes the whole of sessionInfo.buffer without trimming; getSid installs no buffer of its
      // own and relies on whatever sessionInfo.buffer holds after the call.
      sid = new String(this.sessionInfo.buffer, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Logger2.error("SPEECH_TtsMscEngine", "", e);
    }

    return sid;
  }

  public int getUpFlow() {
    return getTrafficFlow("upflow\0");
  }

  public int getDownFlow() {
    return getTrafficFlow("downflow\0");
  }
}
