/*
 * Dispatches many unrelated system and app broadcasts by action string. The actions cover model
 * retraining notices, log config refresh, user switch, the wakeup-enhance notification, music play
 * and pause, volume, network changes and Bluetooth car-kit state. Each branch hands off to
 * WakeupConfigManager, TormeVanLog, ApkUpdateUtil or a system service and keeps no state between
 * broadcasts. Each broadcast takes only the first matching branch, and unknown actions are
 * ignored.
 */
package com.vivo.tormevan.receiver;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Process;

import java.lang.reflect.Method;

import com.vivo.tormevan.activities.WakeupSettingsActivity;
import com.vivo.tormevan.app.TormeVanApp;

import app.wakeup.WakeupConfigManager;

import app.util.TrainUtil;
import app.util.ApkUpdateUtil;
import app.util.TormeVanUtils;
import app.util.TormeVanLog;
import app.util.ModelUpdateFailNotifier;

public class TormeVanReceiver extends BroadcastReceiver {

    private final String tag = "TormeVanReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        TormeVanLog.logDebug(tag, "action = " + action);
        if ("com.vivo.tormevan.action_train_updata".equals(action)) {
            int resetPathCode = WakeupConfigManager.getNeedUserRetraining(context);
            if (WakeupConfigManager.isModelUpdateEnabled()) {
                // A notice is shown only when model updates are enabled, the notifier allows one
                // and a retraining reason code is positive. Code 1 maps to failure type 0 and any
                // other positive code, such as 2, maps to type 1. The train count is then
                // decremented.
                if (ModelUpdateFailNotifier.shouldShowNotification(context) && resetPathCode > 0) {
                    int failedReasonType = (resetPathCode == 1) ? 0 : 1;
                    ModelUpdateFailNotifier.showNotification(context, failedReasonType);
                    TrainUtil.decrementTrainCount();
                }
            }
        } else  if ("android.vivo.bbklog.action.CHANGED".equals(action)) {
            TormeVanLog.refreshLogConfig(intent);
        }  else if ("android.intent.action.USER_SWITCHED".equals(action)) {
            int switchUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);
            TormeVanLog.logInfo(tag, "User switch curUser " + switchUserId +
                    ", current uid = " + ActivityManager.getCurrentUser() +
                    ", pid = " + Process.myPid());
            // Ends this process on any user switch, after logging the new user id and the current
            // user.
            Process.killProcess(Process.myPid());
        } else if ("android.intent.action.STOP_WAKEUP_ENHANCE".equals(action)) {
            WakeupConfigManager.setWakeupEnhance(false);
            // Turns wakeup enhance off first, then refreshes the notification with both flags
            // false.
            WakeupConfigManager.updateNotificationState(false, false);
        } else if ("android.intent.action.ENTER_WAKEUP_ENHANCE".equals(action)) {
            try {
                // Collapses the status bar through reflection on collapsePanels. If that fails it
                // is only logged, and the settings screen still opens.
                Object statusBarManger = context.getSystemService("statusbar");
                Method collapse = statusBarManger.getClass().getMethod("collapsePanels");
                collapse.invoke(statusBarManger);
            } catch (Exception e) {
                TormeVanLog.logInfo(tag, "updateNotification e = " + e);
            }
            int appVerCode = TormeVanUtils.getPackageVersionCode(context, context.getPackageName());
            // Opens this app's own WakeupSettingsActivity only when both this app and the agent
            // package meet their minimum version codes. Otherwise it opens the agent's settings
            // activity by explicit component.
            if ((appVerCode >= 91200) && (TormeVanUtils.getPackageVersionCode(context, WakeupConfigManager.getAgentPackageName(context)) >= 32000)) {
                Intent settingActivityIntent = new Intent();
                settingActivityIntent.setClass(TormeVanApp.getAppContext(), WakeupSettingsActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver context has no activity
                // task to start into.
                settingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingActivityIntent);
            } else {
                Intent settingActivityIntent = new Intent("vivo.intent.action.JOVI_WAKEUP_SETTINGS");
                settingActivityIntent.setComponent(new ComponentName(WakeupConfigManager.getAgentPackageName(TormeVanApp.getAppContext()), "com.vivo.agent.view.activities.WakeupSettingsActivity"));
                settingActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingActivityIntent);
            }

            // Without low-power wakeup support the notification is cleared after opening settings.
            // With support it is left as it is.
            if (!TormeVanApp.isLowPowerWakeupSupported()) {
                WakeupConfigManager.updateNotificationState(false, false);
            }

        } else if ("action_play_pause_music".equals(intent.getAction())) {
            TormeVanLog.logInfo(tag, "ACTION_PLAY_PAUSE_MUSIC");
            try {
                int flag = intent.getIntExtra("play", 0);
                // Only a play extra of 1 sends "play". A missing extra (default 0) or any other
                // value sends "pause".
                String action1 = flag != 1 ? "pause" : "play";

                Intent mIntent = new Intent();
                mIntent.setComponent(new ComponentName("com.android.bbkmusic", "com.android.bbkmusic.service.MusicService"));
                mIntent.setAction("com.android.bbkmusic.action.service.start");
                mIntent.putExtra("command", action1);
                context.startService(mIntent);
            } catch (Exception e) {
                TormeVanLog.logWarn(tag, "ACTION_PLAY_PAUSE_MUSIC Exception e" + e);
            }
        } else if ("action_adjust_volume".equals(intent.getAction())) {
            try {
                // Defaults are volume index 20 on the music stream. Flags 0 sets the volume
                // without showing the system volume UI.
                int progress = intent.getIntExtra("progress", 20);
                int streamType = intent.getIntExtra("type", AudioManager.STREAM_MUSIC);
                TormeVanLog.logInfo(tag, "ACTION_ADJUST_VOLUME progress : " + progress +
                        " , type : " + streamType);
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.setStreamVolume(streamType, progress, 0);
            } catch (Exception e) {
                TormeVanLog.logWarn(tag, "ACTION_ADJUST_VOLUME Exception e" + e);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            //get network type
            int netType = ApkUpdateUtil.getNetworkType();
            TormeVanLog.logInfo(tag, "CONNECTIVITY_ACTION netType : " + netType);

            // Network type 1 starts an upgrade check, type 2 cancels a running download, and any
            // other type does nothing.
            if (netType == 1) {
                ApkUpdateUtil.checkUpgrade();
            } else if (netType == 2) {
                ApkUpdateUtil.cancelDownload();
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            TormeVanLog.logInfo(tag, "Bluetooth is state : " + state);
            // Only adapter off reaches WakeupConfigManager. Every other adapter state is just
            // logged.
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    WakeupConfigManager.updateCarBluetoothState(state);
                    break;
                default:
                    break;
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action))  {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            TormeVanLog.logInfo(tag, "onReceive:ACTION_CONNECTION_STATE_CHANGED  = " + state + ", device = " + device.getAddress());
            // Like BluetoothStateReceiver but with no listener: only car-kit devices pass their
            // connection state to WakeupConfigManager.
            if (WakeupConfigManager.isCarKitDevice(device)) {
                WakeupConfigManager.onBluetoothStateChanged(state);
            }
        }
    }

}
