/*
 * Model for a named group of child shape models with a hidden flag. toContent turns the whole
 * group into a ContentGroup, which receives this model and therefore its list of items.
 */
package app.animation.shape;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.Arrays;
import java.util.List;

import app.animation.content.Content;
import app.animation.content.ContentGroup;

public class ShapeGroup implements ShapeModel {
    private final List<ShapeModel> items;
    private final String name;
    private final boolean hidden;

    public ShapeGroup(String name, List<ShapeModel> shapes, boolean hidden) {
        this.name = name;
        // The caller's list is kept by reference, so later changes to it show through getItems.
        this.items = shapes;
        this.hidden = hidden;
    }

    @Override // app.animation.shape.ShapeModel
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new ContentGroup(drawable, layer, this);
    }

    public List<ShapeModel> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {
        // Arrays.toString calls each child's toString, so nested groups print their own children
        // in turn.
        return "ShapeGroup{name='" + this.name + "' Shapes: " + Arrays.toString(this.items.toArray()) + '}';
    }
}
