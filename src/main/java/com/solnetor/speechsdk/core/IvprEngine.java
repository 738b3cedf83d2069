/*
 * Wraps the native Ivpr library as a WakeupEngine, passing most native return codes through the
 * inherited logAndMapError. getIntParam writes the config and runs the global init. The enroll,
 * merge, unload and buildVprModel methods manage global resources. getMaxResults creates the
 * native instance, and loadResSet and feedAudio then work on it through mJniHandle. getFrameSize
 * destroys the instance and clears the handle. setCallback installs a parser that turns each
 * native JSON result into a VoiceConfig, judged against a per-id threshold taken from floatParams,
 * and passes it to the EngineCallback.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solnetor.yd.common.ResSet;
import com.solnetor.yd.ivpr.Ivpr;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvprEngine extends WakeupEngine {
	public long mJniHandle = 0;
	public boolean mInitialized = false;

	public IvprEngine(IvwStrategy config, SparseArray<Float> floatParams) {
		super(config, floatParams);
		// Adds an entry that maps native code 40008 to 25107 in the inherited errorCodeMap.
		errorCodeMap.put(40008, 25107);
	}

	public static IvwStrategy getConfig(IvprEngine engine) {
		return engine.config;
	}

	public static SparseArray<Float> getFloatMap(IvprEngine engine) {
		return engine.floatParams;
	}

	/**
	 * Returns the same config object as getConfig, just as getIndexMap returns the same
	 * floatParams as getFloatMap.
	 */
	public static IvwStrategy getVerifier(IvprEngine engine) {
		return engine.config;
	}

	public static SparseArray<Float> getIndexMap(IvprEngine engine) {
		return engine.floatParams;
	}
	
	@Override
	public String getEngineName() {
		return null;
	}
	
	@Override
	public String getDescription() {
		return "IVPR_IVECTOR";
	}
	
	@Override
	public String getResourceVersion() {
		return "IVPR_VPR_MLP";
	}
	
	public static String getVersion() {
		return Ivpr.getVersion();
	}
	
	@Override
	public boolean isInitialized() {
		return mInitialized;
	}

	@Override
	public boolean loadResources(Context context) {
		// Loads the library under a suffixed name; only on success is the current Logger2 level
		// pushed to the native log_lvl.
		boolean isLoaded = Ivpr.loadLibrary(context, NameUtil.appendSuffix("ivpr"), false);
		if (isLoaded) {
			String logLevel = Logger2.getLogLevel() + "";
			int code = Ivpr.JniGlobalSetParam("log_lvl", logLevel);
			if (3 >= Logger2.getLogLevel()) {
				Logger2.debug("ivpr", "JniGlobalSetParam key = log_lvl" + ", value = " + logLevel + ", status = " + code);
			}
		} else {
			Logger2.error("ivpr", "ivpr load failed");
		}
		return isLoaded;
	}
	
	@Override
	public int enrollFromBuffer(ResSet resSet, byte[] params, int length) {
		int ret = Ivpr.JniGlobalResAdd(resSet, params, length);
		return logAndMapError(ret, String.format("JniGlobalResAdd id = %d, type = %s", resSet.mId, resSet.mType));
	}
	
	@Override
	public void setCallback(final EngineCallback callback) {
		Ivpr.setCallback(new KeyValueSetter() {
			
			@Override
			public int setValue(Object oUserParam, String userParam) {
				 Logger2.info("ivpr", "onVpr | userParam = " + oUserParam + ", ivwParam = "+userParam);
				VoiceConfig config = new VoiceConfig();
				
		    	try {
					JSONObject obj = new JSONObject(userParam);
					// A result without "rlt" returns 0 and never reaches the EngineCallback.
					if(!obj.has("rlt")) {
						return 0;
					}

					JSONArray rlt = obj.getJSONArray("rlt");					
					// Reads the first vid entry of the second rlt element; if any of these is
					// missing, the JSON exception is caught below and reported as 10001.
					JSONObject vid = rlt.getJSONObject(1).getJSONArray("vid").getJSONObject(0);
					
					int ivectorId = vid.getInt("ivectorId");
					String keyword = vid.optString("keyword", "");
					float motionScore = (float) vid.getDouble("score");  

	            	// -500 marks an absent dynamicScore; any other integer part replaces score,
	            	// e.g. 32.7 becomes the score, while -500.4 truncates to -500 and is ignored.
	            	float dynamicScore =  (float)vid.optDouble("dynamicScore", -500.0);
	            	if ((int)dynamicScore != -500) {
	            		motionScore = dynamicScore;
	            	}

					// The threshold is keyed by ivectorId; SparseArray.get gives null for an
					// unknown id, and unboxing it throws into the catch below.
					float cm = getFloatMap(IvprEngine.this).get(ivectorId);
					Logger2.info("ivpr", "keyword = " + keyword + ", score = " + motionScore + ", cm = " + cm);
					// One-element array lets adjustVprScore write back a changed threshold, which
					// is read again after the call.
					float[] resultCm = new float[1];
					resultCm[0] = cm;
					if (!TextUtils.isEmpty(keyword)) {
						motionScore = getVerifier(IvprEngine.this).adjustVprScore(resultCm, motionScore, keyword);
					}
					Logger2.info("ivpr", "after verifyProcVpr keyword = " + keyword + ", score = " + motionScore + ", cm = " + cm);

					//  此处更新了cm值
					cm = resultCm[0];

					config.prosody = new VoiceConfig.ProsodyConfig();
					// Enabled when score reaches the threshold, e.g. score 0.8 with cm 0.6 gives
					// true.
					config.prosody.enabled = (motionScore >= cm);
					config.prosody.value = new VoiceConfig.ProsodyConfig.ProsodyValue();
					// Level is the position of ivectorId among floatParams' keys, not the id
					// itself.
					config.prosody.value.level = getIndexMap(IvprEngine.this).indexOfKey(ivectorId);
					config.prosody.value.rate = motionScore;
					config.prosody.value.flag = getConfig(IvprEngine.this).isVprSelfAdaptActive();
					
				} catch (Throwable e) {
					Logger2.error("ivpr", "", e);					
					// Any failure still delivers the config as far as it was filled, with code
					// 10001.
					return callback.onEngineResult(10001, config);
				}
		    	return callback.onEngineResult(0, config);
			}
		});
	}
	
	@Override
	public int loadResSet(ResSet[] resSet) {
		int ret = Ivpr.JniInstStart(mJniHandle, resSet);
		return logAndMapError(ret, "JniInstStart");
	}
	
	@Override
	public int mergeResource(ResSet newRes, byte[] data, int length, ResSet[] oldRes) {
		int ret = Ivpr.JniGlobalResUpdate(newRes, data, length, oldRes);
		return logAndMapError(ret, String.format("JniGlobalResUpdate id = %d, type = %s", newRes.mId, newRes.mType));
	}
	
	@Override
	public int startEngine() {
		// Stops the instance and logs the result but always returns 0.
		int ret = Ivpr.JniInstStop(mJniHandle);
		logAndMapError(ret, "JniInstStop");
		return 0;
	}
	
	@Override
	public int feedAudio(byte[] audioBuffer, int audioSize) {
		int ret = Ivpr.JniInstWrite(mJniHandle, audioBuffer, audioSize);
		return logAndMapError(ret, "JniInstWrite");
	}
	
	@Override
	public int stopEngine() {
		int ret = Ivpr.JniUninitGlobal();
		return logAndMapError(ret, "JniUninitGlobal");
	}
		
	@Override
	public int getMaxResults() {
		long[] phandleIvpr = new long[1];
		// The handle is stored even when creation fails; only success sets mInitialized.
		int ret = Ivpr.JniGlobalCreateInst(false, phandleIvpr);
		ret = logAndMapError(ret, "JniGlobalCreateInst");
		if (ret == 0) {
			mInitialized = true;
		}
		mJniHandle = phandleIvpr[0];
		return ret;
	}
	
	@Override
	public int unloadResource(ResSet resSet) {
		int ret = Ivpr.JniGlobalResDelete(resSet);
		return logAndMapError(ret, String.format("JniGlobalResDelete id = %d, type = %s", resSet.mId, resSet.mType));
	}

	@Override
	public int buildVprModel(ResSet resSet, byte[][] audioBuf) {
		int ret = Ivpr.JniGlobalResSave(resSet, audioBuf);
		return logAndMapError(ret, String.format("JniGlobalResSave id = %d, type = %s", resSet.mId, resSet.mType));
	}

	@Override
	public int processAudio(float audioVol, short[] iosipBuf, short[] iosopBuf, short[] decNsBuf) {
		// Returns the raw native result without logAndMapError.
		return Ivpr.JniNoiseMix(audioVol, iosipBuf, iosopBuf, decNsBuf);
	}
	
	@Override
	public int getFrameSize() {
		int code = 0;
		// Only destroys when a handle exists, so later calls return 0.
		if (0 != mJniHandle) {
			int ret = Ivpr.JniGlobalDestroyInst(mJniHandle);
			code = this.logAndMapError(ret, "JniGlobalDestroyInst");
			mJniHandle = 0;
			mInitialized = false;
		}
		return code;
	}
	
	@Override
	public byte[] getRecord(int param) {
		return Ivpr.JniNoiseQuery(param);
	}
	
	@Override
	public int getIntParam(String key) {
		// A non-zero config-write code returns early, skipping JniInitGlobal.
		int code = IvprConfigWriter.writeIvprConfig(key);
		code = this.logAndMapError(code, "VPRExtend.init");
		if (code != 0) {
			return code;
		}
		int code2 = Ivpr.JniInitGlobal(key);
		code2 = this.logAndMapError(code2, "JniInitGlobal");
		Logger2.debug("ivpr", "ivpr version " + Ivpr.JniGetVersion());
		if(code2 == 0) {
			// The extra global parameter is set only after a successful init.
			int code3 = Ivpr.JniGlobalSetParam("wivpr_param_nMlpCalcFrame", "100");
			this.logAndMapError(code3, "JniGlobalSetParam ");
		}
		return code2;
	}
}
