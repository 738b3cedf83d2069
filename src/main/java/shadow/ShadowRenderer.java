/*
 * Paints soft shadows onto a canvas: rounded corners as radial gradients and straight edges as
 * linear gradients, each fading through three alpha levels of one base color. setBaseColor derives
 * those levels and the fill paint color. Each draw call builds a fresh shader, applies the
 * caller's matrix inside save/restore, and changes the caller's bounds in place.
 */
package shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
    private int colorStart;
    private int colorMiddle;
    private int colorEnd;
    private final Path path = new Path();
    private Paint pathPaint = new Paint();
    private final Paint fillPaint;
    private final Paint radialPaint;
    private final Paint linearPaint;
    /**
     * These static arrays are shared by every instance and rewritten on each draw call before the
     * gradient is built from them.
     */
    private static final int[] radialColors = new int[4];
    private static final float[] radialPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0.0F, 0.5F, 1.0F};

    public ShadowRenderer() {
        this(-16777216);
    }

    public ShadowRenderer(int color) {
        this.fillPaint = new Paint();
        this.setBaseColor(color);
        // The path paint is fully transparent, so drawing the wedge path leaves no visible mark.
        this.pathPaint.setColor(0);
        this.radialPaint = new Paint(4);
        this.radialPaint.setStyle(Paint.Style.FILL);
        // The linear paint copies the radial paint's flags and fill style.
        this.linearPaint = new Paint(this.radialPaint);
    }

    public void drawRadialShadow(Canvas canvas, Matrix matrix, RectF bounds, int elevation, float startAngle, float sweepAngle) {
        boolean negativeSweep = sweepAngle < 0.0F;
        Path arcPath = this.path;
        // A negative sweep draws with no clipping and with the colors reversed, and uses the
        // bounds as given instead of growing them.
        if (negativeSweep) {
            radialColors[0] = 0;
            radialColors[1] = this.colorEnd;
            radialColors[2] = this.colorMiddle;
            radialColors[3] = this.colorStart;
        } else {
            arcPath.rewind();
            arcPath.moveTo(bounds.centerX(), bounds.centerY());
            arcPath.arcTo(bounds, startAngle, sweepAngle);
            arcPath.close();
            // Grows the bounds outward by elevation on every side, changing the caller's RectF;
            // the wedge path was built from the original bounds first.
            bounds.inset((float)(-elevation), (float)(-elevation));
            radialColors[0] = 0;
            radialColors[1] = this.colorStart;
            radialColors[2] = this.colorMiddle;
            radialColors[3] = this.colorEnd;
        }

        float radius = bounds.width() / 2.0F;
        // Bounds with zero width skip drawing, which avoids dividing by zero in innerRatio.
        if (radius > 0.0F) {
            // Example: grown bounds 40 wide with elevation 4 give radius 20, innerRatio 0.8 and a
            // middle stop at 0.9, so the color fades across the outer 4 units.
            float innerRatio = 1.0F - (float)elevation / radius;
            radialPositions[1] = innerRatio;
            radialPositions[2] = innerRatio + (1.0F - innerRatio) / 2.0F;
            RadialGradient gradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, radialColors, radialPositions, Shader.TileMode.CLAMP);
            this.radialPaint.setShader(gradient);
            canvas.save();
            canvas.concat(matrix);
            // Scales y by height over width, so the circular gradient stretches into an ellipse
            // that fits non-square bounds.
            canvas.scale(1.0F, bounds.height() / bounds.width());
            if (!negativeSweep) {
                // Clipping out the wedge keeps the shadow from painting over the corner's own
                // area.
                canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
                canvas.drawPath(arcPath, this.pathPaint);
            }

            canvas.drawArc(bounds, startAngle, sweepAngle, true, this.radialPaint);
            canvas.restore();
        }
    }

    public void drawLinearShadow(Canvas canvas, Matrix matrix, RectF bounds, int elevation) {
        // Example: top 10, bottom 20 and elevation 5 become bottom 25, then shift to top 5 and
        // bottom 20, so the band gains elevation units above the original top.
        bounds.bottom += (float)elevation;
        bounds.offset(0.0F, (float)(-elevation));
        linearColors[0] = this.colorEnd;
        linearColors[1] = this.colorMiddle;
        linearColors[2] = this.colorStart;
        // The gradient runs vertically, from colorEnd at the top to colorStart at the bottom.
        LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP);
        this.linearPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.linearPaint);
        canvas.restore();
    }

    public Paint getFillPaint() {
        return this.fillPaint;
    }

    public void setBaseColor(int color) {
        // Alphas 68, 20 and 0 give the inner, middle and outer shades, and the fill paint takes
        // the strongest one.
        this.colorStart = ColorUtils.setAlphaComponent(color, 68);
        this.colorMiddle = ColorUtils.setAlphaComponent(color, 20);
        this.colorEnd = ColorUtils.setAlphaComponent(color, 0);
        this.fillPaint.setColor(this.colorStart);
    }
}
