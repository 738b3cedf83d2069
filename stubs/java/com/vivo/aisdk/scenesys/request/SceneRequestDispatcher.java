/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): runs asynchronous requests on a worker
 * thread and hands the service's reply to the request's callback.
 */
package com.vivo.aisdk.scenesys.request;

import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SceneRequestDispatcher {
    private static final SceneRequestDispatcher INSTANCE = new SceneRequestDispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SceneRequestDispatcher() {
    }

    public static SceneRequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(final SceneApiRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse response = SceneServiceClient.getInstance().requestSync(request.apiType, request.data);
                if (request.callback != null) {
                    request.callback.onAiResult(response.getCode(), response.getMessage(),
                            request.aisdkApiType, response.getData());
                }
            }
        });
    }
}
