/*
 * Declares the single callback through which AIUIAgentExt delivers engine events.
 */
package com.solnetor.hpr.speechsdk;

import com.solnetor.hpr.aiui.AIUIEvent;

public interface AIUIListener {

    public void onEvent(AIUIEvent event) ;

}
