/*
 * Immutable model of an animated rectangle with position, size, corner radius and a hidden flag,
 * all set once by the constructor. toContent gives this model to a new RectangleContent, which
 * reads it back through the getters.
 */
package app.animation.shape;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import app.animation.animatable.AnimatableIntegerValue;
import app.animation.animatable.AnimatableValue;
import app.animation.content.Content;
import app.animation.content.RectangleContent;

public class RectangleShape implements ShapeModel {
    private final AnimatableValue<PointF, PointF> position;
    /**
     * Unlike EllipseShape, size here is a generic animatable PointF value rather than an
     * AnimatablePoint.
     */
    private final AnimatableValue<PointF, PointF> size;
    private final String name;
    private final boolean hidden;

    /**
     * The corner radius animates as an integer value.
     */
    private final AnimatableIntegerValue cornerRadius;

    public RectangleShape(String name, AnimatableValue<PointF, PointF> position, AnimatableValue<PointF, PointF> size, AnimatableIntegerValue cornerRadius, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new RectangleContent(drawable, layer, this);
    }

    public AnimatableIntegerValue getCornerRadius() {
        return this.cornerRadius;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatableValue<PointF, PointF> getSize() {
        return this.size;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // Only position and size are printed; name, corner radius and the hidden flag are left out
        // of the string.
        return "RectangleShape{position=" + this.position + ", size=" + this.size + '}';
    }
}
