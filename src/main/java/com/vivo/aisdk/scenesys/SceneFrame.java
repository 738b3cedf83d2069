/*
 * Exposes the scene-system features through one frame object. It offers generic sync and async
 * requests, event registration, and typed queries for app prediction and usage, car mode, places,
 * intentions, weather and sleep and wake times. Almost all work is delegated to process-wide
 * singletons. SceneServiceClient handles sync calls, event registration and IPC connection
 * listeners, SceneRequestDispatcher takes async requests, and a manager class answers each typed
 * query. The frame holds no fields, so every instance behaves the same.
 */
package com.vivo.aisdk.scenesys;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.router.IFrame;
import com.vivo.aisdk.scenesys.api.AppInfoApi;
import com.vivo.aisdk.scenesys.api.CarModeApi;
import com.vivo.aisdk.scenesys.api.EventRegistrar;
import com.vivo.aisdk.scenesys.api.IntentionApi;
import com.vivo.aisdk.scenesys.api.PlaceApi;
import com.vivo.aisdk.scenesys.api.SceneSyncApi;
import com.vivo.aisdk.scenesys.api.SleepWakeApi;
import com.vivo.aisdk.scenesys.api.WeatherApi;
import com.vivo.aisdk.scenesys.base.SceneEventObserver;
import com.vivo.aisdk.scenesys.manager.AppPredictManager;
import com.vivo.aisdk.scenesys.manager.AppUsageManager;
import com.vivo.aisdk.scenesys.manager.CarModeManager;
import com.vivo.aisdk.scenesys.manager.IntentionManager;
import com.vivo.aisdk.scenesys.manager.PlaceManager;
import com.vivo.aisdk.scenesys.manager.SleepWakeManager;
import com.vivo.aisdk.scenesys.manager.WeatherManager;
import com.vivo.aisdk.scenesys.model.ApiResponse;
import com.vivo.aisdk.scenesys.model.base.Bool;
import com.vivo.aisdk.scenesys.model.response.AppPredictInfo;
import com.vivo.aisdk.scenesys.model.response.AppUsageInfo;
import com.vivo.aisdk.scenesys.model.response.PlaceInfo;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.model.response.WeatherInfo;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;
import com.vivo.aisdk.scenesys.request.SceneRequestDispatcher;
import com.vivo.aisdk.scenesys.service.SceneIpcConnListener;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;
import com.vivo.aisdk.scenesys.util.BundleConverter;
import com.vivo.aisdk.scenesys.util.ParamConverter;
import com.vivo.aisdk.support.LogUtils;

import java.util.Map;

