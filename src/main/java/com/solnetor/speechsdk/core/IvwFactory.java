/*
 * Maps an engine type string to a SpeechService. Only "ivw_6.0" and "lpc" produce an instance;
 * every other value, including the listed older versions, returns null.
 */
package com.solnetor.speechsdk.core;

public class IvwFactory {
	public static SpeechService createIvw(String engType) {
		if (3 >= Logger2.getLogLevel()) {
			Logger2.debug("IvwFactory","createIvw : " + engType);
		}
		SpeechService ivw = null;
		if ("ivw_3.5".equals(engType)) {
			Logger2.error("IvwFactory","not implement");
		} else if ("ivw_3.6".equals(engType)) {
			Logger2.error("IvwFactory","not implement");
		} else if ("ivw_4.0".equals(engType)) {
			Logger2.error("IvwFactory","not implement");
		} else if ("ivw_6.0".equals(engType)) {
			ivw = new IvwAccessor();
		} else if ("lpc".equals(engType)) {
			ivw = new LpcWakeAccessor();
		} else if ("ivw_6.0_wrap".equals(engType)) {
		}
		return ivw;
	}
}
