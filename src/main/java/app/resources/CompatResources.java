package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * 提供资源兼容获取相关方法。
 */
@SuppressLint("RestrictedAPI")
public final class CompatResources {

    /**
     * 获取颜色状态列表
     * @param context [Context]
     * @param resId 颜色资源ID
     * @return [ColorStateList]
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * 获取Drawable
     * @param context [Context]
     * @param resId Drawable资源ID
     * @return [Drawable]
     */
    public static Drawable getDrawable(Context context, int resId) {
        // Uses AppCompat's internal resource manager instead of ContextCompat. This restricted API
        // is the reason for the class-level lint suppression.
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
