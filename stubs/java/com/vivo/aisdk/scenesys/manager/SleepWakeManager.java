/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): wake and sleep time queries.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.scenesys.request.SceneRequestDispatcher;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public final class SleepWakeManager {
    private static final SleepWakeManager INSTANCE = new SleepWakeManager();

    private SleepWakeManager() {
    }

    public static SleepWakeManager getInstance() {
        return INSTANCE;
    }

    public WakeSleepInfo predictWakeTime(int date) {
        return new WakeSleepInfo(SceneServiceClient.getInstance().requestSync("sleepwake/predictWake",
                "{\"date\":" + date + "}"));
    }

    public WakeSleepInfo predictSleepTime(int date) {
        return new WakeSleepInfo(SceneServiceClient.getInstance().requestSync("sleepwake/predictSleep",
                "{\"date\":" + date + "}"));
    }

    public SceneApiRequest getWakeTime(int year, int month, int days, AISdkApiCallback callback, long timeout) {
        return dispatch("sleepwake/wakeTime", year, month, days, callback, timeout);
    }

    public SceneApiRequest getSleepTime(int year, int month, int days, AISdkApiCallback callback, long timeout) {
        return dispatch("sleepwake/sleepTime", year, month, days, callback, timeout);
    }

    private SceneApiRequest dispatch(String apiType, int year, int month, int days, AISdkApiCallback callback,
                                     long timeout) {
        SceneApiRequest request = new SceneApiRequest.Builder()
                .data("{\"year\":" + year + ",\"month\":" + month + ",\"days\":" + days + "}")
                .apiType(apiType)
                .aisdkApiType(5101)
                .callback(callback)
                .timeout(timeout)
                .priority(10)
                .build();
        SceneRequestDispatcher.getInstance().dispatch(request);
        return request;
    }
}
