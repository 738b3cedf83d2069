/*
 * Callback contract: an implementation receives events one AIUIEvent at a time through onEvent.
 */
package com.solnetor.speechsdk;

import com.solnetor.aiui.AIUIEvent;

public interface AIUIListener {
    /**
     * 通知AIUI事件
     * 
     * @param event
     *            ：AIUIEvent类实例，包含AIUI事件类型（eventType）、参数（arg1、arg2）、结果（info）等。
     */
    public void onEvent(AIUIEvent event);
}
