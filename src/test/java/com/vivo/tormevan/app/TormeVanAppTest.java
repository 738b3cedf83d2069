/*
 * Checks TormeVanApp's start under the default properties, where the Robolectric application is
 * the app itself. It verifies the stored pid and first-run settings, the receivers registered with
 * their permission and actions, and the optional receivers that are left out. A second test drains
 * the start work, gives the app a connected mobile network and resets ApkUpdateUtil's static flag.
 * It then marks the instruction dialog as shown and expects the update check to end
 * install-pending.
 */
package com.vivo.tormevan.app;

import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;
import android.provider.Settings;

import com.vivo.tormevan.receiver.PackageReceiver;
import com.vivo.tormevan.receiver.TormeVanReceiver;
import com.vivo.tormevan.receiver.WakeupWordUpdataReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.util.ApkUpdateUtil;
import app.util.PreferencesUtils;
import app.util.SpecialStateUtil;

/** The app's start with the default properties (no low-power chip solution). */
@RunWith(RobolectricTestRunner.class)
public class TormeVanAppTest {

    /**
     * Returns the first registered wrapper whose receiver is an instance of type, or null when
     * there is none. Because isInstance also matches subclasses, an earlier-registered subclass of
     * type would be returned instead.
     */
    private static ShadowApplication.Wrapper find(List<ShadowApplication.Wrapper> wrappers,
            Class<? extends BroadcastReceiver> type) {
        for (ShadowApplication.Wrapper wrapper : wrappers) {
            if (type.isInstance(wrapper.getBroadcastReceiver())) {
                return wrapper;
            }
        }
        return null;
    }

    @Test
    public void startRunsToItsEndAndRegistersTheReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TormeVanApp);
        assertSame(app, TormeVanApp.getInstance());
        assertFalse(TormeVanApp.isLowPowerWakeupSupported());
        assertEquals(Process.myPid(), Settings.System.getInt(app.getContentResolver(), "com_vivo_tormevan_pid", -1));
        // the first run reset all settings once
        assertEquals(false, PreferencesUtils.getPreference(app, "clear", true));
        // Each read uses a -1 default, so these checks prove the start actually wrote 0, 1 and 0
        // rather than leaving the rows absent.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "wakeup_enhance_enabled", -1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "tormevan_aov_config", -1));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "com_vivo_vociewakeup_care_mode_support", -1));

        // Receivers are looked up by class through find, so the checks do not depend on the order
        // of registration.
        List<ShadowApplication.Wrapper> receivers = shadowOf(app).getRegisteredReceivers();
        ShadowApplication.Wrapper main = find(receivers, TormeVanReceiver.class);
        // If TormeVanReceiver were not registered, find returns null and this line throws
        // NullPointerException instead of failing an assertion.
        assertEquals("com.vivo.tormevan.permission.BROADCAST", main.broadcastPermission);
        for (String action : new String[]{"com.vivo.tormevan.action_train_updata",
                "android.vivo.bbklog.action.CHANGED", Intent.ACTION_USER_SWITCHED,
                "android.intent.action.STOP_WAKEUP_ENHANCE", "android.intent.action.ENTER_WAKEUP_ENHANCE",
                "android.net.conn.CONNECTIVITY_CHANGE", "android.bluetooth.adapter.action.STATE_CHANGED",
                "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"}) {
            // The action string is passed as the assertion message, so a failure names the action
            // that is missing.
            assertTrue(action, main.getIntentFilter().hasAction(action));
        }
        // the auto-test actions come only with auto test on
        assertFalse(main.getIntentFilter().hasAction("action_adjust_volume"));
        assertTrue(find(receivers, WakeupWordUpdataReceiver.class).getIntentFilter()
                .hasAction("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_TormeVan"));
        // without the launcher-uninstallable property the package receiver stays out
        assertEquals(null, find(receivers, PackageReceiver.class));
    }

    @Test
    public void confirmingTheInstructionDialogReleasesTheUpdateCheck() {
        Application app = RuntimeEnvironment.getApplication();
        // Work queued during the app's start runs first, before the network state is set up.
        idleAll();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A connected TYPE_MOBILE network: the comment below expects the check to see mobile data
        // and wait for Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Clears the static flag through reflection, so the final true can only come from the
        // check that is released below.
        ReflectionHelpers.setStaticField(ApkUpdateUtil.class, "installPending", false);

        SpecialStateUtil.markInstructionDialogShown();
        // Drains the work that marking the dialog triggers, so the update check has run before the
        // flag is read.
        idleAll();
        // the check ran, and on mobile data it waits for Wi-Fi
        assertTrue(ApkUpdateUtil.isInstallPending());
    }
}
