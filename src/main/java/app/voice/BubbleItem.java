/*
 * Holds the placement and resources of one bubble. The position and the view can be replaced after
 * construction, while the alignment and the three resource ids are fixed. The object only stores
 * values; it does no layout or inflation itself.
 */
package app.voice;

import android.graphics.Point;
import android.view.View;

/**
 * One feature bubble of the training finish card: where it sits, which side it aligns to, its
 * icon, text and background, and the view made for it.
 */
public class BubbleItem {
    /**
     * Not final so that setPoint can move the bubble; the given Point is stored by reference, not
     * copied.
     */
    private Point point;
    private final boolean rightAligned;
    /**
     * These are Android resource ids, kept exactly as given; the class does not resolve them.
     */
    private final int iconRes;
    private final int textRes;
    private final int backgroundRes;
    /**
     * Null until setView is called, so getView returns null before then.
     */
    private View view;

    /**
     * The view is not a constructor argument; callers attach it later with setView.
     */
    public BubbleItem(Point point, boolean rightAligned, int iconRes, int textRes, int backgroundRes) {
        this.point = point;
        this.rightAligned = rightAligned;
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.backgroundRes = backgroundRes;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public boolean isRightAligned() {
        return rightAligned;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
