/*
 * Base wake unit holding a session, the dispatcher taken from it and a listener; init and reset
 * are empty hooks for subclasses.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.os.Bundle;
import android.os.Message;

public abstract class AbstractWakeUnit {
	public boolean enabled;
	
	public MessageDispatcher handler;
	public UnitConfig session;
	public IAiuiParams listener;
	
	public AbstractWakeUnit(final String unitId, UnitConfig session) {
		this.session = session;
		this.handler = session.getDispatcher();
	}
	
	public void setListener(IAiuiParams listener) {
		this.listener = listener;
	}
	
	public void init(final String config) throws AiuiException {
				
	}
	
	public void reset() {
		
	}
	
	/**
	 * Packs json under "info" in a Bundle, wraps it with result in an EngineMessage, and
	 * dispatches it as the obj of a pooled Message.
	 */
	public void sendInfo(final int result, final String json) {
		final Bundle bundle = new Bundle();
		
		bundle.putString("info", json);
		
		EngineMessage msg = new EngineMessage(2, 
				result, 0, bundle);
		
		Message engineMessage = Message.obtain();
		engineMessage.what = 15;
		engineMessage.obj = msg;
		handler.dispatch(engineMessage);
	}
}
