/*
 * Starts TormeVanApp in a sandbox where the low-power chip solution is already set, then checks
 * what its start leaves behind. It expects the stored process id, the one-time "clear" flag
 * written false, and both enhancement settings recomputed to 0. It also expects a start of
 * SoundTriggerWrapperService with no wakeup_cmd extra, and no notification with id 1.
 */
package com.vivo.tormevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.vivo.tormevan.services.SoundTriggerWrapperService;
import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.util.PreferencesUtils;

/**
 * The app's start with the low-power chip solution. TormeVanApp reads the property when its class
 * loads: the instrumented package gives these tests a sandbox of their own, where the class is
 * loaded after the property is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.app")
public class TormeVanAppChipTest {

    /** Runs in the sandbox before its first application is created. */
    @BeforeClass
    public static void chipSolution() {
        WakeupTestSupport.chipSolution();
    }

    @Test
    public void chipStartRecomputesEnhanceAndStartsTheWakeupService() {
        Application app = WakeupTestSupport.startApp();
        // getInstance returning the same object shows that the application recorded itself during
        // its start.
        assertSame(app, TormeVanApp.getInstance());
        assertTrue(TormeVanApp.isLowPowerWakeupSupported());
        // A default of -1 makes a missing pid row fail the check instead of matching.
        assertEquals(Process.myPid(), Settings.System.getInt(app.getContentResolver(), "com_vivo_tormevan_pid", -1));
        // The "clear" preference defaults to true here, so reading false proves the first-run
        // reset stored it.
        assertEquals(false, PreferencesUtils.getPreference(app, "clear", true));
        // no enhance project on this model: the enhancement switch is recomputed off, soft enhance forced off
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "wakeup_enhancement_switch", -1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "soft_wakeup_enhance_enabled", -1));
        // the manager's start task starts the wakeup service without a command
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SoundTriggerWrapperService.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("wakeup_cmd"));
        // no enhance, so no notification
        assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(1));
    }
}
