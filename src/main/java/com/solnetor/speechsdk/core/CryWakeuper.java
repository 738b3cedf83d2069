/*
 * Manages a wakeup module that owns an icw engine, loaded at construction, and an optional CAE
 * engine. Each startListening builds a fresh CryWakeuperSession on its own HandlerThread as the
 * base class's worker. Values given to setParam are cached in fields so they are replayed into
 * every new session, while writeAudio and stopSession forward to the current session. setParam,
 * init, startListening, writeAudio, stopSession and destroy synchronize on the inherited lock. The
 * two inner adapters re-post listener callbacks to the main thread. destroy stops the base module,
 * then releases both engines.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public class CryWakeuper extends SpeechModuleBase {
   public SpeechEngine3 icwEngine = null;
   public CaeEngine caeEngine = null;
   /**
    * Cached flag strings, replayed into each new session by startListening; agcEnable also goes to
    * the CAE engine when loadCae acquires it.
    */
   public String secondVerify = "true";
   public String agcEnable = "false";
   public String saveWakeupAudio = "false";
   public String saveWakeupAudioPath = null;
   public String outputWakeupAudio = "false";

   public CryWakeuper(Context context) {
      super(context);
      // The engine path is the parent of the app's files directory plus a trailing slash.
      this.icwEngine = AitalkLoader.obtainIcwEngine(this.context, this.context.getFilesDir().getParent() + "/");
   }

   @Override
   public boolean destroy() {
      synchronized(lock) {
         Logger2.info("CryWakeuper", "destroy");
         boolean ret = false;

         // Retry until the base module reports that it has stopped
         for(int wait = 0; wait < 40; ++wait) {
            ret = super.destroy();
            if (ret) {
               break;
            }

            SystemClock.sleep(40L);
         }

         if (null != this.caeEngine) {
            CaeEngine.releaseInstance();
            this.caeEngine = null;
         }

         AitalkLoader.releaseIcwEngine();
         this.icwEngine = null;
         return ret;
      }
   }

   @Override
   public boolean setParam(String key, String val) {
      synchronized(lock) {
         // cae_max_power needs a live session and is not cached, so it does not carry over to the
         // next startListening.
         if ("cae_max_power".equals(key)) {
            if (null == this.worker) {
               Logger2.error("CryWakeuper", "setParameter | mSession: null");
               return false;
            } else {
               int ret = ((CryWakeuperSession)this.worker).setParameter(key, val);
               if (ret != 0) {
                  Logger2.error("CryWakeuper", "setParameter | mSession setParam fail, errorCode: " + ret);
                  return false;
               } else {
                  return true;
               }
            }
         } else if ("ivw_keyword".equals(key)) {
            if (null != this.caeEngine) {
               // Only the value ivw_keyword_xvxv maps to 1; any other value sends 0. The key is
               // not cached.
               String xvxv = val.equals("ivw_keyword_xvxv") ? "1" : "0";
               this.caeEngine.setParam("ivw_keyword", xvxv);
               return true;
            } else {
               return false;
            }
         } else if ("is_agc_enable".equals(key)) {
            // Stored before the engine check, so a false return still keeps the value for loadCae
            // and the next session.
            this.agcEnable = val;
            if (null != this.caeEngine) {
               this.caeEngine.setParam("is_agc_enable", val);
               return true;
            } else {
               return false;
            }
         } else if ("is_ivw_second_verify".equals(key)) {
            this.secondVerify = val;
            if (null != this.icwEngine) {
               this.icwEngine.setParam("is_ivw_second_verify", val);
               return true;
            } else {
               return false;
            }
         } else if ("is_output_wakeup_audio".equals(key)) {
            this.outputWakeupAudio = val;
            if (null != this.icwEngine) {
               this.icwEngine.setParam("is_output_wakeup_audio", val);
               return true;
            } else {
               return false;
            }
         } else if ("is_save_wakeup_audio".equals(key)) {
            this.saveWakeupAudio = val;
            if (null != this.icwEngine) {
               this.icwEngine.setParam("is_save_wakeup_audio", val);
               return true;
            } else {
               return false;
            }
         } else if ("is_save_wakeup_audio_path".equals(key)) {
            this.saveWakeupAudioPath = val;
            if (null != this.icwEngine) {
               this.icwEngine.setParam("is_save_wakeup_audio_path", val);
               return true;
            } else {
               return false;
            }
         } else {
            // Unrecognised keys go to the base module.
            return super.setParam(key, val);
         }
      }
   }

   public final void loadCae() {
      // Acquired at most once, and only when config enables is_use_cae (default false); the cached
      // AGC flag is applied at once.
      if (null == this.caeEngine && this.config.getBoolean("is_use_cae", false)) {
         this.caeEngine = CaeEngine.acquireInstance();
         if (null != this.caeEngine) {
            this.caeEngine.setParam("is_agc_enable", this.agcEnable);
         }
      }

   }

   public void stopSession() {
      synchronized(lock) {
         if (null != this.worker) {
            ((CryWakeuperSession)this.worker).endListening();
         }

      }
   }

   public void init(ParamMap params, ResultListener2 listener) {
      // At log level 3 or below the params and listener are logged in full.
      if (Logger2.getLogLevel() <= 3) {
         Logger2.debug("CryWakeuper", "init | params: " + params + ", listener: " + listener);
      } else {
         Logger2.info("CryWakeuper", "init");
      }

      synchronized(lock) {
         // With a null listener nothing is reported back.
         if (null == listener) {
            Logger2.error("CryWakeuper", "listener: null");
         } else {
            // Results pass through the adapter so the caller's listener runs on the main thread; a
            // missing icw engine is reported as 21003.
            InitListenerAdapter adapter = new InitListenerAdapter(listener);
            if (null == this.icwEngine) {
               adapter.onResult(new SpeechException2(21003, "mIcwEngine: null"));
            } else {
               this.icwEngine.init(params, adapter);
            }

         }
      }
   }

   /**
    * Returns true while the worker is not stopped.
    */
   public boolean isListening() {
      return !this.isWorkerStopped();
   }

   public void startListening(AsrListener listener) {
      synchronized(lock) {
         if (null == listener) {
            Logger2.error("CryWakeuper", "startListening | listener = null");
         } else {
            // An unfinished previous session is stopped before a new one replaces it.
            if (null != this.worker && !this.worker.isFinished()) {
               this.worker.stop(false);
            }

            WakeupListenerAdapter adapter = new WakeupListenerAdapter(listener);
            HandlerThread thread = this.createHandlerThread(CryWakeuperSession.class.getSimpleName());
            if (null == thread) {
               // Thread creation failure is reported as 10101 followed by onEnd, so the listener
               // still sees an end.
               adapter.onResult(new SpeechException2(10101, "create session thread failed"));
               adapter.onEnd();
            } else {
               this.worker = new CryWakeuperSession(this.context, this.config, thread);
               ((CryWakeuperSession)this.worker).setIcwEngine(this.icwEngine);
               // loadCae runs before the CAE engine is handed over, so the session gets null when
               // CAE is disabled.
               this.loadCae();
               ((CryWakeuperSession)this.worker).setCaeEngine(this.caeEngine);
               ((CryWakeuperSession)this.worker).setParameter("is_ivw_second_verify", this.secondVerify);
               ((CryWakeuperSession)this.worker).setParameter("is_output_wakeup_audio", this.outputWakeupAudio);
               ((CryWakeuperSession)this.worker).setParameter("is_save_wakeup_audio", this.saveWakeupAudio);
               // The path is replayed only once set, while the flag strings always have defaults.
               if (null != this.saveWakeupAudioPath) {
                  ((CryWakeuperSession)this.worker).setParameter("is_save_wakeup_audio_path", this.saveWakeupAudioPath);
               }

               ((CryWakeuperSession)this.worker).startListening(adapter);
            }
         }
      }
   }

   public int writeAudio(byte[] audioBuffer1, int offset, int length) {
      synchronized(lock) {
         int result;
         if (null == this.worker) {
            Logger2.warn("CryWakeuper", "writeAudio | no active session");
            // 21004 means no session has been started; otherwise the session's own code is
            // returned.
            result = 21004;
         } else {
            result = ((CryWakeuperSession)this.worker).writeAudio(audioBuffer1, offset, length);
         }

         return result;
      }
   }

   /**
    * Re-posts every callback to a main-looper Handler, so the wrapped listener runs on the main
    * thread in the order the session reported.
    */
   public final class WakeupListenerAdapter implements AsrListener {
      public AsrListener listener;
      public Handler handler = new Handler(Looper.getMainLooper());

      public WakeupListenerAdapter(AsrListener _listener) {
         this.listener = _listener;
      }

      @Override
      public void onResult(final SpeechException2 se) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WakeupListenerAdapter.this.listener.onResult(se);
            }
         });
      }

      @Override
      public void onResults(final List<ViaAsrResult> nnsResults, final boolean isLast) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WakeupListenerAdapter.this.listener.onResults(nnsResults, isLast);
            }
         });
      }

      @Override
      public void onEnd() {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WakeupListenerAdapter.this.listener.onEnd();
            }
         });
      }

      @Override
      public void onRecordEnd() {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WakeupListenerAdapter.this.listener.onRecordEnd();
            }
         });
      }

      @Override
      public void onRecordStart() {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               WakeupListenerAdapter.this.listener.onRecordStart();
            }
         });
      }
   }

   /**
    * Posts the init result to the main thread; the log line runs after the listener returns.
    */
   public final class InitListenerAdapter implements ResultCallback2 {
      public final ResultListener2 listener;
      public final Handler handler = new Handler(Looper.getMainLooper());

      public InitListenerAdapter(ResultListener2 _listener) {
         this.listener = _listener;
      }

      @Override
      public void onResult(final SpeechException2 se) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               InitListenerAdapter.this.listener.onResult(se);
               Logger2.info("CryWakeuper", "after callback onInit | se = " + String.valueOf(se));
            }
         });
      }
   }
}
