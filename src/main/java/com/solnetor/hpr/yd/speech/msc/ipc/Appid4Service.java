/*
 * An agent service whose only override returns its simple class name, "Appid4Service", as the log
 * tag.
 */
package com.solnetor.hpr.yd.speech.msc.ipc;

import com.solnetor.hpr.speechsdk.recognition.BaseAgentService;

public class Appid4Service extends BaseAgentService {
	public final static String SERVICE_NAME = Appid4Service.class.getSimpleName();
	@Override
	public String createLogTag() {
		return SERVICE_NAME;
	}
	
}
