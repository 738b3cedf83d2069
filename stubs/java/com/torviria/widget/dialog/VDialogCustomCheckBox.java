/*
 * Stand-in for the maker's dialog check box: a platform CheckBox (the style code is not used).
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.widget.CheckBox;

public class VDialogCustomCheckBox extends CheckBox {
    public VDialogCustomCheckBox(Context context, int style) {
        super(context);
    }
}
