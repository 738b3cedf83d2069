/*
 * Wraps one cloud text-understanding session per call around a recognizer obtained from
 * SpeechFactory, sending the text as a web-search request and relaying the final result or error
 * to an ISchListener. Parameters pile up in mSdkParams through setParameter and are copied into
 * each session in startUnderstanding. Every public instance method locks on the class and first
 * checks that the object is still sInstance, so createInstance must come first and everything
 * after destroy is refused.
 */
package com.solnetor.hpr.speechsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnetor.hpr.base.speech.factory.SpeechFactory;
import com.solnetor.hpr.speechsdk.recognition.IAiuiParams;
import com.solnetor.hpr.speechsdk.recognition.ParamMap;
import com.solnetor.hpr.speechsdk.recognition.SpeechResultListener;
import com.solnetor.hpr.speechsdk.recognition.SpeechException2;
import com.solnetor.hpr.speechsdk.recognition.SpeechLog;
import com.solnetor.yd.speech.ViaAsrResult;

import java.util.List;

/**
 * 语义理解控制入口。
 */
public class TextUnderstanderExt {
	private final static String TAG = "TextUnderstanderExt";

	/**
	 * Key pairs handed to aliasKeys as the last step of procParams, after the defaults for those
	 * keys are in place.
	 */
	private final String[][] KEY_MAP = {
		{"result_type", "rst"},
		{"session_timeout", "timeout"},
		{"cloud_scene", "web_scene"},
	};

	private Context mCtx = null;
	private IAiuiParams mSpeechRecognizer = null;
	/**
	 * Bound to the main looper, so onInit and early onError callbacks always run on the UI thread;
	 * destroy clears whatever is still queued here.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	private volatile static TextUnderstanderExt sInstance;

	/**
	 * Parameters kept across sessions; startUnderstanding only reads a clone of it.
	 */
	private ParamMap mSdkParams = new ParamMap();

