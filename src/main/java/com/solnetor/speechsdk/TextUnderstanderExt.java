/*
 * Exposes a single process-wide text understanding front end that sends text to a cloud search
 * through a SpeechRecognizer obtained from SpeechFactory. Options stored with setParameter are
 * cloned for each request, and the input is added as search_text. procParams forces the cloud
 * engine, fills in defaults and renames keys with KEY_MAP, then global settings are applied and
 * search is called. SchListenerAdapter reports back only the final result or its error. As with
 * the synthesizer, every public instance method checks under the class lock that this object is
 * still the current instance.
 */
package com.solnetor.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.base.speech.factory.SpeechFactory;
import com.solnetor.speechsdk.core.ParamMap;
import com.solnetor.speechsdk.core.RecognizeCallback;
import com.solnetor.speechsdk.core.SpeechException2;
import com.solnetor.speechsdk.core.SpeechRecognizer;
import com.solnetor.speechsdk.core.Logger2;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

public class TextUnderstanderExt {
	final static private String TAG = "TextUnderstanderExt";
	/**
	 * Volatile because createInstance reads it outside the lock in its first double-check.
	 */
	static private volatile TextUnderstanderExt sInstance = null;
	
	// SDK parameter keys mapped to engine parameter keys
	final private String[][] KEY_MAP = {
		{"result_type", "rst"},
		{"session_timeout", "timeout"},
		{"cloud_scene", "web_scene"},
	};
	
	private Context mCtx = null;
	private SpeechRecognizer mSpeechRecognizer = null;
	private Handler mUiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Holds options across calls; each request works on a clone.
	 */
	private ParamMap mSdkParams = new ParamMap();

	private TextUnderstanderExt(Context ctx) throws SpeechException {
		Logger2.info(TAG, "constructor | begin");
		
		mCtx = ctx;
		
		Config.init(mCtx);
		
		mSpeechRecognizer = SpeechFactory.createSpeechRecognizer(mCtx);
		
		Logger2.info(TAG, "constructor | end");
	}
	
	/**
	 * Returns null for a null context or application context, or when construction throws; after
	 * that it keeps returning the existing instance.
	 */
	public static TextUnderstanderExt createInstance(Context ctx) {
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
			synchronized (TextUnderstanderExt.class) {
				if (sInstance == null) {
					try {
						sInstance = new TextUnderstanderExt(ctx);
					} catch (SpeechException e) {
						Logger2.error(TAG, "", e);
					}
				}
			}
		}
		
