/*
 * Creates explicit Intents aimed at SoundTriggerWrapperService; the start and stop builders both
 * begin from createServiceIntent and add a "wakeup_cmd" extra of 1 or 4, while the bare Intent
 * carries no command.
 */
package syrorio;

import android.content.Context;
import android.content.Intent;

import com.vivo.tormevan.services.SoundTriggerWrapperService;

/**
 * Builds Intents addressed to SoundTriggerWrapperService.
 */
public class WakeupIntents {

    public static Intent createStopIntent(Context context) {
        Intent intent = createServiceIntent(context);
        intent.putExtra("wakeup_cmd", 4);
        return intent;
    }

    public static Intent createStartIntent(Context context) {
        Intent intent = createServiceIntent(context);
        intent.putExtra("wakeup_cmd", 1);
        return intent;
    }

    public static Intent createServiceIntent(Context context) {
        Intent intent = new Intent(context, SoundTriggerWrapperService.class);
        return intent;
    }
}