public class SceneFrame implements IFrame, SceneSyncApi, AppInfoApi, CarModeApi, PlaceApi,
        IntentionApi, EventRegistrar, WeatherApi, SleepWakeApi {
    public SceneFrame() { }

    /**
     * Empty because the frame keeps no pending work of its own.
     */
    @Override
    public void clearTasks() { }

    /**
     * Converts the parameter map with ParamConverter and calls the service synchronously. An empty
     * or null apiType is logged and returns null without contacting the service.
     */
    public ApiResponse syncRequest(String apiType, Map<String, Object> paramsMap) {
        if (TextUtils.isEmpty(apiType)) {
            LogUtils.e("syncRequest", "apiType is empty!");
            return null;
        }

        return SceneServiceClient.getInstance().requestSync(apiType,
                ParamConverter.convert(paramsMap));
    }

    public SceneApiRequest asyncRequest(String apiType, AISdkApiCallback callback,
                                        long timeout, Map<String, Object> paramsMap) {
        // An empty apiType is reported through the callback, with code 80001 and AISDK api type
        // 5101, and the method returns null. A null callback at this point throws
        // NullPointerException.
        if (TextUtils.isEmpty(apiType)) {
            callback.onAiResult(80001, "params error, apiType is null",
                    5101, null);
            return null;
        }

        // Fixes the AISDK api type at 5101 and the priority at 10. The caller's timeout and the
        // converted parameters are passed through.
        SceneApiRequest request = new SceneApiRequest.Builder()
                .data(ParamConverter.convert(paramsMap))
                .apiType(apiType)
                .aisdkApiType(5101)
                .callback(callback)
                .timeout(timeout)
                .priority(10)
                .build();

        // The request is returned after dispatch so the caller holds a handle to it. Its result is
        // delivered through the callback.
        SceneRequestDispatcher.getInstance().dispatch(request);
        return request;
    }

    @Override
    public int registerEvent(int eventId, String dataJson, SceneEventObserver observer) {
        // Delegates with triggerPullUp false, so only the registration itself happens.
        return registerEvent(eventId, false, dataJson, observer);
    }

    @Override
    public int registerEvent(int eventId, boolean triggerPullUp, String dataJson,
                             SceneEventObserver observer) {
        // A null observer is rejected with 80001 before the service is called.
        if (observer == null) {
            return 80001;
        }

        int result = SceneServiceClient.getInstance()
                .registerEvent(eventId, dataJson, observer);
        // Pull-up is triggered only after a successful registration (result 0), and its code then
        // replaces the registration result. So a caller can see a pull-up failure while the event
        // registration has still succeeded.
        if (triggerPullUp && result == 0) {
            return SceneServiceClient.getInstance().triggerPullUp(eventId);
        }

        return result;
    }

    @Override
    public int registerEvent(int eventId, Bundle eventData, SceneEventObserver observer) {
        return registerEvent(eventId, false, eventData, observer);
    }

    @Override
    public int registerEvent(int eventId, boolean triggerPullUp, Bundle eventData,
                             SceneEventObserver observer) {
        if (observer == null) {
            return 80001;
        }

        // Unlike the JSON variant, the Bundle is first checked against the event id and then
        // converted by BundleConverter. An invalid Bundle returns 80001 without contacting the
        // service.
        if (!BundleConverter.isValid(eventId, eventData)) {
            return 80001;
        }

        int result = SceneServiceClient.getInstance()
                .registerEvent(eventId, BundleConverter.convert(eventData),
                        observer);
        if (triggerPullUp && result == 0) {
            return SceneServiceClient.getInstance().triggerPullUp(eventId);
        }

        return result;
    }

    @Override
    public void unregisterEvent(int eventId, SceneEventObserver observer) {
        // Both unregister methods go straight to the shared client. They therefore also remove
        // registrations made through SceneEventObserver.registerEvent for the same observer.
        SceneServiceClient.getInstance().unregisterEvent(eventId, observer);
    }

    @Override
    public void unregisterAllEvents(SceneEventObserver observer) {
        SceneServiceClient.getInstance().unregisterAll(observer);
    }

    /**
     * Each typed query below forwards its arguments unchanged to one manager singleton; the frame
     * adds no checks of its own.
     */
    @Override
    public AppPredictInfo getAppPredictInfo(Map<String, Object> data) {
        return AppPredictManager.getInstance().getAppPredictInfo(data);
    }

    @Override
    public AppUsageInfo getAppUsageInfo(int hour) {
        return AppUsageManager.getInstance().getAppUsageInfo(hour);
    }

    @Override
    public Bool isInCarMode() {
        return CarModeManager.getInstance().isInCarMode();
    }

    @Override
    public PlaceInfo getHomeInfo() {
        return PlaceManager.getInstance().getHomeInfo();
    }

    @Override
    public PlaceInfo getOfficeInfo() {
        return PlaceManager.getInstance().getOfficeInfo();
    }

    @Override
    public Bool isAtHome() {
        return PlaceManager.getInstance().isAtHome();
    }

    @Override
    public Bool isAtOffice() {
        return PlaceManager.getInstance().isAtOffice();
    }

    @Override
    public SceneApiRequest requestIntentionData(int intentionType, AISdkApiCallback callback,
                                                long timeOut) {
        return IntentionManager.getInstance().requestIntentionData(intentionType, callback, timeOut);
    }

    @Override
    public WeatherInfo getSunriseTime(int date) {
        return WeatherManager.getInstance().getSunriseTime(date);
    }

    @Override
    public WeatherInfo getSunsetTime(int date) {
        return WeatherManager.getInstance().getSunsetTime(date);
    }

    @Override
    public WakeSleepInfo predictWakeTime(int date) {
        return SleepWakeManager.getInstance().predictWakeTime(date);
    }

    @Override
    public WakeSleepInfo predictSleepTime(int date) {
        return SleepWakeManager.getInstance().predictSleepTime(date);
    }

    @Override
    public SceneApiRequest getWakeTime(int year, int month, int days, AISdkApiCallback callback,
                                       long timeout) {
        // Returns the request object built by SleepWakeManager; the outcome reaches the caller
        // through the given callback.
        return SleepWakeManager.getInstance().getWakeTime(year, month, days, callback, timeout);
    }

    @Override
    public SceneApiRequest getSleepTime(int year, int month, int days, AISdkApiCallback callback,
                                        long timeout) {
        return SleepWakeManager.getInstance().getSleepTime(year, month, days, callback, timeout);
    }

    public void addIpcConnListener(SceneIpcConnListener listener) {
        // Null listeners are skipped here, so the client never receives them.
        if (listener != null) {
            SceneServiceClient.getInstance().addConnListener(listener);
        }
    }

    public void removeIpcConnListener(SceneIpcConnListener listener) {
        if (listener != null) {
            SceneServiceClient.getInstance().removeConnListener(listener);
        }
    }
}
