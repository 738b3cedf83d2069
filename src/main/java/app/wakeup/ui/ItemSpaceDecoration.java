/*
 * Adds spacing after each item except the last: 12 dp on the right when orientation is 0,
 * otherwise 16 dp below.
 */
package app.wakeup.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ViewSettingsUtils;

/** item间距，最后一项除外 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

   private int orientation;
   /**
    * Set once at construction; the last-item test uses this count, not the adapter's current size.
    */
   private int itemCount;

   public ItemSpaceDecoration(int orientation, int itemCount) {
       this.orientation = orientation;
       this.itemCount = itemCount;
   }

   @Override
   public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
       super.getItemOffsets(outRect, view, parent, state);
       // Example: with itemCount 4, positions 0 to 2 get the gap and position 3 gets 0.
       final int position = parent.getChildLayoutPosition(view);
       if (0 == orientation) {
           outRect.right = position != itemCount - 1 ? ViewSettingsUtils.dpToPx(12.0F) : 0;
       } else {
           outRect.bottom = position != itemCount - 1 ? ViewSettingsUtils.dpToPx(16.0F) : 0;
       }
   }

   public void setOrientation(int orientation) {
       this.orientation = orientation;
   }
}
