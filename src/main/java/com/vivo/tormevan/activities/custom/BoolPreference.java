/*
 * Renders a preference row with a switch, a title, a summary and an optional divider, and keeps
 * its own checked flag, title and listener instead of the base Preference's. onBindView wires up
 * the switch and pushes the stored state into the newly bound views. Toggling the switch updates
 * checked and goes straight to the listener passed to setOnPreferenceChangeListener. setTitle
 * stores the text and, once the row is bound, also updates the title view.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BbkMoveBoolButton;
import android.widget.TextView;

import com.vivo.tormevan.app.TormeVanApp;
import com.vivo.widget.theme.R;

public class BoolPreference extends Preference {
    private boolean checked;
    private String title;
    private BbkMoveBoolButton switchButton;
    private OnPreferenceChangeListener changeListener;
    private boolean dividerVisible;
    private View divider;
    private String summaryString;
    private TextView titleView;
    private TextView summaryView;
    private View itemView;

    public BoolPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoolPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isRecycleEnabled() {
        // Returning false makes the list inflate a new row for this preference rather than reuse
        // another row's view.
        return false;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        itemView = view;
        switchButton = (BbkMoveBoolButton) view.findViewById(com.vivo.tormevan.R.id.switchWidget);
        if (switchButton != null) {
            switchButton.setOnBBKCheckedChangeListener(new BbkMoveBoolButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(BbkMoveBoolButton view, boolean checked) {
                    BoolPreference.this.checked = checked;
                    // The listener is called every time the switch changes, so one must be set
                    // before the user can toggle it; its return value is not used.
                    changeListener.onPreferenceChange(BoolPreference.this, checked);

                }
            });
            switchButton.setChecked(checked);
            switchButton.setEnabled(isEnabled());
        }
        divider = view.findViewById(com.vivo.tormevan.R.id.divide_line);
        titleView = (TextView) view.findViewById(com.vivo.widget.theme.R.id.title);
        summaryView = (TextView) view.findViewById(com.vivo.tormevan.R.id.summary);
        if (titleView != null) {
            titleView.setText(title);
            // Disabled rows show the title and summary at half opacity.
            if (isEnabled()) {
                titleView.setAlpha(1.0f);
            } else {
                titleView.setAlpha(0.5f);
            }
            titleView.setEnabled(isEnabled());
        }
        if (summaryView != null) {
            summaryView.setText(getSummary());
            if (isEnabled()) {
                summaryView.setAlpha(1.0f);
            } else {
                summaryView.setAlpha(0.5f);
            }
            summaryView.setEnabled(isEnabled());
        }
        if (divider != null) {
            if (dividerVisible) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
        // The listener is kept only in this field and is not passed to the base class, so only the
        // switch callback reaches it.
        changeListener = onPreferenceChangeListener;
    }

    @Override
    public void setTitle(CharSequence s) {
        title = s.toString();
        // Before the first bind titleView is null, so only the stored title changes and onBindView
        // applies it later.
        if (titleView != null) {
            Context context = TormeVanApp.getAppContext();
            // A row titled with the app_permission string gets the menu_item_normal_height minimum
            // height, and only when setTitle runs after binding.
            if (context.getString(com.vivo.tormevan.R.string.app_permission).equals(title)) {
                if (itemView != null) {
                    itemView.setMinimumHeight((int) context.getResources().getDimension(com.vivo.tormevan.R.dimen.menu_item_normal_height));
                }
            }
            titleView.setText(title);
        }
    }
}
