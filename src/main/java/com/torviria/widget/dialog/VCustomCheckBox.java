/*
 * Builds its view as a VDialogCustomCheckBox with the argument 6 instead of a platform CheckBox.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;

public class VCustomCheckBox extends CustomCheckBox{
    public VCustomCheckBox(Context mContext) {
        super(mContext);
    }

    @Override
    protected View initCheckBox(Context context) {
        return new VDialogCustomCheckBox(context, 6);
    }

}
