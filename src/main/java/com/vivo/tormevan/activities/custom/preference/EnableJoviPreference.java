/*
 * Shows a settings row with a tappable text that opens another settings screen, plus a summary
 * text; all four constructors set the same layout. On each bind both text views get custom
 * weights, and the tappable text gets a listener that starts an activity for a custom intent
 * action, passing an extra that names a settings entry. The row itself is then made unclickable,
 * so only the text reacts to taps.
 */
package com.vivo.tormevan.activities.custom.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.tormevan.R;

import app.util.TormeVanLog;

public class EnableJoviPreference extends Preference {
    public EnableJoviPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(2131492923);
    }

    public EnableJoviPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(2131492923);
    }

    public EnableJoviPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(2131492923);
    }

    public EnableJoviPreference(Context context) {
        super(context);
        setLayoutResource(2131492923);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        TormeVanLog.logDebug("EnableJoviPreference" , "onBindView");
        super.onBindViewHolder(holder);
        final TextView jumpText = (TextView) holder.findViewById(R.id.check_open_text);
        final TextView tipText = (TextView)holder.findViewById(R.id.bt_switch_summary);
        VTextWeightUtils.setTextWeightCustom(jumpText, 75);
        VTextWeightUtils.setTextWeightCustom(tipText, 60);

        // A new listener is set on every bind, replacing the one from any previous bind of a
        // recycled view.
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("vivo.intent.action.JOVI_SETTINGS");
                intent.putExtra(":settings:fragment_args_key", "jovi_uninstall_switch");
                getContext().startActivity(intent);
            }
        });

        // Runs after super because the base bind sets the row's click listener; clearing it means
        // taps outside the tappable text do nothing.
        holder.itemView.setOnClickListener(null);
    }
}
