/*
 * Drives a native speech engine obtained from AisoundFactory. start() validates its input, pushes
 * resource info and, when needed, reinitialises the engine through init(). It then hands the
 * engine the parameters and the text. The engine calls back into onAudioTimestamp to pull resource
 * blocks, and into onAudioData and onError to reach the ResultListener. Native calls are
 * serialised on lock, and resource reads and closing share the AisoundResource class monitor.
 * setConfig must come before start, because start's resource-info step goes through config.
 */
package com.solnetor.speechsdk.core;

import android.os.SystemClock;

public class AisoundEngine implements AudioListener, SpeechEngine {
   public AudioSource nativeLib = null;
   public ResultListener callback = null;
   public TtsConfig config = null;
   public boolean initialized = false;
   /**
    * False only while start() runs; isRunning() returns it and destroy(true) polls it.
    */
   public boolean ready = true;
   public Object lock = new Object();
   /**
    * Volatile because start() reads it outside lock before rechecking it under lock; once
    * destroy(true) sets it, every later start or init returns 24007.
    */
   public volatile boolean destroyed = false;

   public AisoundEngine() {
      // Registering this object as listener routes native callbacks to onError, onAudioTimestamp
      // and onAudioData.
      this.nativeLib = AisoundFactory.createAisound("aisound_6.0");
      this.nativeLib.setListener(this);
   }

   @Override
   public void onError(int errorCode, String errorInfo) {
      if (this.callback != null) {
         this.callback.onError(errorCode, errorInfo);
      }

   }

   @Override
   public void onStatus(int tag, int nEvent) {
   }

   @Override
   public int getStatus() {
      if (this.nativeLib.isRecording()) {
         // While start() is running (ready false) this reports nativeLib.getVolume(); otherwise it
         // reports 0.
         return this.ready ? 0 : this.nativeLib.getVolume();
      } else {
         Logger2.error("AisoundEng", "stop | jni not loaded");
         return 21002;
      }
   }

   @Override
   public boolean isRunning() {
      return this.ready;
   }

   @Override
   public boolean isReady() {
      return this.nativeLib.isRecording();
   }

   @Override
   public int setParam(String key, String val) {
      if (this.nativeLib.isRecording()) {
         // Only log_lvl reaches the native object; every other key goes to config.setOption, so
         // its code (0 or 1 for tts_res_info, as start expects) comes from config.
         return "log_lvl".equals(key) ? this.nativeLib.setParam(key, val) : this.config.setOption(key, val);
      } else {
         Logger2.error("AisoundEng", "setParameter | jni not loaded");
         return 21002;
      }
   }

   @Override
   public boolean onAudioTimestamp(long timeStamp, int tag, int split, int sampleType) {
      boolean result = false;
      // Holding the AisoundResource class monitor keeps this read from overlapping destroy(true),
      // which closes the same resource under that monitor.
      synchronized(AisoundResource.class) {
         AisoundResource res = this.config.getEngine();
         if (res != null) {
            try {
               byte[] buf = res.readBlock(sampleType, tag, split);
               if (buf != null) {
                  this.nativeLib.writeAudio(timeStamp, buf, buf.length);
                  // True only when a block was read and written; a null block, a missing resource
                  // or any Throwable yields false.
                  result = true;
               } else {
                  Logger2.error("AisoundEng", "read buf null");
               }
            } catch (Throwable e) {
               Logger2.error("AisoundEng", "read error", e);
            }
         } else {
            Logger2.error("AisoundEng", "read error, res is null");
         }

         return result;
      }
   }

   @Override
   public void onAudioData(int index, byte[] data, int len) {
      if (this.callback != null) {
         this.callback.onData(data, len);
      }

   }

