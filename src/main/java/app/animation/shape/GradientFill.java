/*
 * Immutable model of a gradient fill for a shape layer: gradient type, path fill rule, color
 * stops, opacity, start and end points, two integer values and a hidden flag, all fixed at
 * construction. toContent builds a GradientFillContent around this model, which pulls the values
 * back out through the getters when it renders.
 */
package app.animation.shape;

import android.graphics.Path;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.GradientType;
import com.airbnb.lottie.model.layer.BaseLayer;

import app.animation.animatable.AnimatableIntegerValue;
import app.animation.animatable.AnimatableOpacity;
import app.animation.animatable.AnimatablePoint;
import app.animation.animatable.GradientColorValue;
import app.animation.content.Content;
import app.animation.content.GradientFillContent;

public class GradientFill implements ShapeModel {
    private final boolean hidden;

    /**
     * Android fill rule for the filled path, deciding which regions of an overlapping or
     * self-intersecting path count as inside.
     */
    private final Path.FillType fillType;
    private final GradientType gradientType;
    private final GradientColorValue gradientColor;
    private final AnimatableOpacity opacity;
    /**
     * Start and end points give the gradient's geometry; both are animatable, so the gradient can
     * move over the animation's timeline.
     */
    private final AnimatablePoint startPoint;
    private final AnimatablePoint endPoint;
    private final AnimatableIntegerValue integerValue1;
    private final AnimatableIntegerValue integerValue2;
    private final String name;

    /**
     * Arguments arrive in a different order from the fields, with name first and hidden last, and
     * each is stored as given with no null checks.
     */
    public GradientFill(String name, GradientType gradientType, Path.FillType fillType, GradientColorValue gradientColor, AnimatableOpacity opacity, AnimatablePoint startPoint, AnimatablePoint endPoint, AnimatableIntegerValue integerValue1, AnimatableIntegerValue integerValue2, boolean hidden) {
        this.gradientType = gradientType;
        this.fillType = fillType;
        this.gradientColor = gradientColor;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.name = name;
        this.integerValue1 = integerValue1;
        this.integerValue2 = integerValue2;
        this.hidden = hidden;
    }

    @Override // app.animation.shape.ShapeModel
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new GradientFillContent(drawable, layer, this);
    }

    public AnimatablePoint getEndPoint() {
        return this.endPoint;
    }

    public Path.FillType getFillType() {
        return this.fillType;
    }

    public GradientColorValue getGradientColor() {
        return this.gradientColor;
    }

    public GradientType getGradientType() {
        return this.gradientType;
    }

    public String getName() {
        return this.name;
    }

    public AnimatableOpacity getOpacity() {
        return this.opacity;
    }

    public AnimatablePoint getStartPoint() {
        return this.startPoint;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
