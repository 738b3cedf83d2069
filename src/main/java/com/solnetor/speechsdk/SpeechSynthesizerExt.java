/*
 * Exposes a single process-wide text-to-speech front end over a synthesizer engine obtained from
 * SpeechFactory. Callers store options with setParameter; startSpeaking copies them, renames the
 * keys to engine names with KEY_MAP, and for the local engine swaps the role name for a voice code
 * and merged resource info from VoiceCatalog. It then applies global settings and speaks, with the
 * listener wrapped in TtsListenerAdapter. Every public instance method first checks, under the
 * class lock, that this object is still the current instance. After destroy, calls on an old
 * reference log an error and return early.
 */
package com.solnetor.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.SpeechException2;
import com.solnetor.speechsdk.core.SpeechListener;
import com.solnetor.speechsdk.core.SynthesizerEngine;
import com.solnetor.speechsdk.core.VoiceCatalog;
import com.solnetor.speechsdk.core.Logger2;

public class SpeechSynthesizerExt {
	final static private String TAG = "SpeechSynthesizerExt";
	/**
	 * Volatile because createInstance reads it outside the lock in its first double-check.
	 */
	static private volatile SpeechSynthesizerExt sInstance = null;
	
	// SDK parameter keys mapped to engine parameter keys
	final private String[][] KEY_MAP = {
		{"is_request_audio_focus", "request_audio_focus"},
		{"focus_duration_hint", "focus_duration_hint"},
		{"sample_rate", "ext_recorder_samplerate"},
		{"engine_type", "tts_engine_type"},
		{"session_timeout", "timeout"},
		{"is_log_audio", "is_log_audio"}, 
		{"audio_log_path", "audio_log_path"}, 
		{"audio_log_max_count", "audio_log_max_count"}, 
		{"role_name", "role"}, 
		{"tts_local_language", "tts_local_language"}, 
		{"effect", "effect"}, 
		{"speed", "speed"},
		{"pitch", "pitch"},
		{"volume", "volume"},
		{"stream_type", "stream"},
		{"is_play_sound", "is_play_sound"},
		{"tts_play_timeout", "tts_play_timeout"},
		{"is_tts_output_audio_data", "is_tts_output_audio_data"},
	};
	
	private Context mCtx = null;
	private SynthesizerEngine mSpeechSynthesizer = null;
	/**
	 * Bound to the main looper, so every posted callback runs on the UI thread; destroy drops
	 * callbacks that have not run yet.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds options across calls; each startSpeaking works on a clone, so renames and removals
	 * made for one session never change the stored values.
	 */
	private ParamMap mSdkParams = new ParamMap();
	
	/**
	 * Config.init runs before the engine is created; engine_type defaults to local, so sessions
	 * use the VoiceCatalog path unless the caller changes it.
	 */
	private SpeechSynthesizerExt(Context ctx) throws SpeechException {
		Logger2.info(TAG, "constructor | begin");
		
		mCtx = ctx;
		
		Config.init(mCtx);
		
		mSpeechSynthesizer = SpeechFactory.createSpeechSynthesizer(mCtx);
		
		mSdkParams.put("engine_type", "local");
		
		Logger2.info(TAG, "constructor | end");
	}
	
	/**
	 * Returns null when ctx or its application context is null, or when the constructor throws;
	 * once created, later calls return the same instance and ignore the context passed in.
	 */
	public static SpeechSynthesizerExt createInstance(Context ctx) {
		if (ctx == null) {
			Logger2.error(TAG, "createInstance | ctx = null");
			return null;
		}
		
		ctx = ctx.getApplicationContext();
		if (ctx == null) {
			Logger2.error(TAG, "createInstance | appCtx = null");
			return null;
		}
		
		if (sInstance == null) {
			synchronized (SpeechSynthesizerExt.class) {
				if (sInstance == null) {
					try {
						sInstance = new SpeechSynthesizerExt(ctx);
					} catch (SpeechException e) {
						Logger2.error(TAG, "", e);
					}
				}
			}
		}
		
		return sInstance;
	}
	
