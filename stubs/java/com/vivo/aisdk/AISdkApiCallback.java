/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): the result callback of asynchronous requests.
 */
package com.vivo.aisdk;

public interface AISdkApiCallback {
    void onAiResult(int code, String message, int apiType, Object result);
}
