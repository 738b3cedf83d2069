/*
 * Styles views and dialogs from the system theme. Colors come from the theme manager's color wheel
 * array when the system supports it, and night mode selects a separate index. Corner radii come
 * from a resource table indexed by the system fillet level on ROM 14 and above. Theme lookups are
 * wrapped in Throwable catches that log the failure and leave a fallback color or radius in place.
 * Radii are treated as dp and converted to pixels through the application context.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.widget.dialog.VDialogUtils;
import com.torviria.widget.dialog.VigourDialogBuilder;
import com.vivo.framework.themeicon.ThemeIconManager;
import com.vivo.tormevan.R;
import com.vivo.tormevan.app.TormeVanApp;

public class ViewSettingsUtils {
    /**
     * Checks isShowing first, so a dialog that is already gone or was never shown is left alone; a
     * null dialog is ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the result is dp scaled by display density and
     * truncated. For example, 8dp at density 2.75 gives 22.0, which becomes 22.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(1, dp, TormeVanApp.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns null for a null context, so callers must check the result. Night-mode auto-update is
     * switched on globally before the builder is created.
     */
    public static VigourDialogBuilder createDialogBuilder(Context context) {
        if (context == null) {
            return null;
        }
        VDialogUtils.setAutoUpdateNightMode(true);
        return new VigourDialogBuilder(context, -2);
    }

    /**
     * Same as createDialogBuilder, except that it passes -3 instead of -2 as the builder's second
     * argument.
     */
    public static VigourDialogBuilder createDialogBuilderAlt(Context context) {
        if (context == null) {
            return null;
        }
        VDialogUtils.setAutoUpdateNightMode(true);
        return new VigourDialogBuilder(context, -3);
    }

    /**
     * Picks the radius from vigour_default_radius_values by the system fillet level. The level
     * falls back to 1 when the wheel is unsupported, when the query throws, or when the level is
     * outside the array. For example, level 3 with a 5-entry array gives intArray[3], while level
     * 7 gives intArray[1]. The array needs at least two entries, since index 1 is the fallback.
     */
    public static int getFilletRadius(Context context) {
        int[] intArray = context.getResources().getIntArray(R.array.vigour_default_radius_values);
        int filletLevel = 1;
        int systemFilletLevel;
        try {
            systemFilletLevel = ThemeIconUtils.isSupportSystemWheel() ? ThemeIconManager.getInstance().getSystemFilletLevel() : 1;
        } catch (Throwable th) {
            TormeVanLog.logError("ViewSettingsUtils", "getFilletRadius exception");
            systemFilletLevel = 1;
        }
        if (systemFilletLevel >= 0 && systemFilletLevel < intArray.length) {
            filletLevel = systemFilletLevel;
        }
        int radius = intArray[filletLevel];
        TormeVanLog.logDebug("ViewSettingsUtils", "filletLevel:" + filletLevel + ", radius:" + radius);
        return radius;
    }

    /**
     * Resolves the color in steps. It starts from defaultColor and takes the wheel entry at
     * nightColorIndex or systemColorIndex when the array has at least five entries. That entry is
     * used only if system color mode is enabled. In night mode the alpha is then set to 77 of 255,
     * about 30% opacity. A throw leaves whatever defaultColor holds at that moment. When showColor
     * is false, the fill is transparent.
     */
    public static Drawable getRoundRectDrawable(Context context, int systemColorIndex, int nightColorIndex, int defaultColor, int radius, boolean showColor) {
        try {
            if (ThemeIconUtils.isSupportSystemWheel()) {
                ThemeIconManager themeIconManager = ThemeIconManager.getInstance();
                int[] systemColorWheelIntArray = themeIconManager.getSystemColorWheelIntArray();
                boolean isNightModeUsed = SpecialStateUtil.isNightModeUsed();
                int wheelColor = defaultColor;
                if (systemColorWheelIntArray != null && systemColorWheelIntArray.length >= 5) {
                    wheelColor = systemColorWheelIntArray[isNightModeUsed ? nightColorIndex : systemColorIndex];
                }
                try {
                    if (themeIconManager.isEnableSystemColorMode()) {
                        defaultColor = wheelColor;
                    }
                } catch (Throwable th) {
                    // the wheel color is still taken when the mode query fails
                    defaultColor = wheelColor;
                    // The rethrow skips the night-mode alpha step. The outer catch only logs, so
                    // the drawable uses the wheel color without the alpha change.
                    throw th;
                }
                if (isNightModeUsed && themeIconManager.isEnableSystemColorMode()) {
                    defaultColor = ColorUtils.setAlphaComponent(defaultColor, 77);
                }
            }
        } catch (Throwable th) {
            TormeVanLog.logError("ViewSettingsUtils", "getRoundRectDrawable exception");
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        // On ROM 14 or later the radius argument is ignored and the system fillet radius is used
        // instead. Either value goes through dpToPx as dp.
        gradientDrawable.setCornerRadius(dpToPx(VReflectionUtils.getRomVersion() >= 14.0d ? getFilletRadius(context) : radius));
        gradientDrawable.setColor(!showColor ? ContextCompat.getColor(context, android.R.color.transparent) : defaultColor);
        return gradientDrawable;
    }

    /**
     * Same shape and radius rules as getRoundRectDrawable, but the given color is used as is, with
     * no theme lookup.
     */
    public static Drawable getSimpleRoundRectDrawable(Context context, int color, int radius, boolean showColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(dpToPx(VReflectionUtils.getRomVersion() >= 14.0d ? getFilletRadius(context) : radius));
        gradientDrawable.setColor(!showColor ? ContextCompat.getColor(context, android.R.color.transparent) : color);
        return gradientDrawable;
    }

    /**
     * Returns null when the view is null, the wheel is unsupported, color mode is off, or the
     * lookup throws. Otherwise it returns the themed check icon inflated from the view's
     * resources.
     */
    public static VectorDrawableCompat getVectorSystemIcon(View view) {
        VectorDrawableCompat vectorDrawable = null;
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        try {
            if (ThemeIconUtils.isSupportSystemWheel() && ThemeIconManager.getInstance().isEnableSystemColorMode()) {
                vectorDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.vigour_theme_check, null);
            }
        } catch (Throwable th) {
            TormeVanLog.logError("ViewSettingsUtils", "getFilletRadius exception");
        }
        return vectorDrawable;
    }

    /**
     * Returns early below ROM 13 or for a null view. The bubble color starts as
     * vw_mic_bubble_color. It is replaced by the wheel entry only when color mode is on and the
     * array has at least five entries.
     */
    public static void setLottieSystemColor(LottieAnimationView lottieAnimationView, int systemColorIndex, int nightColorIndex, boolean alternateAssets) {
        if (lottieAnimationView == null || VReflectionUtils.getRomVersion() < 13.0d) {
            TormeVanLog.logDebug("ViewSettingsUtils", "lottieAnimationView:" + lottieAnimationView + ", romVer:" + VReflectionUtils.getRomVersion());
            return;
        }
        try {
            if (ThemeIconUtils.isSupportSystemWheel()) {
                Context context = lottieAnimationView.getContext();
                int color = context.getColor(R.color.vw_mic_bubble_color);
                ThemeIconManager themeIconManager = ThemeIconManager.getInstance();
                if (themeIconManager.isEnableSystemColorMode()) {
                    int[] systemColorWheelIntArray = themeIconManager.getSystemColorWheelIntArray();
                    if (systemColorWheelIntArray != null && systemColorWheelIntArray.length >= 5) {
                        color = SpecialStateUtil.isNightModeUsed() ? systemColorWheelIntArray[nightColorIndex] : systemColorWheelIntArray[systemColorIndex];
                    }
                }
                // These key paths address the three qipao layers at the composition's top level.
                // When isFoldMainScreen is true, they are re-rooted under the named parent layers.
                // Which parent path is used depends on orientation and on alternateAssets.
                KeyPath keyPath1 = new KeyPath("qipao01.png");
                KeyPath keyPath2 = new KeyPath("qipao02.png");
                KeyPath keyPath3 = new KeyPath("qipao03.png");
                if (SpecialStateUtil.isFoldMainScreen()) {
                    if (SpecialStateUtil.isPortrait(context)) {
                        String layerName = alternateAssets ? "0517XFOLD 插图引导" : "XFOLD 插图引导";
                        keyPath1 = new KeyPath(layerName, "qipao01.png");
                        keyPath2 = new KeyPath(layerName, "qipao02.png");
                        keyPath3 = new KeyPath(layerName, "qipao03.png");
                    } else if (alternateAssets) {
                        keyPath1 = new KeyPath("适配横屏XFLOD", "横屏XFLOD人物动效输出lottie", "qipao01.png");
                        keyPath2 = new KeyPath("适配横屏XFLOD", "横屏XFLOD人物动效输出lottie", "qipao02.png");
                        keyPath3 = new KeyPath("适配横屏XFLOD", "横屏XFLOD人物动效输出lottie", "qipao03.png");
                    } else {
                        keyPath1 = new KeyPath("横屏XFLOD人物动效输出lottie", "qipao01.png");
                        keyPath2 = new KeyPath("横屏XFLOD人物动效输出lottie", "qipao02.png");
                        keyPath3 = new KeyPath("横屏XFLOD人物动效输出lottie", "qipao03.png");
                    }
                }
                // One callback instance is shared by all three layers, so they get the same color
                // filter.
                SimpleColorFilter simpleColorFilter = new SimpleColorFilter(color);
                LottieValueCallback<ColorFilter> colorValueCallback = new LottieValueCallback<>(simpleColorFilter);
                lottieAnimationView.addValueCallback(keyPath1, LottieProperty.COLOR_FILTER, colorValueCallback);
                lottieAnimationView.addValueCallback(keyPath2, LottieProperty.COLOR_FILTER, colorValueCallback);
                lottieAnimationView.addValueCallback(keyPath3, LottieProperty.COLOR_FILTER, colorValueCallback);
            }
        } catch (Throwable th) {
            TormeVanLog.logError("ViewSettingsUtils", "setLottieSystemColor exception");
        }
    }

    /**
     * The starting color is the vw_v13 text color on ROM 13 or later outside night mode, and
     * defaultColorRes otherwise. With wheel support, the wheel entry replaces it, and
     * defaultColorRes replaces that in turn if color mode is off. So the ROM 13 color survives
     * only when the wheel is unsupported or the lookup throws before any replacement.
     */
    public static void setTextImgSystemColor(View view, int systemColorIndex, int nightColorIndex, int defaultColorRes) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        int color = context.getColor(VReflectionUtils.getRomVersion() >= 13.0d && !SpecialStateUtil.isNightModeUsed() ? R.color.vw_v13_theme_icon_text_color_sr : defaultColorRes);
        try {
            if (ThemeIconUtils.isSupportSystemWheel()) {
                ThemeIconManager themeIconManager = ThemeIconManager.getInstance();
                int[] systemColorWheelIntArray = themeIconManager.getSystemColorWheelIntArray();
                boolean isNightModeUsed = SpecialStateUtil.isNightModeUsed();
                if (systemColorWheelIntArray != null && systemColorWheelIntArray.length >= 5) {
                    color = systemColorWheelIntArray[isNightModeUsed ? nightColorIndex : systemColorIndex];
                }
                if (!themeIconManager.isEnableSystemColorMode()) {
                    color = context.getColor(defaultColorRes);
                }
                TormeVanLog.logDebug("ViewSettingsUtils", "setTextImgSystemColor systemColorIndex:" + systemColorIndex + ", nightColorIndex:" + nightColorIndex + ", isEnableSystemColorMode:" + themeIconManager.isEnableSystemColorMode());
            }
        } catch (Throwable th) {
            TormeVanLog.logError("ViewSettingsUtils", "setTextImgSystemColor exception");
        }
        // Only TextView and ImageView are styled; other view types are left unchanged. SRC_IN
        // keeps the image's alpha and replaces its color.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
