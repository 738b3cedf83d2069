/*
 * Maps a wake engine id to a new engine instance; ids other than "ivw_6.0" and "lpc" yield null,
 * and the three older ivw ids also log an error.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class EngineLoader {
	public static SpeechEngine3 createIvw(final String id) {
		
		if (3 >= SpeechLog.getLogLevel())
			SpeechLog.debug("IvwFactory", "createIvw : " + id);
		
		if ("ivw_3.5".equals(id) || "ivw_3.6".equals(id) || "ivw_4.0".equals(id))
			SpeechLog.error("IvwFactory", "not implement");
		else if ("ivw_6.0".equals(id)) {
			return new IvwEngineAccessor();
		}
		else if ("lpc".equals(id)) {
			return new LpcWakeEngine();
		}
		else if ("ivw_6.0_wrap".equals(id)) {
			return null;
		}
		return null;
	}
}