    public static SpeechSynthesizerExt getInstance() {
        synchronized (SpeechSynthesizerExt.class) {
            return sInstance;
        }
    }
	
	/**
	 * Releases the engine through the factory and clears sInstance, so a later createInstance
	 * builds a fresh object.
	 */
	public void destroy() {
		Logger2.info(TAG, "destroy | begin");
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "destroy | already destroyed");
				return;
			}
			
	        mUiHandler.removeCallbacksAndMessages(null);
			SpeechFactory.destroySpeechSynthesizer();
			
			sInstance = null;
		}
		
		Logger2.info(TAG, "destroy | end");
	}
	
	/**
	 * bundleParams is only logged; onInit(null) is posted, so the listener always runs after this
	 * method returns.
	 */
	public void initEngine(Bundle bundleParams, final IInitListener listener) {
		Logger2.info(TAG, "initEngine | bundleParams = " + bundleParams + 
				", listener = " + listener);
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "initEngine | already destroyed");
				return;
			}
			
			if (listener == null) {
				Logger2.error(TAG, "initEngine | listener = null");
				return;
			}
			
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(null);
					Logger2.info(TAG, "after callback onInit");
				}
			});
		}
	}
	
	/**
	 * Reports false once this object is no longer the current instance.
	 */
	public boolean isSpeaking() {
		Logger2.info(TAG, "isSpeaking");
		
        synchronized (SpeechSynthesizerExt.class) {
        	if (this != sInstance) {
				Logger2.error(TAG, "isSpeaking | already destroyed");
        		return false;
        	}
        	
        	return mSpeechSynthesizer.isSpeaking();
        }
	}
	
	public void pauseSpeaking() {
		Logger2.info(TAG, "pauseSpeaking");
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "pauseSpeaking | already destroyed");
				return;
			}
			
			mSpeechSynthesizer.pause();
		}
	}
	
	public void resumeSpeaking() {
		Logger2.info(TAG, "resumeSpeaking");
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "resumeSpeaking | already destroyed");
				return;
			}
			
			mSpeechSynthesizer.resume();
		}
	}
	
	/**
	 * Key "params" hands the whole value to parseParams, and an empty value clears every stored
	 * option, including the default engine_type. Any other key with an empty value is removed.
	 * Returns 0 on success and a non-zero code otherwise; for example, setParameter("role_name",
	 * "x") stores role_name=x, which reaches the engine as role.
	 */
	public int setParameter(String key, String value) {
		Logger2.info(TAG, "setParameter | key = " + key + ", value = " + value);
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "setParameter | already destroyed");
				return 22001;
			}
			if (TextUtils.isEmpty(key)) {
				Logger2.error(TAG, "setParameter | key is empty");
				return 20012;
			}
			
			if (key.equals("params")) {
				if (TextUtils.isEmpty(value)) {
					mSdkParams.clear();
				} else {
					mSdkParams.parseParams(value);
				}
				
			} else {
				if (TextUtils.isEmpty(value)) {
					mSdkParams.remove(key);
				} else {
					mSdkParams.put(key, value);
				}
			}
			
			return 0;
		}
	}
	
	public void startSpeaking(final String text, final ITtsListener listener) {
		Logger2.info(TAG, "startSpeaking | listener = " + listener + 
				", SDK VERSION_CODE: " + Config.VERSION_CODE);
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "startSpeaking | already destroyed");
				return;
			}
			
			if (listener == null) {
				Logger2.error(TAG, "startSpeaking | listener = null");
				return;
			}
			
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug(TAG, "params: " + mSdkParams.toString());
			}
			
			// Cloned so the per-session edits below do not leak into mSdkParams.
			ParamMap sessionParams = mSdkParams.clone();
			
			// From here on, lookups use engine-side names such as role and tts_engine_type.
			sessionParams.renameKeys(KEY_MAP);
			
			// 判断离线合成请求的合法性
			String roleName = null;
			String fullResInfo = null;
			String code = null;
			
			{
				// Both keys are taken out so they are not passed to the engine; they are used only
				// to build the merged resource info.
				String resType = sessionParams.remove("tts_model_res_type");
				String resDirPath = sessionParams.remove("tts_model_res_dir_path");
				
				roleName = sessionParams.getValue("role");
				String engineType = sessionParams.getValue("tts_engine_type");
				// Only the local engine needs a resolved voice; any other engine type skips
				// straight to applying global settings.
				if ("local".equals(engineType)) {
					if (TextUtils.isEmpty(roleName)) {
						Logger2.error(TAG, "roleName is empty");
					} else {
						VoiceCatalog.VoiceInfo voiceInfo = VoiceCatalog.voices.get(roleName);
						if (voiceInfo == null) {
							Logger2.error(TAG, "can't find roleName = " + roleName);
						} else {
							String resName = voiceInfo.speaker;
							code = voiceInfo.code;
							fullResInfo = VoiceCatalog.mergeAudioFiles(mCtx, resType, 
									resDirPath, resName);
							if (fullResInfo == null) {
								Logger2.error(TAG, "get fullResInfo failed, resName = " + resName);
								// Clearing code lets the single check below cover three cases: an
								// empty role, an unknown role and a failed merge.
								code = null;
							}
						}
					}
					
	                // On failure the engine is never called; the listener gets onCompleted with
	                // error 24001 and then onEnd, both on the UI thread.
	                if (TextUtils.isEmpty(code)) {
	                	mUiHandler.post(new Runnable() {
	                        @Override
	                        public void run() {
	                        	SpeechException se = new SpeechException(24001, "tts res param or role is invalid.");
	                            listener.onCompleted(se);
	                            listener.onEnd();
	                        }
	                    });
	                	return;
	                }
	                
	                sessionParams.put("tts_res_info", fullResInfo);
	                // The catalog code replaces the caller's role name, so the engine receives the
	                // code rather than the name.
	                sessionParams.put("role", code);
				}
			}
			
			// Global settings are applied after the session values are built, and setParams is
			// called before speak.
			Config.applyGlobalParams(sessionParams);
			mSpeechSynthesizer.setParams(sessionParams);
			
			TtsListenerAdapter listenerAdapter = new TtsListenerAdapter(listener);
			mSpeechSynthesizer.speak(text, listenerAdapter);
		}
	}
	
	/**
	 * Forwards engine callbacks one-to-one, except onResult, which maps an engine error to
	 * SpeechException and passes null through as success to onCompleted.
	 */
	public final class TtsListenerAdapter implements SpeechListener {
		public final ITtsListener listener;
		
		public TtsListenerAdapter(ITtsListener listenerParam) {
			listener = listenerParam;
		}

		@Override
		public void onEvent(int eventType, int param1, int param2, Bundle extras) {
			listener.onEvent(eventType, param1, param2, extras);
		}

		@Override
		public void onResult(SpeechException2 error) {
			SpeechException sdkSe = (error == null ? null : new SpeechException(
					error.getErrorCode(), error.getDescription()));
			listener.onCompleted(sdkSe);
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			listener.onBufferProgress(percent, beginPos, endPos, info);
		}

		@Override
		public void onSpeakBegin() {
			listener.onSpeakBegin();
		}

		@Override
		public void onSpeakPaused() {
			listener.onSpeakPaused();
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			listener.onSpeakProgress(percent, beginPos, endPos);
		}

		@Override
		public void onSpeakResumed() {
			listener.onSpeakResumed();
		}

		@Override
		public void onEnd() {
			listener.onEnd();
		}
	}
	
	public void stopSpeaking() {
		Logger2.info(TAG, "stopSpeaking");
		
		synchronized (SpeechSynthesizerExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "stopSpeaking | already destroyed");
				return;
			}
			
			// Stops playback by passing false to the engine's stop.
			mSpeechSynthesizer.stop(false);
		}
	}
}
