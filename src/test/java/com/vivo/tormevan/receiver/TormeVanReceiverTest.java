/*
 * Sends, with the broadcast permission, each action that TormeVanReceiver is registered for at the
 * app's start, and checks the effect of each. Stopping enhance clears the setting and notification
 * 1; entering enhance opens the agent's wakeup settings and removes that notification. The train
 * action posts the retraining notification and schedules the next alarm; a user switch kills the
 * process. A car-kit Bluetooth connection turns enhance on, and Bluetooth turning off turns it off
 * again. State is seeded through WakeupConfigManager and Settings, and work is drained after each
 * step.
 */
package com.vivo.tormevan.receiver;

import static com.vivo.tormevan.services.WakeupTestSupport.idleAll;
import static com.vivo.tormevan.services.WakeupTestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.vivo.tormevan.activities.VoiceprintTrainingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import app.util.VoiceTrainUtil;
import app.wakeup.WakeupConfigManager;

/** The actions TormeVanReceiver is registered for at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TormeVanReceiverTest {
    /**
     * The receiver is registered with this permission, so each test broadcast carries it in order
     * to be delivered.
     */
    private static final String PERMISSION = "com.vivo.tormevan.permission.BROADCAST";
    private static final String TRAIN_ACTION = "com.vivo.tormevan.action_train_updata";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Lets the shadow alarm manager report that exact alarms may be scheduled, as the
        // train-alarm test needs.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // the manager registers its settings observers on its start thread
        idleAll();
    }

    /**
     * Sends with the permission, then idles the main looper so onReceive has finished before the
     * assertions.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent, PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void stopEnhanceTurnsEnhanceOffAndRemovesItsNotification() {
        WakeupConfigManager.setWakeupEnhance(true);
        // Notification 1 is shown first, so its removal can be observed.
        WakeupConfigManager.updateNotificationState(true, false);
        assertNotNull(shadowOf(notifications()).getNotification(1));

        send(new Intent("android.intent.action.STOP_WAKEUP_ENHANCE"));
        assertEquals(0, setting("wakeup_enhance_enabled"));
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void enterEnhanceOpensTheAgentsWakeupSettings() {
        // Notification 1 is shown so the test can see that entering enhance also removes it.
        WakeupConfigManager.updateNotificationState(true, false);
        send(new Intent("android.intent.action.ENTER_WAKEUP_ENHANCE"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.vivo.agent.view.activities.WakeupSettingsActivity", started.getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void trainAlarmShowsRetrainNotificationAndSchedulesTheNextOne() {
        // Seeds a trained voiceprint and the retraining state before the train broadcast is sent.
        Settings.System.putInt(app.getContentResolver(), "com_vivo_agent_wakeup_voiceprint_trained", 1);
        Settings.System.putInt(app.getContentResolver(), "vivo_jovi_smart_voice_need_user_retraining", 2);
        // the manager's retraining observer counts one notice too
        WakeupConfigManager.setBgTrainFailNotifyCount(3);

        send(new Intent(TRAIN_ACTION));
        idleAll();
        // Looks the notification up by its id, then unwraps its PendingIntent through the shadow
        // to the intent it holds.
        Intent training = shadowOf(shadowOf(notifications()).getNotification(234868463).contentIntent).getSavedIntent();
        assertEquals(VoiceprintTrainingActivity.class.getName(), training.getComponent().getClassName());
        assertEquals(1, WakeupConfigManager.getBgTrainFailNotifyCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm returns the earliest alarm without removing it. Its operation
        // carries TRAIN_ACTION, so the next alarm fires the same broadcast again.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(TRAIN_ACTION, shadowOf(next.operation).getSavedIntent().getAction());

        // the alarm is cancelled through the same intent it was set with
        VoiceTrainUtil.getInstance().cancelAlarm(app, TRAIN_ACTION);
        // An empty list shows that the cancel matched the scheduled PendingIntent and that no
        // other alarm was left.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void userSwitchEndsTheProcess() {
        // ShadowProcess records the pid passed to the kill instead of ending the test JVM, so the
        // kill can be asserted.
        send(new Intent(Intent.ACTION_USER_SWITCHED).putExtra(Intent.EXTRA_USER_HANDLE, 10));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void carKitConnectionTurnsAutoEnhanceOnAndBluetoothOffTurnsItOff() {
        // auto wakeup is switched on while voice wakeup is still off, so its observer leaves enhance alone
        Settings.System.putInt(app.getContentResolver(), "wakeup_auto_enabled", 1);
        // Drains the auto-wakeup observer before voice wakeup is switched on.
        idleAll();
        Settings.Global.putInt(app.getContentResolver(), "tormevan_car_bluetooth_test", 1);
        Settings.System.putInt(app.getContentResolver(), "tormevan_switch", 1);
        // Drains the observers for the Global test setting and the main switch.
        idleAll();
        // Enhance is still 0 before any Bluetooth event, so the 1 below comes from the connection
        // alone.
        assertEquals(0, setting("wakeup_enhance_enabled"));
        // getRemoteDevice builds the device from its address; the device is not bonded.
        BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        send(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        assertEquals(1, setting("wakeup_enhance_enabled"));

        // Bluetooth turning off is a separate adapter-state action, and it brings the setting back
        // to 0.
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(0, setting("wakeup_enhance_enabled"));
    }
}
