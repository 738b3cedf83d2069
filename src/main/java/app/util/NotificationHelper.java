/*
 * Posts or removes one status-bar notification, id 2, whose text is the
 * Voice_Service_Sleep_Notice_Title string and whose tap sends the ENTER_WAKEUP_ENHANCE broadcast.
 * When isNotify is false, or super-save-power mode is on, it cancels that notification and
 * collapses the status-bar panels instead. Both branches log any exception and do not throw it, so
 * callers never see a failure.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.wakeup.WakeupConfigManager;

import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

public class NotificationHelper {

    /**
     * API 26 is needed because the channel-based Notification.Builder constructor and
     * NotificationChannel do not exist on earlier releases.
     */
    @TargetApi(26)
    public static void updateDisableNotification(boolean isNotify) {
        TormeVanLog.logDebug("NotificationUtils", "updateTormeVanDisableNotification isNotify : " + isNotify);
        // A notification is posted only when both conditions hold; every other combination,
        // including isNotify true with super-save-power on, takes the cancel branch.
        if (isNotify && !WakeupConfigManager.isSuperSavePower()) {
            String title = TormeVanApp.getAppContext().getString(R.string.Voice_Service_Sleep_Notice_Title);
            Intent intentClose = new Intent();
            intentClose.setAction("android.intent.action.ENTER_WAKEUP_ENHANCE");
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse and update one
            // PendingIntent rather than piling up new ones; FLAG_IMMUTABLE keeps receivers from
            // changing the wrapped intent.
            PendingIntent intent = PendingIntent.getBroadcast(TormeVanApp.getAppContext(), 0, intentClose, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                Bundle b = new Bundle();
                b.putInt("vivo.summaryIconRes", R.drawable.ic_vivo_logo);

                NotificationChannel mChannelSoundDefault = new NotificationChannel("com.vivo.tormevan.channelSoundDefault", TormeVanApp.getAppContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);

                NotificationManager mNotificationManager = (NotificationManager) TormeVanApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists does not create a second one, so
                // calling this on every show is harmless.
                mNotificationManager.createNotificationChannel(mChannelSoundDefault);
                Notification.Builder ntfbuilder = new Notification.Builder(TormeVanApp.getAppContext(), "com.vivo.tormevan.channelSoundDefault");
                ntfbuilder.setSmallIcon(R.drawable.status_icon);
                // setAutoCancel removes the notification once it is tapped, so a tap both sends
                // the broadcast and clears it.
                ntfbuilder.setContentText(title).setContentIntent(intent).setAutoCancel(true);
                // The id 2 must match cancel(2) in the else branch; changing one without the other
                // leaves a notification that can no longer be removed.
                mNotificationManager.notify(2, ntfbuilder.build());

            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable("NotificationUtils", "updateTormeVanDisableNotification exception!", e);
            }

        } else {
            try {
                NotificationManager nm = (NotificationManager) TormeVanApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(2);
                // The status-bar service is kept as a plain Object and collapsePanels is called by
                // reflection; if either lookup fails, the catch below logs it after the cancel has
                // already happened.
                Object statusBarManager = TormeVanApp.getAppContext().getSystemService("statusbar");
                statusBarManager.getClass().getMethod("collapsePanels").invoke(statusBarManager);
            } catch (Exception e) {
                TormeVanLog.logErrorWithThrowable("NotificationUtils", "updateTormeVanDisableNotification exception!", e);
            }
        }

    }
}