		return sInstance;
	}
	
    public static TextUnderstanderExt getInstance() {
        synchronized (TextUnderstanderExt.class) {
            return sInstance;
        }
    }

	/**
	 * Removes pending UI callbacks, releases the recognizer and clears sInstance, so calls through
	 * the old reference return early.
	 */
	public void destroy() {
		Logger2.info(TAG, "destroy | begin");
		
		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "destroy | already destroyed");
				return;
			}
			
	        mUiHandler.removeCallbacksAndMessages(null);
			SpeechFactory.destroySpeechRecognizer();
			
			sInstance = null;
		}
		
		Logger2.info(TAG, "destroy | end");
	}
	
	/**
	 * bundleParams is only logged; success is always reported as onInit(null), posted to the UI
	 * thread.
	 */
	public void initEngine(Bundle bundleParams, final IInitListener listener) {
		Logger2.info(TAG, "initEngine | bundleParams = " + bundleParams + 
				", listener = " + listener);
		
		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "initEngine | already destroyed");
				return;
			}
			
			if (listener == null) {
				Logger2.error(TAG, "initEngine | listener = null");
				return;
			}
			
			callbackOnInit(listener, null);
		}
	}
	
	/**
	 * Key "params" with a non-empty value goes to parseParams, and with an empty value clears
	 * every option; other keys are set, or removed when the value is empty. Returns 0 on success.
	 */
	public int setParameter(String key, String value) {
		Logger2.info(TAG, "setParameter | key = " + key + ", value = " + value);
		
		synchronized (TextUnderstanderExt.class) {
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
	
	/**
	 * engine_type is overwritten with cloud whatever the caller set. cloud_scene defaults to all,
	 * and xml_tag defaults to biz_result. The rename runs last, so a defaulted cloud_scene also
	 * ends up as web_scene.
	 */
	private void procParams(ParamMap sessionParams) throws SpeechException {
		sessionParams.put("engine_type", "cloud");
		if (!sessionParams
				.contains("cloud_scene")) {
			sessionParams
					.put("cloud_scene", "all");
		}

		sessionParams.putIfAllowed("nlp_version",
				"1.0", false);

		String xmlTag = sessionParams.getString("xml_tag",
				"biz_result");
		sessionParams.remove("xml_tag");
		sessionParams.put("xml_tag", xmlTag);
		
		sessionParams.renameKeys(KEY_MAP);
	}
	
	public void startUnderstanding(final String text, final ISchListener listener) {
		Logger2.info(TAG, "startUnderstanding | listener = " + listener + 
				", SDK VERSION_CODE: " + Config.VERSION_CODE);
		
		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				Logger2.error(TAG, "startListening | already destroyed");
				return;
			}
			
			if (listener == null) {
				Logger2.error(TAG, "startListening | listener = null");
				return;
			}
			
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug(TAG, "SdkParams = " + mSdkParams);
			}
			
			ParamMap sessionParams = mSdkParams.clone();
			// The text travels as a session parameter rather than as a separate argument to
			// search.
			sessionParams.put("search_text", text);
            try {
                // 参数预处理
                procParams(sessionParams);
            } catch (final SpeechException e) {
                Logger2.error(TAG, "", e);
                // The error is posted so that onError, like every other callback here, reaches the
                // listener on the UI thread.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
                return;
            }
            
            if (3 >= Logger2.getLogLevel()) {
				Logger2.debug(TAG, "sessionParams = " + sessionParams);
			}
            
            // Global settings are applied after procParams and before search.
            Config.applyGlobalParams(sessionParams);

            SchListenerAdapter listenerAdapter = new SchListenerAdapter(listener);
			mSpeechRecognizer.search(sessionParams, listenerAdapter);
		}
	}
	
	/**
	 * Only onFinalResult reaches the caller; every other recognizer callback is ignored.
	 */
	public final class SchListenerAdapter implements RecognizeCallback {
		public final ISchListener listener;
		

		public SchListenerAdapter(ISchListener listenerParam) {
			listener = listenerParam;
		}

		@Override
		public void onResult(List<ViaAsrResult> results, boolean isLast) {}

		@Override
		public void onFinalResult(List<ViaAsrResult> results, SpeechException2 error) {
			if (error == null) {
				// On success, only the text of the first result is delivered.
				String result = results.get(0).text;
				listener.onResult(result);
			} else {
				SpeechException se = new SpeechException(
						error.getErrorCode(), error.getDescription());
				listener.onError(se);
			}
		}

		@Override
		public void onPartialResult(List<ViaAsrResult> results, SpeechException2 error) {}

		@Override
		public void onResponse(String response, SpeechException2 error, int status) {}

		@Override
		public void onEnd() {}

		@Override
		public void onError(SpeechException2 error) {}

		@Override
		public void onEvent(int eventType, int param1, int param2, Bundle extras) {}

		@Override
		public void onVolume(int volume) {}

		@Override
		public void onRecordStart() {}

		@Override
		public void onRecordEnd() {}

		@Override
		public void onSpeechStart() {}

		@Override
		public void onSpeechEnd() {}	
	}
	
	/**
	 * Posts onInit to the main looper and logs once the listener has returned.
	 */
	private void callbackOnInit(final IInitListener listener,
			final SpeechException sdkSe) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(sdkSe);
				Logger2.info(TAG, "after callback onInit | sdkSe = " + String.valueOf(sdkSe));
			}
		});
	}
}
