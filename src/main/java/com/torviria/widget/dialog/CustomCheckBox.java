/*
 * Wraps a check box view behind a factory; the base builds a platform CheckBox and subclasses swap
 * in their own view.
 */
package com.torviria.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public class CustomCheckBox {
    public Context mContext;
    public View mView;
    public static CustomCheckBox createCheckBox(Context context) {
        return new VCustomCheckBox(context);
    }

    public CustomCheckBox(Context mContext) {
        this.mContext = mContext;
        // initCheckBox runs inside the constructor, so an override runs before the subclass's own
        // fields are initialized.
        mView = initCheckBox(mContext);
    }

    protected View initCheckBox(Context context) {
        return new CheckBox(context);
    }

    public View getView(){
        return mView;
    }
}
