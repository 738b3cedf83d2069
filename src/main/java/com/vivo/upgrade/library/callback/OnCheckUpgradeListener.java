/*
 * Callback through which an upgrade check hands back its result code along with the app's upgrade
 * info.
 */
package com.vivo.upgrade.library.callback;

import com.vivo.upgrade.library.data.AppUpgradeInfo;

/**
 * Result of a check; the codes are the CHECK_ constants of VivoUpgradeManager.
 */
public interface OnCheckUpgradeListener {
    void onCheckUpgrade(int code, AppUpgradeInfo info);
}
