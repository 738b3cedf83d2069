/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): wake and sleep time queries.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.SceneFrame;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

import java.util.LinkedHashMap;
import java.util.Map;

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
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("year", year);
        params.put("month", month);
        params.put("days", days);
        return new SceneFrame().asyncRequest(apiType, callback, timeout, params);
    }
}
