/*
 * An agent service whose only override returns its simple class name, "Appid2Service", as the log
 * tag.
 */
package com.solnetor.hpr.yd.speech.msc.ipc;

import com.solnetor.hpr.speechsdk.recognition.BaseAgentService;

public class Appid2Service extends BaseAgentService {
	public final static String SERVICE_NAME = Appid2Service.class.getSimpleName();
	@Override
	public String createLogTag() {
		return SERVICE_NAME;
	}
}
