/*
 * Lazily created singleton UploadData that turns the settings in its TtsParams into a synthesis
 * parameter string. process starts from a clone of the caller's map, or an empty one, and strips
 * the per-session keys. It then offers voice, speed, volume, pitch, sample rate, codec and
 * number-reading values, followed by device ids and caller details, to putIfAllowed.
 */
package com.solnetor.speechsdk.core;

public class ParamsManager extends UploadData {
	public static volatile ParamsManager instance;
	public TtsParams config;
	
	public ParamsManager() {
		config = new TtsParams();
		config.loadFromConfig(null);
	}
	
	/**
	 * 清除SpeechParams中单次会话的参数.
	 *
	 * @param params
	 */
	public static void clearTransientParams(ParamMap params) {
		params.remove("text_encoding");
		params.remove("tte");
		UploadData.clearTransientParams(params);
	}
	
	/**
	 * Double-checked creation; peekInstance returns null until this has run once.
	 */
	public static ParamsManager getInstance() {
		if (instance == null) {
			synchronized (ParamsManager.class) {
				if (instance == null) {
					instance = new ParamsManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 获取ParamsManager实例
	 */
	public static ParamsManager peekInstance() {
		return instance;
	}
	
	/**
	 * 参数处理，整理输入的参数并转换为语音云参数
	 *
	 * @param text
	 * @param source
	 * @param input
	 */
	@Override
	public String process(String text, int source, ParamMap input) {
		ParamMap my = null;
		if (input == null) {
			my = new ParamMap();
		} else {
			my = input.clone();
		}
		
		clearTransientParams(my);
		
		String speaker = config.getCloudRole();
		my.putIfAllowed("vcn", speaker, false);
		my.putIfAllowed("speed", "" + config.getSpeed(), false);
		my.putIfAllowed("volume", "" + config.getVolume(), false);
		my.putIfAllowed("pitch", "" + config.getPitch(), false);
		
		int rate = config.getSampleRate();
		my.putIfAllowed("auf=audio/L16;rate", "" + rate, false);
		
		// A rate of 16000 gives "speex-wb"; any other rate, for example 8000, gives "speex".
		String aue = ((16000 == rate) ? "speex-wb" : "speex");
		my.putIfAllowed("aue", aue, false);
		
		String rdn = config.getReadNumberMethod();
		my.putIfAllowed("rdn", rdn, false);
		
		addDeviceIds(my);
		
		// Caller fields are added only when the inherited listener is set.
		if (listener != null) {
			my.putIfAllowed("caller.pkg", listener.pkg, false);
			my.putIfAllowed("caller.name", listener.name, false);
			my.putIfAllowed("caller.ver.code", listener.ver, false);
			my.putIfAllowed("caller.ver.name", listener.verName, false);
			my.putIfAllowed("usrid", listener.build, false);
		}
		return my.toString();
	}
	
	/**
	 * Later process calls read from the replaced config.
	 */
	public void setConfig(TtsParams config) {
		this.config = config;
	}
}
