/*
 * Model for a rounding modifier that holds only a name and an animatable float radius, with no
 * hidden flag. toContent wraps it in a RoundedCornersContent and passes this model, so the content
 * can read the radius back through getCornerRadius.
 */
package app.animation.shape;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import app.animation.animatable.AnimatableValue;
import app.animation.content.Content;
import app.animation.content.RoundedCornersContent;

public class RoundedCorners implements ShapeModel {
    private final String name;
    /**
     * The radius is a float value here, unlike the integer corner radius of RectangleShape.
     */
    private final AnimatableValue<Float, Float> cornerRadius;

    public RoundedCorners(String name, AnimatableValue<Float, Float> cornerRadius) {
        this.name = name;
        this.cornerRadius = cornerRadius;
    }

    @Override // app.animation.shape.ShapeModel
    public Content toContent(LottieDrawable drawable, BaseLayer baseLayer) {
        return new RoundedCornersContent(drawable, baseLayer, this);
    }

    public AnimatableValue<Float, Float> getCornerRadius() {
        return this.cornerRadius;
    }

    public String getName() {
        return this.name;
    }
}
