/*
 * Sends commands to VoiceModelUpdataService and schedules the alarm used to retry background
 * training. Each static start or stop method starts the service with an intent whose
 * model_update_cmd extra picks the action: 0 starts background training, 1 second training, 2
 * stops background training, 3 stops the service, and 4 starts auto training; commands 1 and 4
 * also carry a keyword id. The alarm methods run through the singleton, and cancelAlarm and
 * setExactAlarm build the same broadcast PendingIntent from action, package and request code 0, so
 * one can cancel what the other set. startBackgroundTrainingIfPossible checks whether retraining
 * is needed, then cancels the pending alarm, syncs the trainer version and starts the service, in
 * that order.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.tormevan.services.VoiceModelUpdataService;

import app.wakeup.WakeupConfigManager;

import java.util.Calendar;

public class VoiceTrainUtil
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static VoiceTrainUtil instance;

    // 数据键名
    private final String upgradeModelInfoName = "upgrade_model_info";
    private final String lastCheckTimeName = "last_check_time";

    private VoiceTrainUtil() {
    }

    public static VoiceTrainUtil getInstance() {
        if (instance == null) {
            // Locks on TormeVanUtils.class rather than this class; any other code locking that
            // class shares the monitor.
            synchronized (app.util.TormeVanUtils.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new VoiceTrainUtil();
                }
            }
        }
        return instance;
    }

    public static void startAutoTraining(int kwid) {
        TormeVanLog.logDebug("VoiceTrainUtil", "startAutoTraining");
        Intent intent = new Intent(TormeVanApp.getAppContext(), VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 4);
        intent.putExtra("model_update_kwid", kwid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TormeVanApp.getAppContext().startService(intent);
    }

    public static void startBackgroundTraining() {
        TormeVanLog.logDebug("VoiceTrainUtil", "startBackgroundTraining");
        Intent intent = new Intent(TormeVanApp.getAppContext(), VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TormeVanApp.getAppContext().startService(intent);
    }

    // Starts second training for keyword 1 when its model path is an ".intr" model
    public static void startSecondTrainingIfNeeded() {
        // Only keyword 1 is considered, and both the config flag and a model path containing
        // ".intr" anywhere are required.
        if (WakeupConfigManager.isSecondTrainEnabled() && PathUtils.getFullPath(1).contains(".intr")) {
            startSecondTraining(1);
        }
    }

    public static void startSecondTraining(int kwid) {
        TormeVanLog.logDebug("VoiceTrainUtil", "startSecondTraining kwid " + kwid);
        Intent intent = new Intent(TormeVanApp.getAppContext(), VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 1);
        intent.putExtra("model_update_kwid", kwid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TormeVanApp.getAppContext().startService(intent);
    }

    public static void stopBackgroundTraining() {
        TormeVanLog.logDebug("VoiceTrainUtil", "stopBackgroundTraining");
        Intent intent = new Intent(TormeVanApp.getAppContext(), VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TormeVanApp.getAppContext().startService(intent);
    }

    public static void stopBgTrainingService() {
        TormeVanLog.logDebug("VoiceTrainUtil", "stopBgTrainingService");
        Intent intent = new Intent(TormeVanApp.getAppContext(), VoiceModelUpdataService.class);
        intent.putExtra("model_update_cmd", 3);
        TormeVanApp.getAppContext().startService(intent);
    }

    public void cancelAlarm(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // Same action, package and request code as setExactAlarm, so this finds the PendingIntent
        // that method registered; the null check skips cancel when getBroadcast returns none.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 603979776);
        if (pi != null) {
            alarmManager.cancel(pi);
        }
    }

    public void setExactAlarm(Context context, long time, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 335544320);
        if (pi != null) {
            alarmManager.cancel(pi);
        }
        // The PendingIntent from the previous line was cancelled just before, so only one alarm
        // per action is pending, and it fires even while the device is idle.
        alarmManager.setExactAndAllowWhileIdle(0, time, pi);
    }

    public void scheduleFailNotifyAlarm() {
        Calendar calendar = Calendar.getInstance();
        // The hour read here is only logged; the two field changes below shift the calendar, while
        // minutes, seconds and milliseconds keep their current values in the alarm time.
        int hour = calendar.get(11);
        calendar.add(5, 1);
        calendar.set(11, 20);
        TormeVanLog.logDebug("VoiceTrainUtil", "setNextBgTrainFailNotifyAlarm: hour = " + hour + ", calendar = " + calendar.getTimeInMillis());
        cancelAlarm(TormeVanApp.getAppContext(), "com.vivo.tormevan.action_train_updata");
        setExactAlarm(TormeVanApp.getAppContext(), calendar.getTimeInMillis(), "com.vivo.tormevan.action_train_updata");
    }

    public boolean startBackgroundTrainingIfPossible(Context context) {
        // When no retraining is needed, the method returns false and leaves any pending alarm in
        // place.
        if (!TrainUtil.needModelTrainAgain(context)) {
            return false;
        }
        // The pending retry alarm is dropped because training starts now, and the trainer version
        // is synced before the service is started.
        cancelAlarm(context, "com.vivo.tormevan.action_train_updata");
        TrainUtil.syncSysTrainerVersion();
        startBackgroundTraining();
        return true;
    }
}
