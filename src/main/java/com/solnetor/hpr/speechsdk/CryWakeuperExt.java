/*
 * Wraps a CryWakeuper engine in one process-wide instance. createInstance runs Config.init, swaps
 * the result analyser class and creates the engine. setParameter stores options in mSdkParams or
 * hands a fixed set of keys straight to the engine. initEngine checks the wake model resources and
 * starts engine initialization. startListening clones the stored options, renames keys, adds
 * caller info and starts the engine; writeAudio then feeds it audio until endListening, cancel or
 * destroy. Every public method takes the class lock and acts only while this object is sInstance,
 * so calls on a destroyed wrapper just log and return.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.AudioFileReader;
import com.solnetor.hpr.speechsdk.recognition.BaseResultAnalyser;
import com.solnetor.hpr.speechsdk.recognition.CryWakeuper;
import com.solnetor.hpr.speechsdk.recognition.InitCallback;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.hpr.speechsdk.recognition.ParamMap;
import com.solnetor.hpr.speechsdk.recognition.ResultsAnalyser2;
import com.solnetor.hpr.speechsdk.recognition.SpeechException2;
import com.solnetor.hpr.speechsdk.recognition.SpeechListener;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public class CryWakeuperExt
{
  private static final String TAG = "CryWakeuperExt";
  /**
   * Volatile so the unlocked first check in createInstance sees an instance that is fully built.
   */
  private static volatile CryWakeuperExt sInstance = null;
  /**
   * Each row is a pair of key names handed to ParamMap.aliasKeys in procParams. It maps the names
   * callers set into the per-session copy of the parameters.
   */
  private final String[][] KEY_MAP = { { "is_request_audio_focus", "request_audio_focus" }, { "focus_duration_hint", "focus_duration_hint" }, { "sample_rate", "ext_recorder_samplerate" }, { "input_audio_path", "source_pcm_path" }, { "audio_source", "audio_source" }, { "result_type", "rst" }, { "is_log_audio", "is_log_audio" }, { "audio_log_path", "audio_log_path" }, { "audio_log_max_count", "audio_log_max_count" } };
  private Context mCtx = null;
  private CryWakeuper mCryWakeuper = null;
  /**
   * Bound to the main looper, so init results and startListening errors reach listeners on the UI
   * thread. destroy drops any posts still pending.
   */
  private Handler mUiHandler = new Handler(Looper.getMainLooper());
  /**
   * Filled by setParameter and read as the fallback by getStringParam and getBooleanParam.
   * startListening clones it, so per-session renaming never changes it.
   */
  private ParamMap mSdkParams = new ParamMap();

  private CryWakeuperExt(Context paramContext)
    throws SpeechException
  {
    SpeechLog.info("CryWakeuperExt", "constructor | begin");
    this.mCtx = paramContext;
    // A SpeechException here, such as 20012 for an empty work directory, leaves the constructor.
    // createInstance then logs it and returns null.
    Config.init(this.mCtx);
    // Must follow Config.init, which sets ResultsAnalyser only on its first run. This line then
    // replaces it with ResultsAnalyser2.
    BaseResultAnalyser.implClass = ResultsAnalyser2.class;
    this.mCryWakeuper = SpeechFactory.createCryWakeuper(this.mCtx);
    this.mSdkParams.put("engine_type", "local");
    SpeechLog.info("CryWakeuperExt", "constructor | end");
  }

  /**
   * The listener runs later on the main thread, not inside the caller's lock. initEngine has
   * already rejected a null listener.
   */
  private void callbackOnInit(final IInitListener paramIInitListener, final SpeechException paramSpeechException)
  {
    this.mUiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        paramIInitListener.onInit(paramSpeechException);
        SpeechLog.info("CryWakeuperExt", "after callback onInit | sdkSe = " + paramSpeechException);
      }
    });
  }

  /**
   * Returns null for a null context, a null application context or a failed constructor, and the
   * next call tries again. Once built, the same instance is returned whatever context is passed.
   * Double-checked locking on the class keeps it to one construction.
   */
  public static CryWakeuperExt createInstance(Context paramContext)
  {
    if (paramContext == null)
    {
      SpeechLog.error("CryWakeuperExt", "createInstance | ctx = null");
      return null;
    }
    Context localContext = paramContext.getApplicationContext();
    if (localContext == null)
    {
      SpeechLog.error("CryWakeuperExt", "createInstance | appCtx = null");
      return null;
    }
    if (sInstance == null)
    {
      synchronized (CryWakeuperExt.class)
      {
        if (sInstance == null)
        {
          try
          {
            sInstance = new CryWakeuperExt(localContext);
          }
          catch (SpeechException localSpeechException)
          {
            SpeechLog.errorThrowable("CryWakeuperExt", "", localSpeechException);
          }
        }
      }
    }
    return sInstance;
  }

  /**
   * A key in the bundle wins, even if it maps to a default. Otherwise the stored SDK parameters
   * are used, then the given default.
   */
  private boolean getBooleanParam(Bundle paramBundle, String paramString, boolean paramBoolean)
  {
    if ((paramBundle != null) && (paramBundle.containsKey(paramString)))
      paramBoolean = paramBundle.getBoolean(paramString, paramBoolean);
    else
      paramBoolean = this.mSdkParams.getBoolean(paramString, paramBoolean);
    return paramBoolean;
  }

  public static CryWakeuperExt getInstance()
  {
    synchronized (CryWakeuperExt.class)
    {
      CryWakeuperExt localIcwExt = sInstance;
      return localIcwExt;
    }
  }

  /**
   * Same lookup order as getBooleanParam: bundle, then mSdkParams, then the default.
   */
  private String getStringParam(Bundle paramBundle, String paramString1, String paramString2)
  {
    if ((paramBundle != null) && (paramBundle.containsKey(paramString1)))
      paramString2 = paramBundle.getString(paramString1, paramString2);
    else
      paramString2 = this.mSdkParams.getString(paramString1, paramString2);
    return paramString2;
  }

  private void procParams(ParamMap paramParams)
    throws SpeechException
  {
    // Makes sure wake_cm is present in the session copy, falling back to "0" when it was never
    // set.
    String str = paramParams.getString("wake_cm", "0");
    paramParams.remove("wake_cm");
    paramParams.put("wake_cm", str);
    paramParams.aliasKeys(this.KEY_MAP);
  }

  public void cancel()
  {
    SpeechLog.info("CryWakeuperExt", "cancel");
    synchronized (CryWakeuperExt.class)
    {
      if (this == sInstance)
      {
        this.mCryWakeuper.setControllerState(false);
        return;
      }
      SpeechLog.error("CryWakeuperExt", "cancel | already destroyed");
    }
  }

  /**
   * Clearing the handler means no queued init or error callback reaches a listener after destroy.
   * Clearing sInstance turns every method on this object into a no-op and lets createInstance
   * build a new one.
   */
  public void destroy()
  {
    SpeechLog.info("CryWakeuperExt", "destroy | begin");
    synchronized (CryWakeuperExt.class)
    {
      if (this != sInstance)
      {
        SpeechLog.error("CryWakeuperExt", "destroy | already destroyed");
        return;
      }
      this.mUiHandler.removeCallbacksAndMessages(null);
      SpeechFactory.destroyCryWakeuper();
      sInstance = null;
    }
    SpeechLog.info("CryWakeuperExt", "destroy | end");
  }

  public void endListening()
  {
    SpeechLog.info("CryWakeuperExt", "endListening");
    synchronized (CryWakeuperExt.class)
    {
      if (this == sInstance)
      {
        this.mCryWakeuper.stopWakeup();
        return;
      }
      SpeechLog.error("CryWakeuperExt", "endListening | already destroyed");
    }
  }

  /**
   * Only "ivw_version" is known and returns "606". Any other non-empty key returns null.
   */
  public String getParameter(String paramString)
  {
    SpeechLog.info("CryWakeuperExt", "getParameter | key = " + paramString);
    synchronized (CryWakeuperExt.class)
    {
      if (this == sInstance)
      {
        if (TextUtils.isEmpty(paramString))
        {
          SpeechLog.error("CryWakeuperExt", "getParameter | key is empty");
          return null;
        }
        String str = null;
        if ("ivw_version".equals(paramString))
          str = "606";
        SpeechLog.info("CryWakeuperExt", "getParameter | value = " + str);
        return str;
      }
      SpeechLog.error("CryWakeuperExt", "getParameter | already destroyed");
    }
    return null;
  }

  /**
   * Type and paths come from the bundle or from mSdkParams. Paths are split on ";" and each one is
   * opened to read its resource info, and the infos are joined with ";". For example,
   * "a.bin;b.bin" becomes "infoA;infoB". Validation failures reach the listener through
   * callbackOnInit; the engine's own outcome arrives through EngineInitCallback.
   */
  public void initEngine(Bundle paramBundle, IInitListener paramIInitListener)
  {
    SpeechLog.info("CryWakeuperExt", "initEngine | bundleParams = " + paramBundle + ", listener = " + paramIInitListener);
    synchronized (CryWakeuperExt.class)
    {
      if (this != sInstance)
      {
        SpeechLog.error("CryWakeuperExt", "initEngine | already destroyed");
        return;
      }
      if (paramIInitListener == null)
      {
        SpeechLog.error("CryWakeuperExt", "initEngine | listener = null");
        return;
      }
      ParamMap localParams = new ParamMap();
      String str1 = getStringParam(paramBundle, "wake_model_res_type", null);
      String str2 = getStringParam(paramBundle, "wake_model_res_path", null);
      if ((TextUtils.isEmpty(str1)) || (TextUtils.isEmpty(str2)))
      {
        callbackOnInit(paramIInitListener, new SpeechException(20012, "wakeModelResType or wakeModelResPath is empty"));
        return;
      }
      // 258 when the resource type is "path", 257 otherwise
      int i = "path".equals(str1) ? 258 : 257;
      // String.split drops trailing empty parts, so "a.bin;" gives one entry and ";" gives none,
      // which the next check catches. An inner gap such as "a.bin;;b.bin" fails in the loop with
      // 20012.
      String[] arrayOfString = str2.split(";");
      if ((arrayOfString == null) || (arrayOfString.length == 0))
      {
        callbackOnInit(paramIInitListener, new SpeechException(20012, "splitWakeModelResPaths is empty"));
        return;
      }
      StringBuilder localStringBuilder = new StringBuilder();
      for (int j = 0; arrayOfString.length > j; j++)
      {
        String str3 = arrayOfString[j];
        if (TextUtils.isEmpty(str3))
        {
          callbackOnInit(paramIInitListener, new SpeechException(20012, "splitWakeModelResPath is empty"));
          return;
        }
        // The reader is closed as soon as its info is read. Empty info stops initialization with
        // 22002 and no engine init call is made.
        AudioFileReader localAudioFileReader = new AudioFileReader(this.mCtx, i, str3, null);
        String str4 = localAudioFileReader.getResInfo();
        localAudioFileReader.close();
        if (TextUtils.isEmpty(str4))
        {
          callbackOnInit(paramIInitListener, new SpeechException(22002, "splitWakeModelResInfo is empty"));
          return;
        }
        if (localStringBuilder.length() > 0)
          localStringBuilder.append(";");
        localStringBuilder.append(str4);
      }
      String str5 = localStringBuilder.toString();
      // Only the joined resource info goes into the engine's init map. Other stored options reach
      // the engine at startListening.
      localParams.put("wake_model_res_info", str5);
      EngineInitCallback localEngineInitCallback = new EngineInitCallback(paramIInitListener);
      this.mCryWakeuper.init(localParams, localEngineInitCallback);
    }
  }

  /**
   * Returns false when this wrapper has been destroyed.
   */
  public boolean isListening()
  {
    SpeechLog.info("CryWakeuperExt", "isListening");
    synchronized (CryWakeuperExt.class)
    {
      if (this == sInstance)
      {
        return this.mCryWakeuper.isListening();
      }
      SpeechLog.error("CryWakeuperExt", "isListening | already destroyed");
    }
    return false;
  }

  /**
   * Returns 22001 after destroy and 20012 for an empty key. "params" with an empty value clears
   * every stored option, and any other value is parsed as a bulk update. An empty value for
   * another key removes just that key.
   */
  public int setParameter(String paramString1, String paramString2)
  {
    SpeechLog.info("CryWakeuperExt", "setParameter | key = " + paramString1 + ", value = " + paramString2);
    synchronized (CryWakeuperExt.class)
    {
      if (this != sInstance)
      {
        SpeechLog.error("CryWakeuperExt", "setParameter | already destroyed");
        return 22001;
      }
      if (TextUtils.isEmpty(paramString1))
      {
        SpeechLog.error("CryWakeuperExt", "setParameter | key is empty");
        return 20012;
      }
      if (paramString1.equals("params"))
      {
        if (TextUtils.isEmpty(paramString2))
        {
          this.mSdkParams.clear();
          return 0;
        }
        this.mSdkParams.parse(paramString2);
        return 0;
      }
      if (TextUtils.isEmpty(paramString2))
      {
        this.mSdkParams.remove(paramString1);
        return 0;
      }
      // These keys go to the engine at once and are not stored. A value the engine refuses returns
      // 20012. Other keys wait in mSdkParams until the next startListening.
      if (("cae_max_power".equals(paramString1)) || ("ivw_keyword".equals(paramString1)) || ("is_output_wakeup_audio".equals(paramString1)) || ("is_save_wakeup_audio".equals(paramString1)) || ("is_save_wakeup_audio_path".equals(paramString1)) || ("is_ivw_second_verify".equals(paramString1)) || ("is_agc_enable".equals(paramString1)))
      {
        if (!this.mCryWakeuper.setParam(paramString1, paramString2))
          return 20012;
      }
      else
      {
        this.mSdkParams.put(paramString1, paramString2);
      }
      return 0;
    }
  }

  public void startListening(final IIcwListener paramIIcwListener)
  {
    SpeechLog.info("CryWakeuperExt", "startListening | listener = " + paramIIcwListener + ", SDK VERSION_CODE: " + Config.sdkVersionCode);
    synchronized (CryWakeuperExt.class)
    {
      if (this != sInstance)
      {
        SpeechLog.error("CryWakeuperExt", "startListening | already destroyed");
        return;
      }
      if (paramIIcwListener == null)
      {
        SpeechLog.error("CryWakeuperExt", "startListening | listener = null");
        return;
      }
      // Dumps the stored options only when the log level is 3 or lower.
      if (3 >= SpeechLog.getLogLevel())
        SpeechLog.debug("CryWakeuperExt", "params: " + this.mSdkParams.toString());
      ParamMap localParams = this.mSdkParams.clone();
      try
      {
        procParams(localParams);
      }
      catch (final SpeechException localSpeechException)
      {
        SpeechLog.errorThrowable("CryWakeuperExt", "", localSpeechException);
        // The error and then onEnd are posted to the UI thread, and the engine is not started.
        this.mUiHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            paramIIcwListener.onError(localSpeechException);
            paramIIcwListener.onEnd();
          }
        });
        return;
      }
      // Adds appid, key and caller fields. This relies on Config.init, which the constructor
      // already ran.
      Config.fillSdkParams(localParams);
      IcwCallbackAdapter localIcwCallbackAdapter = new IcwCallbackAdapter(paramIIcwListener);
      this.mCryWakeuper.copyParams(localParams);
      this.mCryWakeuper.startListening(localIcwCallbackAdapter);
    }
  }

  /**
   * Returns the engine's result, or 22001 once destroyed. The debug log is written before the lock
   * is taken.
   */
  public int writeAudio(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    if (3 >= SpeechLog.getLogLevel())
      SpeechLog.debug("CryWakeuperExt", "writeAudio | data = " + paramArrayOfByte + ", offset = " + paramInt1 + ", size = " + paramInt2);
    synchronized (CryWakeuperExt.class)
    {
      if (this == sInstance)
      {
        return this.mCryWakeuper.writeAudio(paramArrayOfByte, paramInt1, paramInt2);
      }
      SpeechLog.error("CryWakeuperExt", "writeAudio | already destroyed");
    }
    return 22001;
  }

  /**
   * Turns the engine's init outcome into a SpeechException with the same code and description,
   * with null meaning success, and posts it to the main thread.
   */
  public final class EngineInitCallback
    implements InitCallback
  {
    public final IInitListener listener;

    public EngineInitCallback(IInitListener paramIInitListener)
    {
      this.listener = paramIInitListener;
    }

    @Override
    public void onResult(SpeechException2 paramSpeechException2)
    {
      SpeechException localSpeechException;
      if (paramSpeechException2 == null)
        localSpeechException = null;
      else
        localSpeechException = new SpeechException(paramSpeechException2.getErrorCode(), paramSpeechException2.getDescription());
      CryWakeuperExt.this.callbackOnInit(this.listener, localSpeechException);
    }
  }

  /**
   * Passes engine listening events straight to the IIcwListener on the thread the engine calls
   * from; unlike init results, they are not posted to the main thread. Errors are converted to
   * SpeechException, and null stays null.
   */
  public final class IcwCallbackAdapter
    implements SpeechListener
  {
    public final IIcwListener listener;

    public IcwCallbackAdapter(IIcwListener paramIIcwListener)
    {
      this.listener = paramIIcwListener;
    }

    @Override
    public void onError(SpeechException2 paramSpeechException2)
    {
      SpeechException localSpeechException;
      if (paramSpeechException2 == null)
        localSpeechException = null;
      else
        localSpeechException = new SpeechException(paramSpeechException2.getErrorCode(), paramSpeechException2.getDescription());
      this.listener.onError(localSpeechException);
    }

    @Override
    public void onResult(List<ViaAsrResult> results, boolean paramBoolean) {
      // Only the text of the first result is forwarded, together with the flag.
      String result = results.get(0).text;
      this.listener.onResult(result, paramBoolean);
    }

    @Override
    public void onEnd()
    {
      this.listener.onEnd();
    }

    @Override
    public void onRecordEnd()
    {
      this.listener.onRecordEnd();
    }

    @Override
    public void onRecordStart()
    {
      this.listener.onRecordStart();
    }
  }
}
