/*
 * Stand-in for the maker's AI SDK (com.vivo.aisdk, whose scene system talks over IPC to the scene
 * service, another app of the maker's phones): sunrise and sunset queries.
 */
package com.vivo.aisdk.scenesys.manager;

import com.vivo.aisdk.scenesys.model.response.WeatherInfo;
import com.vivo.aisdk.scenesys.service.SceneServiceClient;

public final class WeatherManager {
    private static final WeatherManager INSTANCE = new WeatherManager();

    private WeatherManager() {
    }

    public static WeatherManager getInstance() {
        return INSTANCE;
    }

    public WeatherInfo getSunriseTime(int date) {
        return new WeatherInfo(SceneServiceClient.getInstance().requestSync("weather/sunrise",
                "{\"date\":" + date + "}"));
    }

    public WeatherInfo getSunsetTime(int date) {
        return new WeatherInfo(SceneServiceClient.getInstance().requestSync("weather/sunset",
                "{\"date\":" + date + "}"));
    }
}
