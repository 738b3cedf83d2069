/*
 * Host contract: padding, background drawable, and whether shadows are enabled.
 */
package shadow;

import android.graphics.drawable.Drawable;

public interface ShadowHost {

    void setPadding(int left, int top, int right, int bottom);

    boolean isShadowEnabled();

    void setBackgroundDrawable(Drawable drawable);
}
