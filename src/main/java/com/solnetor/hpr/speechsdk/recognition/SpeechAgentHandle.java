/*
 * Handle to an agent session: audio chunks go through sendMessage, and release frees it.
 */
package com.solnetor.hpr.speechsdk.recognition;

/**
 * A running agent session of the interaction service, as AIUIAgentExt holds it: messages go to
 * it, and it is released when the last holder lets go.
 */
public interface SpeechAgentHandle {
    void sendMessage(AudioChunk chunk);

    void release();
}
