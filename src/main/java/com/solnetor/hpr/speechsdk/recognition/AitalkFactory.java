/*
 * Maps an engine id to a new ASR engine instance, returning null for any id other than the two
 * recognized strings.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class AitalkFactory {
	public static AsrEngine createAitalk(final String id) {
		if (3 >= SpeechLog.getLogLevel())
			SpeechLog.debug("AitalkFactory", "createAitalk : " + id);
		
		AsrEngine aitalk = null;
		if ("aitalk_one_2.0v2".equals(id))
			aitalk = new AitalkAsrEngine();
		else if ("esr".equals(id)) 
			aitalk = new EsrAccessor(); 
		else
			return null;
		
		return aitalk;
	}
}
