/*
 * One synchronous query that returns the car-mode state as a Bool.
 */
package com.vivo.aisdk.scenesys.api;

import com.vivo.aisdk.scenesys.model.base.Bool;

public interface CarModeApi {
    Bool isInCarMode();
}
