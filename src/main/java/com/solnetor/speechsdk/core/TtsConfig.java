/*
 * Two-step switch of the offline synthesis resource. "tts_res_info" stages a resource description,
 * and "is_switch_res" builds a new AisoundResource from it. engine stays null until a switch
 * succeeds.
 */
package com.solnetor.speechsdk.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * AIUI SDK 离线语音合成配置与资源管理。
 */

public class TtsConfig {
	
	public TtsConfig(Context ctx, String configName, StorageInterface storage) {}
	
	
	/**
	 * 获取语音合成引擎。
	 */
	public AisoundResource getEngine() {
		return engine;
	}
	
	/**
	 * 设置配置参数。
	 *
	 * @param key
	 * @param value
	 */
	public int setOption(String key, String value) {
		// Unknown keys return -1.
		if ("tts_res_info".equals(key)) {
			return setResInfo(value);
		} else if ("is_switch_res".equals(key)) {
			return switchRes(value);
		}
		
		return -1;
	}
	
	/**
	 * Returns 24005 for empty input and 1 when it matches the current engine, in which case
	 * nothing is staged. Otherwise it stages the value and returns 0. Example: after "a" is
	 * loaded, staging "a" again returns 1.
	 */
	public final int setResInfo(String resInfo) {
		synchronized (AisoundResource.class) {
			if (TextUtils.isEmpty(resInfo)) {
				Logger2.warn("AisoundConfig", "setRes | resInfo is empty");
				return 24005;
			}
			int code = 0;
			
			if (engine != null && resInfo.equals(engine.getResInfo())) {
				Logger2.info("AisoundConfig", "setRes | resInfo same");
				code = 1;
			} else if (engine != null) {
				Logger2.info("AisoundConfig", "setRes | resInfo changed");
			} else {
				Logger2.info("AisoundConfig", "setRes | resInfo first set");
			}
			
			if (code == 0) {
				pendingResInfo = resInfo;
			}
			return code;
		}
	}
	
	public int switchRes(String value) {
		// "0" or "false", in any case, keeps the current engine; null or any other value switches.
		if (value != null && ("0".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))) {
			Logger2.debug("AisoundConfig", "switchRes | false");
			return 0;
		}
		
		if (pendingResInfo != null) {
			if (engine != null) {
				// The old engine is closed before the new one loads, so a failed load leaves no
				// engine, with the staged value kept for a retry.
				engine.close();
				engine = null;
			}
			
			engine = new AisoundResource();
			int err = engine.setResInfo(pendingResInfo);
			if (err != 0) {
				engine.close();
				engine = null;
			} else {
				pendingResInfo = null;
			}
			return err;
		}
		
		return 0;
	}
	
	public String pendingResInfo = null;
	public AisoundResource engine;
}