   @Override
   public int start(String texts, TtsParams params, ResultListener listener) {
      int initCode = 0;
      int errorCode = 0;
      // Cleared for the whole call and restored in finally, including the early 24007 return
      // inside the lock, so destroy(true) never waits on a finished call.
      this.ready = false;
      try {
      // Checks run in this order, so a destroyed engine given null params returns 24007, not
      // 24000.
      if (this.destroyed) {
         Logger2.error("AisoundEng", "speak | mIsDestroyed");
         errorCode = 24007;
      } else if (null == params) {
         Logger2.error("AisoundEng", "speak | params: null");
         errorCode = 24000;
      } else if (!this.nativeLib.isRecording()) {
         Logger2.error("AisoundEng", "speak | jni not loaded");
         errorCode = 21002;
      } else {
         errorCode = this.setParam("tts_res_info", params.getResInfo());
         // Any result other than 0 or 1 is returned unchanged; with 1 and an initialized engine
         // init() is skipped, with 0 it runs even when already initialized.
         if (errorCode == 0 || 1 == errorCode) {
            // A result of 0 means the resource changed and the engine has to be recreated
            boolean refreshParams = errorCode == 0;
            if (!this.initialized || refreshParams) {
               SystemClock.elapsedRealtime();
               initCode = this.init();
               SystemClock.elapsedRealtime();
            }

            if (initCode == 0) {
               // Set before the native start so callbacks from this run reach this listener.
               this.callback = listener;
               synchronized(this.lock) {
                  // Rechecked under lock because destroy(true) may have set the flag while init()
                  // ran.
                  if (this.destroyed) {
                     Logger2.error("AisoundEng", "speak | mIsDestroyed");
                     return 24007;
                  }
                  errorCode = this.nativeLib.start(params);
                  if (errorCode == 0) {
                     // Text is passed only after the native start returns 0, and its code becomes
                     // the result.
                     errorCode = this.nativeLib.setOption(texts);
                  }
               }
            } else {
               errorCode = initCode;
            }
         }
      }

      } finally {
         this.ready = true;
      }
      return errorCode;
   }

   public void destroy(boolean isCloseRes) {
      Logger2.info("AisoundEng", "destroy | isCloseRes: " + isCloseRes);
      if (isCloseRes) {
         // Waits in 50 ms steps until no start() is in progress; init() calls destroy(false),
         // which skips this wait, because it runs inside start() while ready is false.
         while(!this.isRunning()) {
            SystemClock.sleep(50L);
         }

         Logger2.info("AisoundEng", "destroy | after sleep");
      }

      synchronized(this.lock) {
         Logger2.info("AisoundEng", "destroy | enter lock");
         if (isCloseRes) {
            this.destroyed = true;
         }

         if (this.nativeLib.isRecording()) {
            if (this.initialized) {
               // Done only when initialized, and the flag is cleared so a second destroy skips it.
               this.nativeLib.getStatus();
               this.initialized = false;
            }

            if (isCloseRes) {
               // Closing under the AisoundResource class monitor keeps it from racing reads in
               // onAudioTimestamp.
               synchronized(AisoundResource.class) {
                  FoResource res = this.config.getEngine();
                  if (res != null) {
                     res.close();
                  }
               }

               this.nativeLib.setListener(null);
               // With callback cleared, onError and onAudioData drop later reports.
               this.callback = null;
            }

            return;
         }

         Logger2.error("AisoundEng", "destroy | jni not loaded");
      }
   }

   public final int init() {
      if (!this.nativeLib.isRecording()) {
         Logger2.error("AisoundEng", "init | jni not loaded");
         return 21002;
      } else {
         if (this.initialized) {
            // Reinitialising first tears the current engine down but keeps the resource open.
            this.destroy(false);
         }

         synchronized(this.lock) {
            if (this.destroyed) {
               Logger2.error("AisoundEng", "init | mIsDestroyed");
               return 24007;
            } else if (this.config == null) {
               Logger2.error("AisoundEng", "init | mConfig is null");
               return 24007;
            } else {
               // The result of this parameter call is ignored.
               this.setParam("is_switch_res", "true");
               FoResource res = this.config.getEngine();
               if (res == null) {
                  Logger2.error("AisoundEng", "init | res is null");
                  return 24005;
               } else {
                  // initialized follows this call's result, and a nonzero code becomes start()'s
                  // error.
                  int errorCode = this.nativeLib.stop();
                  Logger2.info("AisoundEng", "init | create errorCode: " + errorCode);
                  if (errorCode != 0) {
                     this.initialized = false;
                  } else {
                     this.initialized = true;
                  }

                  return errorCode;
               }
            }
         }
      }
   }

   public void setConfig(TtsConfig config) {
      this.config = config;
      if (!this.nativeLib.isReady()) {
         Logger2.error("AisoundEng", "lib load failed");
      } else {
         // The config is stored even when the library check fails.
         Logger2.info("AisoundEng", "lib loaded, version = " + this.nativeLib.getSessionId());
      }
   }
}
