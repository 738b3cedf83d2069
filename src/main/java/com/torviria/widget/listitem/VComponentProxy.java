/*
 * Builds and adjusts the button, progress and switch views that list items place in their widget
 * slot, so list item code never touches those widget classes directly. Each setter acts only when
 * the view is of the matching widget class and does nothing otherwise.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

public class VComponentProxy {
    /**
     * Returns a button with 13sp text and a text color from the theme key
     * "torviria.button.text_color", falling back to the button library's stroke color resource
     * when the theme gives none.
     */
    protected static View createVButton(Context context) {
        VButton vButton = new VButton(context);
        vButton.setDrawType(1);
        vButton.getButtonTextView().setTextSize(2, 13.0f);
        vButton.setFontWeight(65);
        vButton.setTextColor(VThemeIconUtils.getThemeColor(context, "torviria.button.text_color", VResUtils.getColor(context, com.torviria.widget.button.R.color.torviria_button_stroke_color_rom13_0)));
        return vButton;
    }

    /**
     * Views of any other type are ignored, so passing a switch or custom view has no effect.
     */
    protected static void setVButtonTextColor(View view, ColorStateList colorStateList) {
        if (view instanceof VButton) {
            ((VButton) view).setTextColor(colorStateList);
        }
    }

    protected static void setVButtonText(View view, String str) {
        if (view instanceof VButton) {
            ((VButton) view).setText(str);
        }
    }

    protected static ProgressBar createVProgressBar(Context context) {
        return new VProgressBar(context);
    }

    protected static View createVMoveBoolButton(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    /**
     * Only the loading switch class reacts, which lets VListBase pass its switch view without
     * checking its type.
     */
    protected static void enableFollowSystemColor(View view, boolean z) {
        if (view instanceof VLoadingMoveBoolButton) {
            ((VLoadingMoveBoolButton) view).enableFollowSystemColor(z);
        }
    }
}
