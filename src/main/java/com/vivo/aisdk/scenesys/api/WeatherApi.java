/*
 * Synchronous sunrise and sunset lookups for an int date.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.model.response.WeatherInfo;

public interface WeatherApi {
    WeatherInfo getSunriseTime(int date);

    WeatherInfo getSunsetTime(int date);
}
