/*
 * Decides whether the permission or instruction dialog is still needed, and shows it.
 * isUserConfirmed combines low-power wakeup support, SpecialStateUtil and the soft-wakeup-enhance
 * flags. showPermissionDialog dismisses any earlier dialog, returns null when the activity is gone
 * or confirmation is already true, and otherwise shows a new dialog and returns it so the caller
 * can pass it back next time.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import app.wakeup.WakeupConfigManager;

import com.torviria.widget.dialog.VigourDialogBuilder;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

public class PermissionUtils {

    public static boolean isUserConfirmed() {
        // True when low-power wakeup is unsupported or SpecialStateUtil asks for the instruction
        // dialog; the check below can still force it to false.
        boolean isConfirmPermissionDialog = !TormeVanApp.isLowPowerWakeupSupported()
                || SpecialStateUtil.shouldShowInstructionDialog();
        // While the soft wakeup enhance switch is on and the brighten dialog has not been shown,
        // the result is false whatever the first expression gave.
        if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn() && !WakeupConfigManager.isBrightenWakeupDialogShown()) {
            isConfirmPermissionDialog = false;
        }
        TormeVanLog.logInfo("PermissionUtils", "isUserConfirmPermissionDialog " + isConfirmPermissionDialog);
        return isConfirmPermissionDialog;
    }

    public static Dialog showPermissionDialog(Activity activity, Dialog dialog, DialogInterface.OnClickListener onPositiveClick, DialogInterface.OnClickListener onNegativeClick, DialogInterface.OnDismissListener onDismiss, DialogInterface.OnKeyListener keyListener) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        // The old dialog is dismissed before the confirmation check, so a caller loses its current
        // dialog even when this method then returns null.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (PermissionUtils.isUserConfirmed()) {
            return null;
        }
        VigourDialogBuilder builder = ViewSettingsUtils.createDialogBuilder(activity);
        builder.setIcon(R.drawable.ic_dialog_logo);
        // Low-power support takes priority in choosing the message; the second branch uses the
        // same condition that forced false in isUserConfirmed. If neither holds, no custom message
        // is set.
        if (TormeVanApp.isLowPowerWakeupSupported()) {
            builder.setVigourMessageCustom(R.string.secial_perssion_dialog);
        } else if (WakeupConfigManager.isSoftWakeupEnhanceSwitchOn() && !WakeupConfigManager.isBrightenWakeupDialogShown()) {
            builder.setVigourMessageCustom(R.string.splashperssion_dialog);
        }
        // Each button and listener is added only when non-null, so passing null for
        // onPositiveClick leaves out the continue button entirely.
        if (onPositiveClick != null) {
            builder.setPositiveButton(R.string.read_continue, onPositiveClick);
        }
        if (onNegativeClick != null) {
            builder.setNegativeButton(R.string.cancel, onNegativeClick);
        }
        if (keyListener != null) {
            builder.setOnKeyListener(keyListener);
        }
        if (onDismiss != null) {
            builder.setOnDismissListener(onDismiss);
        }
        Dialog alertDialog = builder.create();
        // Outside taps do not dismiss the dialog, so it closes only through a button, the key
        // listener or code.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
        return alertDialog;
    }
}
