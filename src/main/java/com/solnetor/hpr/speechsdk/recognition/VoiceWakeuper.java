/*
 * Front end for wake-up: it owns the wake, VAD and optional CAE, optimize and voiceprint engines,
 * keeps wake settings in string fields, and runs each listening pass in a new WakeuperSession.
 * init starts the wake engine, first starting an ASR engine when the vpr type is requested;
 * startListening then wires the engines and cached settings into a fresh session. Settings from
 * setParam are cached so they also reach later sessions, and caller callbacks go through wrappers
 * that post to the main thread. Most public methods hold stateLock, which destroy also holds while
 * it releases the shared engines.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VoiceWakeuper extends SpeechModule
{
  public WakeEngine ivwEngine = null;
  public IvwOptimizeManager optmLib = null;
  public IvwUserDefineEngine verifyEngine = null;
  public CaeEngine caeEngine = null;
  public VadEngine vadEngine = null;
  public EngineApi vprEngine = null;
  public ParamMap wakeupParams = null;
  
  /**
   * startListening sends these cached strings to every new session, so values set before a session
   * exists still take effect.
   */
  public String ivwSecondVerify = "true";
  public String agcEnabled = "true";
  public String saveWakeupAudio = "false";
  public String saveWakeupAudioPath = null;
  public String outputWakeupAudio = "false";
  public String enrollExpectContent = "";
  public String interruptWakeupScene = "false";
  public String tdResourcePath = null;
  
  public VoiceWakeuper(Context context)
  {
    super(context);
    // The wake engine gets the parent of the files directory with a trailing slash.
    this.vadEngine = VadEngine.acquire(context);
    this.ivwEngine = EngineFactory.createIvwEngine(this.appContext, this.appContext.getFilesDir().getParent() + "/");
    String optmLibName = this.ivwEngine.getParam("optm_lib_name");
    if (TextUtils.isEmpty(optmLibName))
    {
      SpeechLog.error("VoiceWakeuper", "optmLibName is empty");
      return;
    }
    this.optmLib = IvwOptimizeManager.getInstance(this.appContext, optmLibName);
  }
  
  @Override
  public boolean destroy()
  {
    synchronized (this.stateLock)
    {
      SpeechLog.info("VoiceWakeuper", "destroy");
      boolean destroyed = false;
      // Retry until the base module reports it has shut down
      for (int i = 0; i < 40; i++)
      {
        destroyed = super.destroy();
        if (destroyed) {
          break;
        }
        // Up to 40 tries 40 ms apart, about 1.6 s in all.
        SystemClock.sleep(40L);
      }
      // The engines are released even if the base never reported shutdown; the return value
      // reflects only the base.
      if (this.caeEngine != null)
      {
        CaeEngine.releaseInstance();
        this.caeEngine = null;
      }
      if (this.verifyEngine != null)
      {
        EngineFactory.releaseIvwUserDefineEngine();
        this.verifyEngine = null;
      }
      if (this.optmLib != null)
      {
        IvwOptimizeManager.releaseInstance();
        this.optmLib = null;
      }
      EngineFactory.releaseIvwEngine();
      // Once cleared, hasLexicon returns false and getKeywords returns null.
      this.ivwEngine = null;
      if (this.vadEngine != null)
      {
        VadEngine.release();
        this.vadEngine = null;
      }
      return destroyed;
    }
  }
  
  @Override
  public boolean stopWorkerThread()
  {
    // While the worker thread is alive the field is kept and false is returned; it is cleared only
    // after the thread has ended.
    if ((this.workerThread != null) && (this.workerThread.isAlive()))
    {
      SpeechLog.info("VoiceWakeuper", "onFini  false");
      return false;
    }
    SpeechLog.info("VoiceWakeuper", "onFini  true");
    this.workerThread = null;
    return true;
  }
  
  @Override
  public boolean setParam(String key, String value)
  {
    synchronized (this.stateLock)
    {
      boolean result = true;
      // These two keys go straight to the wake engine and are not cached for later sessions.
      if (("is_vpr_self_adapt".equals(key)) || ("is_vpr_self_adapt_debug".equals(key)))
      {
        this.ivwEngine.setParam(key, value);
        return true;
      }
      if ("td_resource_path".equals(key))
      {
        // Only cached; it reaches the engine at the next startListening.
        this.tdResourcePath = value;
        return true;
      }
      // Sent only to the current session and not cached, so a later session does not get it.
      if ("cae_max_power".equals(key))
      {
        if (this.controller == null)
        {
          SpeechLog.error("VoiceWakeuper", "setParameter | mSession: null");
          return false;
        }
        int errorCode = ((WakeuperSession)this.controller).setParameter(key, value);
        if (errorCode != 0)
        {
          SpeechLog.error("VoiceWakeuper", "setParameter | mSession setParam fail, errorCode: " + errorCode);
          return false;
        }
        return true;
      }
      if ("interrupt_wake_up_scene".equals(key))
      {
        // Cached before the session check, so even a false return leaves the value for the next
        // startListening.
        this.interruptWakeupScene = value;
        if (this.controller == null)
        {
          SpeechLog.error("VoiceWakeuper", "setParameter | mSession: null");
          return false;
        }
        int errorCode = ((WakeuperSession)this.controller).setParameter(key, value);
        if (errorCode != 0)
        {
          SpeechLog.error("VoiceWakeuper", "setParameter | mSession setParam fail, errorCode: " + errorCode);
          return false;
        }
        return true;
      }
      if ("vad_res_infos".equals(key))
      {
        if (this.vadEngine != null) {
          this.vadEngine.setResource(value);
        } else {
          result = false;
        }
        return result;
      }
      if ("ivw_keyword".equals(key))
      {
        // caeEngine is created only by ensureCaeEngine during startListening, so before the first
        // session this returns false. value must be non-null; ivw_keyword_xvxv maps to 1, any
        // other value to 0.
        if (this.caeEngine != null)
        {
          String keywordFlag = value.equals("ivw_keyword_xvxv") ? "1" : "0";
          this.caeEngine.setParam("ivw_keyword", keywordFlag);
        }
        else
        {
          result = false;
        }
        return result;
      }
      if ("is_agc_enable".equals(key))
      {
        // Cached first, so ensureCaeEngine applies it later even when this call returns false.
        this.agcEnabled = value;
        if (this.caeEngine != null) {
          this.caeEngine.setParam("is_agc_enable", value);
        } else {
          result = false;
        }
        return result;
      }
      // This and the keys below share one pattern: cache the value, forward it to the wake engine,
      // and return false only when that engine is gone.
      if ("is_ivw_second_verify".equals(key))
      {
        this.ivwSecondVerify = value;
        if (this.ivwEngine != null) {
          this.ivwEngine.setParam("is_ivw_second_verify", value);
        } else {
          result = false;
        }
        return result;
      }
      if ("is_output_wakeup_audio".equals(key))
      {
        this.outputWakeupAudio = value;
        if (this.ivwEngine != null) {
          this.ivwEngine.setParam("is_output_wakeup_audio", value);
        } else {
          result = false;
        }
        return result;
      }
      if ("is_save_wakeup_audio".equals(key))
      {
        this.saveWakeupAudio = value;
        if (this.ivwEngine != null) {
          this.ivwEngine.setParam("is_save_wakeup_audio", value);
        } else {
          result = false;
        }
        return result;
      }
      if ("is_save_wakeup_audio_path".equals(key))
      {
        this.saveWakeupAudioPath = value;
        if (this.ivwEngine != null) {
          this.ivwEngine.setParam("is_save_wakeup_audio_path", value);
        } else {
          result = false;
        }
        return result;
      }
      if ("enroll_expect_content".equals(key))
      {
        this.enrollExpectContent = value;
        if (this.ivwEngine != null) {
          this.ivwEngine.setParam("enroll_expect_content", value);
        } else {
          result = false;
        }
        return result;
      }
      // Unknown keys go to the base module.
      return super.setParam(key, value);
    }
  }
  
  public final void ensureCaeEngine()
  {
    // Created at most once, only when is_use_cae is true, and given the cached AGC value at once.
    if ((this.caeEngine == null) && (this.params.getBoolean("is_use_cae", false)))
    {
      this.caeEngine = CaeEngine.getInstance();
      if (this.caeEngine != null) {
        this.caeEngine.setParam("is_agc_enable", this.agcEnabled);
      }
    }
  }
  
  public boolean hasLexicon(String name)
  {
    synchronized (this.stateLock)
    {
      // Returns false after destroy has cleared the wake engine.
      if (this.ivwEngine == null) {
        return false;
      }
      return this.ivwEngine.isSupported(name);
    }
  }
  
  public void cancelSession()
  {
    synchronized (this.stateLock)
    {
      // With no session this does nothing.
      if (this.controller != null) {
        ((WakeuperSession)this.controller).endListening();
      }
      return;
    }
  }
  
  public int enrollVoiceprint(ParamMap params)
  {
    synchronized (this.stateLock)
    {
      // Created on first use and shared with updateVoiceprint until destroy releases it.
      if (this.verifyEngine == null) {
        this.verifyEngine = EngineFactory.createIvwUserDefineEngine();
      }
      return this.verifyEngine.generateWakeRes(params);
    }
  }
  
  public Map<String, String> getEngineVersions()
  {
    // Insertion order keeps keys as caeEngine, lpcEngine, ivwEngine, vadEngine, vprVersion; absent
    // engines and an empty VPR version are left out. Unlike most methods, this one takes no lock.
    Map<String, String> versions = new LinkedHashMap<>();
    if (this.caeEngine != null) {
      versions.put("caeEngine", this.caeEngine.getParam("eng_ver"));
    }
    if (this.ivwEngine != null)
    {
      versions.put("lpcEngine", this.ivwEngine.getParam("lpc_eng_ver"));
      versions.put("ivwEngine", this.ivwEngine.getParam("eng_ver"));
    }
    if (this.vadEngine != null) {
      versions.put("vadEngine", this.vadEngine.getVersion());
    }
    String vprVersion = VprUtil.getVersion();
    if (!TextUtils.isEmpty(vprVersion)) {
      versions.put("vprVersion", vprVersion);
    }
    return versions;
  }
  
  public int updateVoiceprint(ParamMap params)
  {
    synchronized (this.stateLock)
    {
      if (this.verifyEngine == null) {
        this.verifyEngine = EngineFactory.createIvwUserDefineEngine();
      }
      // Delegates to the engine's hanziToPinyin with the same params.
      return this.verifyEngine.hanziToPinyin(params);
    }
  }
  
  public void init(final ParamMap params, InitCallback callback)
  {
    if (3 >= SpeechLog.getLogLevel()) {
      SpeechLog.debug("VoiceWakeuper", "init | params: " + params + ", listener: " + callback);
    } else {
      SpeechLog.info("VoiceWakeuper", "init");
    }
    synchronized (this.stateLock)
    {
      // With a null callback nothing is reported back.
      if (callback == null)
      {
        SpeechLog.error("VoiceWakeuper", "listener: null");
        return;
      }
      final HandlerInitListener initListener = new HandlerInitListener(callback);
      String engineType = params.get("engine_type");
      String asrModelResInfo = params.get("asr_model_res_info");
      // Example: engine_type vpr with a non-empty asr_model_res_info takes the two-step path; vpr
      // with an empty value, or any other type, starts the wake engine directly.
      if (("vpr".equals(engineType)) && (!TextUtils.isEmpty(asrModelResInfo)))
      {
        this.vprEngine = EngineFactory.createAsrEngine(this.appContext, this.appContext.getFilesDir().getParent() + "/", asrModelResInfo, SpeechEngineFactory.create(this.appContext, "aitalk"));
        Bundle bundle = new Bundle();
        // ASR runs at 16000 Hz with is_only_ver_ctrl false.
        bundle.putInt("sample_rate", 16000);
        bundle.putBoolean("is_only_ver_ctrl", false);
        // The wake engine is started once the ASR engine is initialized
        this.vprEngine.startAsr(new AsrCallback()
        {
          @Override
          public void onSessionStart(SpeechException2 error)
          {
            if (error != null)
            {
              initListener.onError(error);
              return;
            }
            // Checked at callback time, so a cleared wake engine yields error 21003.
            if (VoiceWakeuper.this.ivwEngine == null)
            {
              initListener.onError(new SpeechException2(21003, "mIvwEngine: null"));
              return;
            }
            VoiceWakeuper.this.ivwEngine.start(params, initListener);
          }
          
          // Lexicon and grammar callbacks are only logged.
          @Override
          public void onResult(SpeechException2 error, String lexiconName, int code, String info)
          {
            SpeechLog.info("VoiceWakeuper", "asr  onAddLexiconFinish");
          }
          
          @Override
          public void onEvent3(String grammarName, SpeechException2 error, String info)
          {
            SpeechLog.info("VoiceWakeuper", "asr onBuildFinish");
          }
        }, bundle);
      }
      else
      {
        if (this.ivwEngine == null)
        {
          initListener.onError(new SpeechException2(21003, "mIvwEngine: null"));
          return;
        }
        this.ivwEngine.start(params, initListener);
      }
      return;
    }
  }
  
  public boolean isListening()
  {
    return !isControllerIdle();
  }
  
  public String[] getKeywords(String name)
  {
    synchronized (this.stateLock)
    {
      if (this.ivwEngine == null) {
        return null;
      }
      return this.ivwEngine.getList(name);
    }
  }
  
  public void setWakeupParams(ParamMap params)
  {
    this.wakeupParams = params;
  }
  
  public void startListening(AsrListener listener)
  {
    synchronized (this.stateLock)
    {
      if (listener == null)
      {
        SpeechLog.error("VoiceWakeuper", "startListening | listener = null");
        return;
      }
      // A running session is cancelled before a new one replaces it.
      if ((this.controller != null) && (!this.controller.isIdle())) {
        this.controller.cancel(false);
      }
      HandlerWakeupListener wakeupListener = new HandlerWakeupListener(listener);
      HandlerThread thread = createWorkerThread(WakeuperSession.class.getSimpleName());
      if (thread == null)
      {
        // Both are posted to the main thread, so the caller sees onError, then onEnd.
        wakeupListener.onError(new SpeechException2(10101, "create session thread failed"));
        wakeupListener.onEnd();
      }
      else
      {
        // Engines are attached before any setting is sent, and settings before startListening.
        this.controller = new WakeuperSession(this.appContext, this.params, thread);
        ((WakeuperSession)this.controller).setIvwEngine(this.ivwEngine);
        ((WakeuperSession)this.controller).setOptmUploader(this.optmLib);
        // Must run before setCaeEngine so a CAE engine created here reaches the session.
        ensureCaeEngine();
        ((WakeuperSession)this.controller).setCaeEngine(this.caeEngine);
        ((WakeuperSession)this.controller).setVadEngine(this.vadEngine);
        ((WakeuperSession)this.controller).setAsrEngine(this.vprEngine);
        ((WakeuperSession)this.controller).setEngineParams(this.wakeupParams);
        if (SpeechConfig.FLAG_ENABLED)
        {
          // With the flag on, agcEnabled is overwritten from interruptWakeupScene: "true" gives
          // "true", any other value "false". The new value stays in the field, so it is sent as
          // is_agc_enable below and in later sessions.
          boolean bool = "true".equals(this.interruptWakeupScene);
          this.agcEnabled = bool + "";
          ((WakeuperSession)this.controller).setParameter("interrupt_wake_up_scene", this.interruptWakeupScene);
        }
        ((WakeuperSession)this.controller).setParameter("td_resource_path", this.tdResourcePath);
        ((WakeuperSession)this.controller).setParameter("is_agc_enable", this.agcEnabled);
        ((WakeuperSession)this.controller).setParameter("is_ivw_second_verify", this.ivwSecondVerify);
        ((WakeuperSession)this.controller).setParameter("is_output_wakeup_audio", this.outputWakeupAudio);
        ((WakeuperSession)this.controller).setParameter("is_save_wakeup_audio", this.saveWakeupAudio);
        ((WakeuperSession)this.controller).setParameter("enroll_expect_content", this.enrollExpectContent);
        // The save path is sent only when set, while tdResourcePath is sent even when null.
        if (this.saveWakeupAudioPath != null) {
          ((WakeuperSession)this.controller).setParameter("is_save_wakeup_audio_path", this.saveWakeupAudioPath);
        }
        ((WakeuperSession)this.controller).startListening(wakeupListener);
      }
      return;
    }
  }
  
  public int startOrEndVerifyAudio(boolean start)
  {
    synchronized (this.stateLock)
    {
      SpeechLog.info("VoiceWakeuper", "startOrEndVerifyAudio " + start);
      // Needs a session from startListening; controller is cast without a null check.
      return ((WakeuperSession)this.controller).setCaeEnabled(start);
    }
  }
  
  public int writeAudio(byte[] data, int offset, int length)
  {
    synchronized (this.stateLock)
    {
      int result;
      if (this.controller == null)
      {
        SpeechLog.warn("VoiceWakeuper", "writeAudio | no active session");
        // 21004 reports that no session exists yet.
        result = 21004;
      }
      else
      {
        result = ((WakeuperSession)this.controller).writeAudio(data, offset, length);
      }
      return result;
    }
  }
  
  // Delivers init results on the main thread
  public final class HandlerInitListener
    implements InitListener
  {
    /**
     * Bound to the main looper, so InitCallback.onResult runs on the main thread whatever thread
     * reports.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final InitCallback listener;
    
    public HandlerInitListener(InitCallback listener)
    {
      this.listener = listener;
    }
    
    @Override
    public void onError(final SpeechException2 error)
    {
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerInitListener.this.listener.onResult(error);
          SpeechLog.info("VoiceWakeuper", "after callback onInit | se = " + String.valueOf(error));
        }
      });
    }
  }
  
  // Forwards every wakeup callback to the main thread
  public final class HandlerWakeupListener
    implements AsrListener
  {
    /**
     * One handler per listener runs the callbacks in the order they were posted.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public AsrListener listener;
    
    public HandlerWakeupListener(AsrListener listener)
    {
      this.listener = listener;
    }
    
    @Override
    public void onError(final SpeechException2 error)
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onError(error);
        }
      });
    }
    
    @Override
    public void onResult(final List<ViaAsrResult> results, final boolean isLast, final Bundle extras)
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onResult(results, isLast, extras);
        }
      });
    }
    
    @Override
    public void onEnd()
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onEnd();
        }
      });
    }
    
    @Override
    public void onEvent(final int eventType, final int arg1, final int arg2, final Bundle extras)
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onEvent(eventType, arg1, arg2, extras);
        }
      });
    }
    
    @Override
    public void onRecordEnd()
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onRecordEnd();
        }
      });
    }
    
    @Override
    public void onRecordStart()
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onRecordStart();
        }
      });
    }
    
    @Override
    public void onVolume(final int volume)
    {
      this.mainHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          HandlerWakeupListener.this.listener.onVolume(volume);
        }
      });
    }
  }
}
