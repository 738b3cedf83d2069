/*
 * Declares a recognition engine: configuration and model loading, audio input, string and integer
 * parameters, result queries, session start, status and lifecycle. Calls such as configure,
 * loadModel, writeAudio and startSession return int codes.
 */
package com.solnetor.hpr.speechsdk.recognition;

import com.solnetor.speechsdk.core.AitalkEngine;

/**
 * ASR identify engine
 */
public interface AsrEngine
{

    int configure(String configData, AitalkEngine engine, String modelPath, int dataSize);

    int loadModel(byte[] modelData, String param, String version, int size);

    int writeAudio(byte[] data, int length);

    int setParameter(String key, String value);

    int setIntParameter(String key, String value, int defaultValue);

    int[] queryResults(String sessionId, String[] bodyList, int tokenCount, String[] keys, String requestId, int resultType);

    int startSession(String appId, String localRes, int audioSource, String secretKey, int maxRetries);

    int getStatus();

    String getVersion();

    boolean isReady();

    boolean isRunning();

    void stop();

    void destroy();
}
