/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): told when the scene service connects or
 * goes away.
 */
package com.vivo.aisdk.scenesys.service;

public interface SceneIpcConnListener {
    void onConnected();

    void onDisconnected();
}
