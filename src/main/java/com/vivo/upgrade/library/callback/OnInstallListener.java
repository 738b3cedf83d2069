/*
 * Callback told whether installing a downloaded package succeeded.
 */
package com.vivo.upgrade.library.callback;

/**
 * Install result for the APK at path.
 */
public interface OnInstallListener {
    void onInstall(String path, boolean success);
}
