/*
 * Declares the agent entry points without behavior: createAgent returns null, while sendMessage
 * and destroy do nothing.
 */
package com.solnetor.aiui;

import android.content.Context;

public class AIUIAgent {
    public static AIUIAgent createAgent(Context context, String params, AIUIListener aiuiListener) {
        return null;
    }

    public void sendMessage(AIUIMessage message) {

    }

    public void destroy() {

    }
}
