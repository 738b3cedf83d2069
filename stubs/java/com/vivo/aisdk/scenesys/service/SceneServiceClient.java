/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): the IPC client of the scene service.
 * The scene service is not present on this host, so connect() finds none, every request answers
 * CODE_NOT_CONNECTED and event registrations are refused with the same code.
 */
package com.vivo.aisdk.scenesys.service;

import com.vivo.aisdk.scenesys.base.IEventCallback;
import com.vivo.aisdk.scenesys.model.ApiResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SceneServiceClient {
    public static final int CODE_NOT_CONNECTED = 80004;

    private static final SceneServiceClient INSTANCE = new SceneServiceClient();

    private final List<SceneIpcConnListener> listeners = new CopyOnWriteArrayList<>();
    private boolean connected = false;

    private SceneServiceClient() {
    }

    public static SceneServiceClient getInstance() {
        return INSTANCE;
    }

    public void connect() {
        connected = false;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            for (SceneIpcConnListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    }

    public ApiResponse requestSync(String apiType, String paramsJson) {
        return new ApiResponse(CODE_NOT_CONNECTED, "scene service not connected", null);
    }

    public int registerEvent(int eventId, String dataJson, IEventCallback callback) {
        return CODE_NOT_CONNECTED;
    }

    public int triggerPullUp(int eventId) {
        return CODE_NOT_CONNECTED;
    }

    public void unregisterEvent(int eventId, IEventCallback callback) {
    }

    public void unregisterAll(IEventCallback callback) {
    }

    public void addConnListener(SceneIpcConnListener listener) {
        listeners.add(listener);
    }

    public void removeConnListener(SceneIpcConnListener listener) {
        listeners.remove(listener);
    }
}
