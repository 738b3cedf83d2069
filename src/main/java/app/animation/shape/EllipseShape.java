/*
 * Holds the fixed set of animated properties for an ellipse: a center-position value, a size
 * point, and hidden and reversed flags, all set once in the constructor. toContent hands the model
 * itself to a new EllipseContent, which reads the properties back through the getters when the
 * layer builds its drawable content.
 */
package app.animation.shape;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import app.animation.animatable.AnimatablePoint;
import app.animation.animatable.AnimatableValue;
import app.animation.content.Content;
import app.animation.content.EllipseContent;

public class EllipseShape implements ShapeModel {
    private final String name;
    private final boolean hidden;
    private final boolean reversed;
    private final AnimatableValue<PointF, PointF> position;
    /**
     * Size is an AnimatablePoint, while position is a generic animatable PointF value, so the two
     * properties come from different animatable types.
     */
    private final AnimatablePoint size;

    public EllipseShape(String name, AnimatableValue<PointF, PointF> position, AnimatablePoint size, boolean hidden, boolean reversed) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.hidden = hidden;
        this.reversed = reversed;
    }

    @Override // app.animation.shape.ShapeModel
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new EllipseContent(drawable, layer, this);
    }

    public String getName() {
        return this.name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return this.position;
    }

    public AnimatablePoint getSize() {
        return this.size;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
