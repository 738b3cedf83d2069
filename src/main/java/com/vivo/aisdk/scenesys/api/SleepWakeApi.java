/*
 * Two styles of query. The predict methods take one int date and answer synchronously. The get
 * methods take year, month and days and answer through a callback with a timeout, returning the
 * request.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.AISdkApiCallback;
import com.vivo.aisdk.scenesys.model.response.WakeSleepInfo;
import com.vivo.aisdk.scenesys.request.SceneApiRequest;

public interface SleepWakeApi {
    WakeSleepInfo predictWakeTime(int date);

    WakeSleepInfo predictSleepTime(int date);

    SceneApiRequest getWakeTime(int year, int month, int days, AISdkApiCallback callback, long timeout);

    SceneApiRequest getSleepTime(int year, int month, int days, AISdkApiCallback callback, long timeout);
}
