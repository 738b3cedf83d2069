/*
 * Gathers the toolbar's static entry points into the badge library: a type check for
 * VBadgeDrawable, loading the important-mark badge drawable, forwarding attach and detach to
 * VBadgeUtils, and computing where a badge sits on a menu item. The bounds come from four
 * badge-library dimensions plus the item width, and are mirrored for right-to-left layouts.
 */
package com.torviria.widget.toolbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.torviria.core.utils.VDisplayUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.widget.vbadgedrawable.VBadgeDrawable;
import com.torviria.widget.vbadgedrawable.VBadgeUtils;

class VToolBarBadgeUtils {
    static boolean isVBadgeDrawable(Object object) {
        return object instanceof VBadgeDrawable;
    }

    // Places the badge near the top end corner of a menu item of the given width.
    static void setVBadgeDrawableRect(Context context, Drawable badgeDrawable, int width) {
        // The badge starts as a square at the origin whose side is twice the radius, so only the
        // offset applied below decides where it lands.
        int badgeRadius =
                VResUtils.getDimensionPixelSize(
                        context,
                        com.torviria.widget.vbadgedrawable.R.dimen.torviria_vbadge_radius_important_rom13_5);
        Rect rect = new Rect(0, 0, badgeRadius * 2, badgeRadius * 2);
        int horizonEdgeOffset =
                VResUtils.getDimensionPixelSize(
                                context,
                                com.torviria.widget.vbadgedrawable.R.dimen
                                        .torviria_vbadge_horizontal_edge_offset_important_rom13_5)
                        / 2;
        int toolbarItemHorizontalOffset =
                VResUtils.getDimensionPixelSize(
                        context,
                        com.torviria.widget.vbadgedrawable.R.dimen
                                .torviria_vbadge_toolbar_action_menu_item_horizontal_offset_rom13_5);
        // Subtracting the radius makes this dimension mark where the badge centre lands
        // vertically, not where its top edge is.
        int toolbarItemVerticalOffset =
                VResUtils.getDimensionPixelSize(
                                context,
                                com.torviria.widget.vbadgedrawable.R.dimen
                                        .torviria_vbadge_toolbar_action_menu_item_vertical_offset_rom13_5)
                        - badgeRadius;
        // Both branches put the badge centre the same distance from the item's end edge, mirrored.
        // With width 100, horizontal offset 20, radius 4 and half edge offset 2, the left-to-right
        // left edge is 100-20-4-2 = 74, so the centre is 78, which is 22 from the right. The
        // right-to-left left edge is 20-4+2 = 18, so the centre is 22 from the left.
        if (VDisplayUtils.isRtl(context)) {
            rect.offset(
                    toolbarItemHorizontalOffset - badgeRadius + horizonEdgeOffset,
                    toolbarItemVerticalOffset);
        } else {
            rect.offset(
                    width + (-toolbarItemHorizontalOffset - badgeRadius - horizonEdgeOffset),
                    toolbarItemVerticalOffset);
        }
        badgeDrawable.setBounds(rect);
    }

    static void attachVBadgeDrawableVToolBar(
            Drawable drawable, View anchor, FrameLayout customBadgeParent) {
        VBadgeUtils.attachBadgeDrawableVToolBar(drawable, anchor, customBadgeParent);
    }

    static void detachVBadgeDrawableVToolBar(Drawable drawable, View anchor) {
        VBadgeUtils.detachBadgeDrawableVToolBar(drawable, anchor);
    }

    static Drawable getImportantVBadgeDrawable(Context context) {
        return VResUtils.getDrawable(
                context,
                com.torviria.widget.vbadgedrawable.R.drawable
                        .torviria_badgedrawable_mark_important_rom13_5);
    }
}
