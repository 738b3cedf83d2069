/*
 * Keeps the system setting vivo_jovi_smart_voice_installed in step with the com.vivo.agent
 * package. It clears the setting on removal and sets it on install. The package name comes from
 * the scheme-specific part of the broadcast's package URI.
 */
package com.vivo.tormevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;

import app.util.TormeVanLog;

public class PackageReceiver extends BroadcastReceiver {
    private final String tag = "PackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            TormeVanLog.logDebug(tag, "action = " + action);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String pkg = intent.getData().getSchemeSpecificPart();
                // Removal clears the flag only when isPackageInstalledForAgent reports
                // com.vivo.base.agent as installed. Otherwise the setting is left as it was.
                if (pkg.equals("com.vivo.agent") && WakeupConfigManager.isPackageInstalledForAgent("com.vivo.base.agent")) {
                    TormeVanLog.logInfo(tag,"uninstalled: com.vivo.agent");
                    Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "vivo_jovi_smart_voice_installed", 0);
                }
            }else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Unlike removal, an install sets the flag to 1 with no other check.
                if (intent.getData().getSchemeSpecificPart().equals("com.vivo.agent")) {
                    TormeVanLog.logInfo(tag, "reinstalled: com.vivo.agent");
                    Settings.System.putInt(TormeVanApp.getAppContext().getContentResolver(), "vivo_jovi_smart_voice_installed", 1);
                }
            }
        }
    }
}
