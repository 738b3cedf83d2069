/*
 * Stand-in for the maker's framework switch widget (android.widget.BbkMoveBoolButton), which
 * only the maker's ROM ships. A plain two-state button that tells its listener when it flips.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BbkMoveBoolButton extends CompoundButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton view, boolean checked);
    }

    private OnCheckedChangeListener bbkListener;

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        this.bbkListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && bbkListener != null) {
            bbkListener.onCheckedChanged(this, checked);
        }
    }
}
