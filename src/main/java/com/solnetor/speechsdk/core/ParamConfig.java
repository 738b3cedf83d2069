/*
 * Holds a recognition confidence, a mode and an extras Settings2. The two-argument constructor
 * supplies a fresh Settings2.
 */
package com.solnetor.speechsdk.core;

/**
 * 
 * description : 语音配置模型
 */
public class ParamConfig {
	public float confidence;
	public int mode;
	public VoiceConfig.ModelEntry callback;
	public Settings2 extras;
	
	public ParamConfig(float confidence, int mode) {
		this(confidence, mode, new Settings2());
	}
	
	public ParamConfig(float confidence, int mode, Settings2 params2) {
		// The arguments below overwrite these defaults, so only callback keeps its null.
		this.confidence = -1;
		this.mode = 0;
		this.callback = null;
		this.confidence = confidence;
		this.mode = mode;
		this.extras = params2;
	}

	public static class Settings2 {
		public CircularBuffer extraParams;
		public String label;
		public String text;
		public Boolean flag;
		public Boolean enabled;
		public boolean match;

		/**
		 * flag and extraParams stay null, and match stays false.
		 */
		public Settings2() {
			label = "";
			enabled = false;
		}
	}
}
