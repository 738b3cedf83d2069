/*
 * Four variants, domestic or overseas, each plain or open; SdkConfig.initAppType picks one.
 */
package com.vivo.upgrade.library.common;

/**
 * 版本识别码
 * */
public enum AppType {
    DOMESTIC,
    DOMESTIC_OPEN,
    EX,
    EX_OPEN;

    private AppType() {
    }
}
