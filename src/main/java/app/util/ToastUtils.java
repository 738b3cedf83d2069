/*
 * Keeps the last shown toast in one static field so that a later cancel can dismiss it.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time; cancel() takes away the one shown last.
 */
public class ToastUtils {
    private static Toast sToast;

    public static void show(Context context, String text, int duration) {
        // A new toast replaces the field without cancelling the earlier one; only the newest is
        // tracked.
        sToast = Toast.makeText(context, text, duration);
        sToast.show();
    }

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            // Clearing the field makes a second cancel do nothing.
            sToast = null;
        }
    }
}
