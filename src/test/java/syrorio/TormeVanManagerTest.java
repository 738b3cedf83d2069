/*
 * Checks how the app's wake-up manager turns system settings and process events into commands for
 * SoundTriggerWrapperService. Each test starts the app through start(), then changes a setting or
 * calls an observer taken from the manager by reflection. After idling the loopers, it reads the
 * wakeup_cmd extra of the last service start. Command 1 follows the switch turning on, power save
 * ending and the agent dying; command 4 follows the switch turning off and power save starting.
 */
package syrorio;

import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IProcessObserver;
import android.app.IVivoProcessObserver;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.vivo.tormevan.activities.VoiceprintTrainingActivity;
import com.vivo.tormevan.services.SoundTriggerWrapperService;
import com.vivo.tormevan.services.WakeupTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.wakeup.WakeupConfigManager;

/**
 * TormeVanManager's settings observers and process observer, on the low-power chip solution (the
 * switch observer acts only there). Same sandbox set-up as TormeVanAppChipTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.tormevan.app")
public class TormeVanManagerTest {

    /** Runs in the sandbox before its first application is created. */
    @BeforeClass
    public static void chipSolution() {
        // Selects the low-power chip solution, since the switch observer only acts on it.
        WakeupTestSupport.chipSolution();
    }

    private static Application start() {
        Application app = startApp();
        // Clears the service starts made while the app launched, so lastWakeupCmd sees only what
        // the test causes.
        shadowOf(app).clearStartedServices();
        // Marks the voiceprint as trained after the clear.
        Settings.System.putInt(app.getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", 1);
        return app;
    }

    /**
     * Takes the last start of SoundTriggerWrapperService among all recorded starts; it fails if
     * there is none and returns -100 when the intent has no wakeup_cmd extra.
     */
    private static int lastWakeupCmd(Application app) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (SoundTriggerWrapperService.class.getName().equals(intent.getComponent().getClassName())) {
                last = intent;
            }
        }
        assertNotNull("no wakeup service intent", last);
        return last.getIntExtra("wakeup_cmd", -100);
    }

    @Test
    public void wakeupSwitchStartsAndStopsTheWakeupService() {
        Application app = start();
        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 1);
        // Settings observers are notified through the loopers, so the command is only sent after
        // idling.
        idleAll();
        assertEquals(1, lastWakeupCmd(app));

        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 0);
        idleAll();
        assertEquals(4, lastWakeupCmd(app));
    }

    @Test
    public void retrainingFlagPostsTheRetrainNotification() {
        Application app = start();
        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 1);
        // With the switch already on, raising the retrain flag should post the notification and
        // turn the switch back to 0.
        Settings.System.putInt(app.getContentResolver(), "vivo_jovi_smart_voice_need_user_retraining", 1);
        idleAll();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(234868463);
        assertNotNull(notification);
        // The notification's content intent must open the voiceprint training activity.
        Intent training = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(VoiceprintTrainingActivity.class.getName(), training.getComponent().getClassName());
        // voice wakeup is switched off until the voiceprint is trained again
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "tormevan_switch", -1));
    }

    @Test
    public void superPowerSaveInForegroundStopsRecognitionUntilItLeaves() {
        Application app = start();
        // The observers are private fields of the manager held by the application, so reflection
        // is the only way to call them directly.
        Object manager = ReflectionHelpers.getField(app, "wakeupManager");
        IVivoProcessObserver observer = ReflectionHelpers.getField(manager, "vivoProcessObserver");

        // Arguments are pid 4321, uid 1000 and foreground true for the power-save package;
        // entering it sends command 4.
        observer.onForegroundActivitiesChanged(4321, 1000, true, "com.bbk.SuperPowerSave",
                "com.bbk.SuperPowerSave", null);
        assertTrue(WakeupConfigManager.isSuperSavePowerState());
        assertEquals(4, lastWakeupCmd(app));

        // The same package leaving the foreground clears the state and sends command 1.
        observer.onForegroundActivitiesChanged(4321, 1000, false, "com.bbk.SuperPowerSave",
                "com.bbk.SuperPowerSave", null);
        assertFalse(WakeupConfigManager.isSuperSavePowerState());
        assertEquals(1, lastWakeupCmd(app));

        // apps above the system uid are not watched
        observer.onForegroundActivitiesChanged(4322, 10123, true, "com.bbk.SuperPowerSave",
                "com.bbk.SuperPowerSave", null);
        assertFalse(WakeupConfigManager.isSuperSavePowerState());
    }

    @Test
    public void agentDeathRestartsTheWakeupServiceAlsoWhenAnotherDeathFollowsAtOnce() throws Exception {
        Application app = start();
        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 1);
        // the agent com.vivo.agent runs as pid 4321
        Settings.System.putInt(app.getContentResolver(), "vivo_jovi_smart_voice_installed", 1);
        // Stores the agent's pid, so the manager can tell its death apart from other processes'
        // deaths.
        Settings.System.putInt(app.getContentResolver(), "com_vivo_agent_pid", 4321);
        idleAll();
        shadowOf(app).clearStartedServices();
        Object manager = ReflectionHelpers.getField(app, "wakeupManager");
        IProcessObserver observer = ReflectionHelpers.getField(manager, "processObserver");
        // The manager handles process deaths on this static handler's looper.
        Handler handler = ReflectionHelpers.getStaticField(TormeVanManager.class, "messageHandler");

        // both deaths arrive before the manager's thread handles the first
        shadowOf(handler.getLooper()).pause();
        // Pid 4321 matches the stored agent pid; 5555 is an unrelated process whose death must not
        // cancel the restart.
        observer.onProcessDied(4321, 10100);
        observer.onProcessDied(5555, 10200);
        shadowOf(handler.getLooper()).unPause();
        idleAll();
        // The queued deaths still end with command 1, so the agent's death restart survives the
        // second death.
        assertEquals(1, lastWakeupCmd(app));
    }
}
