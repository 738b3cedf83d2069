/*
 * Upgrade phases: initial, checking with done or failed, then downloading with success, failure or
 * cancellation.
 */
package com.vivo.upgrade.library.common;

public enum UpgradeState {
    INIT,
    CHECK_UPGRADING,
    CHECK_DONE,
    CHECK_FAILED,
    DOWNLOADING,
    DOWNLOAD_SUCCESS,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELED;

    private UpgradeState() {
    }
}
