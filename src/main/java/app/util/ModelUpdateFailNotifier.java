/*
 * Decides whether the app should warn that the wake-up voice model needs retraining, and posts or
 * cancels that warning as a notification whose tap opens VoiceprintTrainingActivity. The decision
 * reads WakeupConfigManager, TormeVanUtils and TrainUtil. showNotification first builds a channel
 * through createChannel and stores the NotificationManager in a static field, which the same call
 * then uses to cancel and repost under the fixed notificationId. cancelNotification looks the
 * manager up again from the given context, so it does not depend on showNotification having run.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.R;
import com.vivo.tormevan.activities.VoiceprintTrainingActivity;
import com.vivo.tormevan.app.TormeVanApp;

public class ModelUpdateFailNotifier {
  private static int notificationId = 234868463;
  private static NotificationChannel channel;
  private static String channelId = "tormevan.general";
  private static NotificationManager notificationManager;

  /**
   * A type of 1 moves channelId to the sound channel with importance 4 instead of 2. channelId is
   * static and is never set back, so later calls of any type keep that id.
   */
  private static void createChannel(int type) {
    notificationManager =
        (NotificationManager)
            TormeVanApp.getAppContext().getSystemService("notification");
    int importance = 2;
    if (type == 1) {
      channelId = "tormevan.general.sound";
      importance = 4;
    }

    channel =
        new NotificationChannel(
            channelId, "tormevan", importance);
    notificationManager.createNotificationChannel(channel);
  }

  public static void cancelNotification(Context context) {
    ((NotificationManager) context.getSystemService("notification"))
        .cancel(notificationId);
  }

  /**
   * 是否需要发通知：已训练声纹且isUpdateFailNotify方法返回true，并且getNeedUserRetraining为1或2，
   * 或在该方案下为-1且系统训练器版本与已训练模型版本不一致
   */
  public static boolean shouldShowNotification(Context context) {
    boolean shouldShow = false;
    if (WakeupConfigManager.hasVoiceprint()
        && WakeupConfigManager.isUpdateFailNotify()) {
      // The -1 case also needs a known system trainer version: with system version 3 and trained
      // model version 2 the notification shows, while a system version of -1 never triggers it.
      if (WakeupConfigManager.getNeedUserRetraining(context) == 1
          || WakeupConfigManager.getNeedUserRetraining(context) == 2
          || (TormeVanUtils.isSolutionType0()
          && WakeupConfigManager.getNeedUserRetraining(context) == -1
          && (TrainUtil.getSysTrainerVersion()
          != TrainUtil.getTrainedModelVersion(context)
          && TrainUtil.getSysTrainerVersion() != -1))) {
        shouldShow = true;
      }
    }
    return shouldShow;
  }

  public static void showNotification(Context context, int retrainType) {
    createChannel(retrainType);
    TormeVanLog.logInfo("ModelUpdataFailUtil", "showNotification");
    Intent trainingIntent = new Intent(context, VoiceprintTrainingActivity.class);
    trainingIntent.setFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    int type = WakeupConfigManager.getWakeupWordType();
    trainingIntent.putExtra("key_wakeupword_type", type);
    // Turns the wake-word type into the index extra: 3 becomes -1, -1 becomes 0, and any other
    // value passes through unchanged.
    if (type == 3) {
      type = -1;
    } else if (type == -1) {
      type = 0;
    }
    trainingIntent.putExtra("launchType", 1);
    trainingIntent.putExtra("key_wakeupword_index", type);
    trainingIntent.putExtra("path", "01");
    // Request code 1 with FLAG_UPDATE_CURRENT makes a repeat call replace the extras of the
    // existing pending intent rather than create a second one.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(
            context,
            1,
            trainingIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

    // Retrain types 1 and 2 give an ongoing notification that a tap does not dismiss; other types
    // clear on tap.
    if (retrainType == 1 || retrainType == 2) {
      builder.setAutoCancel(false).setOngoing(true);
    } else {
      builder.setAutoCancel(true);
    }
    Bundle bundle = new Bundle();
    bundle.putInt("vivo.summaryIconRes", R.drawable.voice_wakeup_notification_flag_icon);
    builder
        .setContentIntent(pendingIntent)
        .setContentTitle(context.getString(R.string.model_error))
        .setContentText(context.getString(R.string.model_error_summary))
        .setOnlyAlertOnce(true)
        .setExtras(bundle);
    if (BuildVersionUtils.isSupportedRom()) {
      builder.setSmallIcon(R.drawable.ic_notify_setting);
    } else {
      builder.setSmallIcon(R.drawable.ic_notify_setting_legacy);
    }
    Notification noti = builder.build();

    // Cancelling before notify under the same id replaces any earlier copy instead of adding
    // another.
    notificationManager.cancel(notificationId);
    notificationManager.notify(notificationId, noti);
  }
}
