/*
 * Static helpers that composite an overlay color onto a base color and read colors from the
 * current theme. blendColors scales the overlay's alpha by a ratio and then composites through
 * ColorMath. blendViewColors feeds it two theme colors resolved from a view. The resolve methods
 * hand off to ThemeResolver, except resolveThemeColor, which falls back to a given default when
 * nothing resolves.
 */
package color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import graphics.ColorMath;
import theme.ThemeResolver;

public class ColorUtils {
    public static int applyAlpha(int color, int overlay) {
        return ColorMath.composite(overlay, color);
    }

    public static int blendColors(int color, int overlay, float ratio) {
        // The ratio scales only the overlay's own alpha: alpha 200 with ratio 0.5 rounds to 100.
        int overlayAlpha = Math.round(((float) Color.alpha(overlay)) * ratio);
        return applyAlpha(color, ColorMath.withAlpha(overlay, overlayAlpha));
    }

    public static int blendViewColors(View view, int colorAttr, int overlayAttr, float ratio) {
        return blendColors(resolveViewThemeColor(view, colorAttr), resolveViewThemeColor(view, overlayAttr), ratio);
    }

    public static int resolveThemeColor(Context context, int attr, int defaultColor) {
        TypedValue value = ThemeResolver.resolve(context, attr);
        return value != null ? value.data : defaultColor;
    }

    public static int resolveThemeColorByName(Context context, int attr, String name) {
        return ThemeResolver.resolveColorByName(context, attr, name);
    }

    public static int resolveViewThemeColor(View view, int attr) {
        return ThemeResolver.resolveViewColor(view, attr);
    }

    public static int resolveViewThemeColorOrDefault(View view, int attr, int defaultColor) {
        return resolveThemeColor(view.getContext(), attr, defaultColor);
    }

    public static int scaleAlpha(int color, int alpha) {
        // Multiplies the existing alpha by alpha/255 in integer math: alpha 128 with argument 128
        // gives 16384 / 255 = 64.
        return ColorMath.withAlpha(color, (Color.alpha(color) * alpha) / 255);
    }
}
