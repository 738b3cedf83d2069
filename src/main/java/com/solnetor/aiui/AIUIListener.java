/*
 * Callback with a single method that receives an AIUIEvent.
 */
package com.solnetor.aiui;

public interface AIUIListener {

    void onEvent(AIUIEvent aiuiEvent);

}