	/**
	 * Posts rather than calls, so the listener runs after initEngine has returned and released the
	 * class lock.
	 */
	private void callbackOnInit(final IInitListener listener, final SpeechException sdkSe) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(sdkSe);
				SpeechLog.info(TAG, "after callback onInit | sdkSe = " + sdkSe);
			}
		});
	}

	private TextUnderstanderExt(Context ctx) throws SpeechException {
		SpeechLog.info(TAG, "constructor | begin");

		mCtx = ctx;
		Config.init(ctx);
		mSpeechRecognizer = SpeechFactory.createSpeechRecognizer(mCtx);

		SpeechLog.info(TAG, "constructor | end");
	}

	/**
	 * 创建语义理解控制实例。
	 * 
	 * @param ctx android context
	 * @return 实例；创建失败时为null。
	 */
	public static TextUnderstanderExt createInstance(Context ctx) {
		if (ctx == null) {
			SpeechLog.error(TAG, "createInstance | ctx = null");
			return null;
		}

		// The application context is kept so the singleton does not hold an activity.
		final Context appCtx = ctx.getApplicationContext();
		if (appCtx == null) {
			SpeechLog.error(TAG, "createInstance | appCtx = null");
			return null;
		}

		// Double-checked locking; the volatile field makes the unsynchronized first read see a
		// fully built object. If the constructor throws, sInstance stays null, the method returns
		// null, and a later call tries again.
		if (sInstance == null) {
			synchronized (TextUnderstanderExt.class) {
				if (sInstance == null) {
					try {
						sInstance = new TextUnderstanderExt(appCtx);
					} catch (SpeechException e) {
						SpeechLog.errorThrowable(TAG, "", e);
					}
				}
			}
		}

		return sInstance;
	}

	/**
	 * 获取实例对象。
	 * 
	 * @return 之前已经成功创建的实例。如果没有成功创建过实例，则为null。
	 */
	public static TextUnderstanderExt getInstance() {
		synchronized (TextUnderstanderExt.class) {
			return sInstance;
		}
	}

	/**
	 * Fills in per-session defaults on the cloned map, e.g. no cloud_scene set gives
	 * cloud_scene=all, and no xml_tag gives xml_tag=biz_result.
	 */
	private void procParams(ParamMap params) throws SpeechException {
		// 设置固有参数
		params.put("engine_type", "cloud");

		// 未指定语义场景时使用默认场景
		if (!params.contains("cloud_scene")) {
			params.put("cloud_scene", "all");
		}

		params.putValue("nlp_version", "1.0", false);

		// 重新放入 xml_tag（默认 biz_result）
		String xmlTag = params.getString("xml_tag", "biz_result");
		// The value is read with its default before removal, so after these two lines xml_tag is
		// always present.
		params.remove("xml_tag");
		params.put("xml_tag", xmlTag);

		params.aliasKeys(KEY_MAP);
	}

	/**
	 * 释放语义理解控制实例
	 * 
	 */
	public void destroy() {
		SpeechLog.info(TAG, "destroy | begin");

		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				SpeechLog.error(TAG, "destroy | already destroyed");
				return;
			}

			// Drops pending onInit or onError posts so no callback arrives after the instance is
			// gone.
			mUiHandler.removeCallbacksAndMessages(null);
			SpeechFactory.destroySpeechRecognizer();
			sInstance = null;
		}

		SpeechLog.info(TAG, "destroy | end");
	}

	/**
	 * 初始化语义理解
	 * 
	 * @param bundleParams 初始化参数。
	 * @param listener 初始化监听器。
	 */
	public void initEngine(final Bundle bundleParams, IInitListener listener) {
		SpeechLog.info(TAG, "initEngine | bundleParams = " + bundleParams + ", listener = " + listener);

		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				SpeechLog.error(TAG, "initEngine | already destroyed");
				return;
			}

			if (listener == null) {
				SpeechLog.error(TAG, "initEngine | listener = null");
				return;
			}

			// bundleParams is only logged; init always reports success with a null exception.
			callbackOnInit(listener, null);
		}
	}

	/**
	 * 设置语义理解参数。key 为 "params" 时整体解析 value；value 为空时删除对应参数。
	 * 
	 * @param key 参数名
	 * @param value 参数值
	 * @return 0 表示成功，否则为错误码
	 */
	public int setParameter(String key, String value) {
		SpeechLog.info(TAG, "setParameter | key = " + key + ", value = " + value);

		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				SpeechLog.error(TAG, "setParameter | already destroyed");
				return 22001;
			}

			if (TextUtils.isEmpty(key)) {
				SpeechLog.error(TAG, "setParameter | key is empty");
				return 20012;
			}

			// Examples: ("params", "") or ("params", null) empties the whole map, ("cloud_scene",
			// "") removes only that key, and ("cloud_scene", "x") sets it; each returns 0.
			if (key.equals("params")) {
				if (TextUtils.isEmpty(value)) {
					mSdkParams.clear();
				} else {
					mSdkParams.parse(value);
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
	 * 使用当前参数对输入文本进行语义理解
	 * 
	 * @param text 待语义理解的文本
	 * @param listener 结果回调
	 */
	public void startUnderstanding(String text, ISchListener listener) {
		SpeechLog.info(TAG, "startUnderstanding | listener = " + listener + ", SDK VERSION_CODE: " + Config.sdkVersionCode);

		synchronized (TextUnderstanderExt.class) {
			if (this != sInstance) {
				SpeechLog.error(TAG, "startListening | already destroyed");
				return;
			}

			if (listener == null) {
				SpeechLog.error(TAG, "startListening | listener = null");
				return;
			}

			// Checks the log level first so the map is not turned into a string when debug output
			// is off.
			if (3 >= SpeechLog.getLogLevel()) {
				SpeechLog.debug(TAG, "SdkParams = " + mSdkParams);
			}

			// Working on a copy keeps search_text, engine_type and the other session values out of
			// the stored parameters.
			ParamMap sessionParams = mSdkParams.clone();

			sessionParams.put("search_text", text);

			SpeechException sdkSe = null;
			try {
				procParams(sessionParams);
			} catch (SpeechException e) {
				sdkSe = e;
				SpeechLog.errorThrowable(TAG, "", e);

				// The listener hears the failure on the UI thread and no request is sent.
				final SpeechException sdkSe2 = sdkSe;
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(sdkSe2);
					}
				});

				return;
			}

			if (3 >= SpeechLog.getLogLevel()) {
				SpeechLog.debug(TAG, "sessionParams = " + sessionParams);
			}

			Config.fillSdkParams(sessionParams);

			SchListenerAdapter adapter = new SchListenerAdapter(listener);
			mSpeechRecognizer.startWebSearch(sessionParams, adapter);
		}
	}

	/**
	 * Of the recognizer callbacks, only onFinalResult is forwarded; volume, speech, partial and
	 * event callbacks are ignored.
	 */
	public final class SchListenerAdapter implements SpeechResultListener {
		public final ISchListener listener;

		public SchListenerAdapter(ISchListener listener) {
			this.listener = listener;
		}

		@Override
		public void onVolume(int volume) {

		}

		@Override
		public void onRecordStart() {

		}

		@Override
		public void onRecordEnd() {


		}

		@Override
		public void onSpeechStart() {

		}

		@Override
		public void onSpeechEnd() {

		}

		@Override
		public void onResult(SpeechException2 error) {

		}

		@Override
		public void onResultList(List<ViaAsrResult> results, SpeechException2 error) {

		}

		@Override
		public void onPartialResult(List<ViaAsrResult> results, boolean isLast) {

		}

		/**
		 * Runs on whatever thread the recognizer calls it from, not through mUiHandler. With no
		 * error, only the text of the first result is passed on.
		 */
		@Override
		public void onFinalResult(List<ViaAsrResult> results, SpeechException2 error) {
			if (null == error){
				String text = results.get(0).text;
				listener.onResult(text);
			} else {
				// Turns the recognizer's error into the SpeechException type the listener expects,
				// keeping its code and description.
				SpeechException ex = new SpeechException(error.getErrorCode(), error.getDescription());
				listener.onError(ex);
			}
		}

		@Override
		public void onSentence(String sentence, SpeechException2 error, int type) {

		}

		@Override
		public void onEvent(int code, int arg1, int arg2, Bundle obj) {

		}

		@Override
		public void onEnd() {

		}
	}
}
