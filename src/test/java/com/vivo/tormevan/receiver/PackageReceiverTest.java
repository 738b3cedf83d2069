/*
 * Checks that, when the launcher-uninstallable property is true, added and removed broadcasts for
 * the agent package are recorded in the installed setting as 1 and then 0. LazyApplication delays
 * creating the application until the property override is in place, and the instrumented package
 * gives the test its own sandbox.
 */
package com.vivo.tormevan.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The agent app's install state, tracked where the launcher can uninstall it. The property is read
 * at the app's start, so the application is created after it is set (in a sandbox of its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.receiver")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PackageReceiverTest {

    /**
     * Sends a package broadcast with a package: uri for the agent, then idles the main looper so
     * the receiver has run before the caller reads the setting.
     */
    private static void send(Application app, String action) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.vivo.agent")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agentRemovalAndReinstallAreRecorded() {
        // Must come before getApplication. With lazy loading, that call creates the app, and the
        // app reads the property during its start.
        ShadowSystemProperties.override("ro.vivo.uninstallable.in.launcher.support", "true");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo baseAgent = new PackageInfo();
        baseAgent.packageName = "com.vivo.base.agent";
        shadowOf(app.getPackageManager()).installPackage(baseAgent);

        send(app, Intent.ACTION_PACKAGE_ADDED);
        // A default of -1 means the row must have been written for the check to pass.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "vivo_jovi_smart_voice_installed", -1));
        send(app, Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "vivo_jovi_smart_voice_installed", -1));
    }
}
