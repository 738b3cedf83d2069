/*
 * Shows a settings row that displays either a plain status line or a tappable link, chosen by the
 * canOperate flag. The flag can be set through updateOperateStatus before or after the row is
 * bound: it is stored in the field, and onBindViewHolder looks up both text views, reapplies the
 * stored flag and then builds the link text. Tapping the link's last four characters asks
 * AovManager to show its privacy dialog, but only while canOperate is true and the reported
 * privacy status is not 0.
 */
package com.vivo.tormevan.activities.custom.preference;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.torviria.core.utils.VTextWeightUtils;
import com.vivo.tormevan.R;

import app.util.TormeVanLog;
import tormevan.manager.AovManager;

public class DisableStatuesPreference extends Preference {
    private static final String TAG = "DisableStatuesPreference";
    /**
     * Both view references are null until the first bind and are replaced on each rebind, so
     * updateOperateStatus can only toggle visibility once a holder has been bound.
     */
    private TextView statusText;
    private TextView operateLinkText;

    /**
     * Kept across binds so that a value set before the views exist is applied at the next
     * onBindViewHolder; also read on each link tap.
     */
    private boolean canOperate = false;

    /**
     * Every constructor sets the same layout, which must contain the status_text and
     * check_agree_and_open_text views looked up in onBindViewHolder.
     */
    public DisableStatuesPreference(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(2131492922);
    }

    public DisableStatuesPreference(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(2131492922);
    }

    public DisableStatuesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(2131492922);
    }

    public DisableStatuesPreference(Context context) {
        super(context);
        setLayoutResource(2131492922);
    }

    // Makes the last four characters of the text a clickable, highlighted link.
    private void setupClickableText() {
        SpannableString spannableString = new SpannableString(getContext().getString(2131755335));

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), 2131099696));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TormeVanLog.logDebug(TAG,"onClick canOperate " + canOperate);
                // The flag is read at tap time, not bind time, so a later
                // updateOperateStatus(false) disables the link even without a rebind.
                if (canOperate && AovManager.getInstance().getPrivacyStatus() != 0) {
                    AovManager.getInstance().showPrivacyDialogIfNeeded();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // All three spans cover the range from length minus 4 up to length; for a 10-character
        // string that is indices 6 to 9. The string needs at least four characters or setSpan
        // throws.
        spannableString.setSpan(clickableSpan, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // TypefaceSpan(Typeface) exists only from API 28, so older devices get the colored link
        // without the weight-75 typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TypefaceSpan typefaceSpan = new TypefaceSpan(VTextWeightUtils.getHanYiTypeface(75));
            spannableString.setSpan(typefaceSpan, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        operateLinkText.setText(spannableString);
        // LinkMovementMethod routes touches to the ClickableSpan; without it onClick never fires.
        operateLinkText.setMovementMethod(LinkMovementMethod.getInstance());

        // A transparent highlight hides the background LinkMovementMethod draws over the link
        // while it is pressed.
        operateLinkText.setHighlightColor(ContextCompat.getColor(getContext(),android.R.color.transparent));
    }

    public void updateOperateStatus(boolean canOperate){
        TormeVanLog.logDebug(TAG,"updateOperateStatus " + canOperate);
        this.canOperate = canOperate;
        // Before the first bind only the flag is stored; onBindViewHolder applies it later.
        if (null != statusText && null != operateLinkText){
            if (canOperate){
                statusText.setVisibility(View.GONE);
                operateLinkText.setVisibility(View.VISIBLE);
            }else{
                statusText.setVisibility(View.VISIBLE);
                operateLinkText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        TormeVanLog.logDebug(TAG, "onBindView");
        super.onBindViewHolder(holder);

        statusText = (TextView) holder.findViewById(R.id.status_text);
        operateLinkText = (TextView) holder.findViewById(R.id.check_agree_and_open_text);

        VTextWeightUtils.setTextWeightCustom(statusText, 65);
        VTextWeightUtils.setTextWeightCustom(operateLinkText, 65);

        statusText.setText(2131755225);

        // Applies the stored flag to the freshly found views, which may differ from those of an
        // earlier bind.
        updateOperateStatus(canOperate);
        setupClickableText();
    }

}
