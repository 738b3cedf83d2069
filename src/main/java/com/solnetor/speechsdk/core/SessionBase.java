/*
 * Base for sessions bound to a SpeechModule, with empty onReset and onInput hooks for subclasses
 * to override. The constructor caches the module's handler, and sendInfo uses that handler to post
 * a Message.
 */
package com.solnetor.speechsdk.core;

import android.os.Bundle;
import android.os.Message;

public abstract class SessionBase {

	public boolean ready;
	public SpeechModule owner;
	public AiuiSession handler;
	public SpeechRecognizer listener;

	public SessionBase(String tag, SpeechModule owner) {
        this.owner = owner;
		this.handler = owner.getHandler();
	}

	public void onReset() {
	}
    
	public void onInput(String text) throws AiuiError {
	}

	public void sendInfo(int code, String text) {
		Bundle data = new Bundle();
		data.putString("info", text);
		AiuiMessage amsg = new AiuiMessage(2, code, 0, data);
    	
    	// The posted Message has what 15 and carries an AiuiMessage of type 2 whose Bundle holds
    	// the text under "info".
    	Message msg = Message.obtain();
    	msg.what = 15;
    	msg.obj = amsg;
    	handler.sendMessage(msg);
	}
    
 	public void setListener(SpeechRecognizer listener) {
		this.listener = listener;
	}
 	
}
