package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.R$attr;

import color.ThemeColors;

import graphics.AlphaColors;

import resources.AttributeUtils;

public class ElevationOverlayProvider {
    /**
     * This is a 2% alpha: 0.02 * 255 = 5.1, which rounds to 5.
     */
    private static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(0.02 * 255);

    private final boolean enabled;
    private final int overlayColor;
    private final int accentColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this(
                AttributeUtils.getBoolean(context, R$attr.elevationOverlayEnabled, false),
                ThemeColors.getColor(context, R$attr.elevationOverlayColor, 0),
                ThemeColors.getColor(context, R$attr.elevationOverlayAccentColor, 0),
                ThemeColors.getColor(context, R$attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(
            boolean enabled,
            int overlayColor,
            int accentColor,
            int surfaceColor,
            float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    /** Returns {@code true} if colors and alpha values will be modified to show elevation */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Determines whether a color, taken as opaque, is the surface color.
     */
    private boolean isThemeSurfaceColor(int color) {
        // The input's alpha is ignored, so a translucent version of the surface color still
        // matches.
        return AlphaColors.withAlpha(color, 255) == surfaceColor;
    }

    /**
     * Overlays the given {@code overlayColor} on the given surface color. The opacity of the {@code
     * overlayColor} is determined by the given {@code elevation}.
     */
    public int compositeOverlay(int backgroundColor, float elevation) {
        // The blend is done on the opaque color, and the original alpha is put back at the end.
        float alphaRatio = calculateOverlayAlpha(elevation);
        int alpha = Color.alpha(backgroundColor);
        backgroundColor = AlphaColors.withAlpha(backgroundColor, 255);
        int compositeColor = ThemeColors.blend(backgroundColor, overlayColor, alphaRatio);

        // The accent tint is added only when some overlay shows and an accent color is set.
        if (alphaRatio > 0.0f && accentColor != Color.TRANSPARENT) {
            int accentOverlayColor = AlphaColors.withAlpha(accentColor, OVERLAY_ACCENT_COLOR_ALPHA);
            compositeColor = ThemeColors.overlay(compositeColor, accentOverlayColor);
        }

        int colorWithElevationOverlay = AlphaColors.withAlpha(compositeColor, alpha);
        return colorWithElevationOverlay;
    }

    /**
     * Calculates the alpha (opacity) that color's overlay should be.
     *
     * @param elevation elevation of the view to overlay the color on.
     * @return a number between 0 and 1, representing the alpha overlay should have on a color.
     */
    public float calculateOverlayAlpha(float elevation) {
        // Elevation is taken in pixels and turned into dp. Example: density 2 and elevation 8 give
        // 4dp, so ln(5) * 4.5 + 2 ≈ 9.24%, which returns 0.0924. Zero or negative input gives 0,
        // and the result is capped at 1.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0;
        }
        float dp = elevation / displayDensity;
        // Percentage of the color to be overlaid.
        return Math.min((((float) Math.log1p(dp) * 4.5f) + 2f) / 100f, 1f);
    }

    /**
     * Overlays the given {@code overlayColor} on the given surface color if this {@link
     * ElevationOverlayProvider} is {@link #isEnabled() enabled} and the color is the surface color.
     * The opacity of the {@code overlayColor} is determined by the given {@code elevation}.
     */
    public int compositeOverlayIfNeeded(int backgroundColor, float elevation) {
        // The color comes back unchanged unless the overlay is enabled and the opaque color equals
        // the surface color.
        if (enabled && isThemeSurfaceColor(backgroundColor)) {
            return compositeOverlay(backgroundColor, elevation);
        } else {
            return backgroundColor;
        }
    }

    /**
     * Return the surface color with {@code elevation} overlaid in it if {@code elevation > 0}.
     *
     * <p>If {@link #isEnabled()} is false, then elevation overlay won't be performed to the color.
     *
     * @param elevation Elevation value for which the overlay should be applied to the
     *     background color.
     * @return a color value for the surface color, where elevation overlay may be composited in it.
     */
    public int overlaySurfaceColor(float elevation) {
        return compositeOverlayIfNeeded(surfaceColor, elevation);
    }
}
