/*
 * Staggers transition start times by how far each view is from the edge it slides toward, measured
 * along the slide axis, plus its offset from the epicenter across that axis. The sum is divided by
 * the scene root's width for horizontal edges and by its height otherwise. As in the circular
 * version, appearing views get positive delays and disappearing views negative ones.
 */
package transition.propagation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class SlidePropagation extends VisibilityPropagation {
   private float propagationSpeed = 3.0F;
   /**
    * Default 80 slides toward the bottom: the distance is measured from the root's top edge.
    */
   private int slideEdge = 80;

   public SlidePropagation() {
   }

   private int calculateSlideDistance(View view, int viewX, int viewY, int epicenterX, int epicenterY, int left, int top, int right, int bottom) {
      int side = this.slideEdge;
      // START and END become LEFT or RIGHT depending on the layout direction.
      if (side == 8388611) {
         // Layout direction 1 is right-to-left, where START maps to 5 and END to 3.
         side = ViewCompat.getLayoutDirection(view) == 1 ? 5 : 3;
      } else if (side == 8388613) {
         side = ViewCompat.getLayoutDirection(view) == 1 ? 3 : 5;
      }

      if (side != 3) {
         if (side != 5) {
            if (side != 48) {
               if (side != 80) {
                  // An unrecognized edge gives distance 0 and so a zero delay.
                  return 0;
               }

               // Example for 80: top 0, view center (240, 400), epicenter x 540 → 400 + 300 = 700.
               return viewY - top + Math.abs(epicenterX - viewX);
            }

            return bottom - viewY + Math.abs(epicenterX - viewX);
         }

         return viewX - left + Math.abs(epicenterY - viewY);
      }

      // For edge 3, views nearest the root's right side get the smallest distance.
      return right - viewX + Math.abs(epicenterY - viewY);
   }

   private int getMaxDistance(ViewGroup sceneRoot) {
      int side = this.slideEdge;
      // Any edge other than the four horizontal ones, unrecognized values included, divides by the
      // height.
      return side != 3 && side != 5 && side != 8388611 && side != 8388613 ? sceneRoot.getHeight() : sceneRoot.getWidth();
   }

   @Override
   public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues, TransitionValues endValues) {
      if (startValues == null && endValues == null) {
         return 0L;
      } else {
         Rect epicenter = transition.getEpicenter();
         byte direction;
         TransitionValues positionValues;
         if (endValues != null && this.getVisibility(startValues) != 0) {
            direction = 1;
            positionValues = endValues;
         } else {
            direction = -1;
            positionValues = startValues;
         }

         int viewCenterX = this.getViewCenterX(positionValues);
         int viewCenterY = this.getViewCenterY(positionValues);
         int[] location = new int[2];
         sceneRoot.getLocationOnScreen(location);
         // The root's bounds in screen coordinates, each translation rounded before it is added.
         int left = location[0];
         int translationX = Math.round(sceneRoot.getTranslationX());
         left += translationX;
         int top = location[1];
         int translationY = Math.round(sceneRoot.getTranslationY());
         top += translationY;
         int right = left + sceneRoot.getWidth();
         int bottom = top + sceneRoot.getHeight();
         int epicenterY;
         int epicenterX;
         if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
         } else {
            // With no epicenter, the center of the root's translated bounds is used.
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
         }

         float distanceFraction = (float)this.calculateSlideDistance(sceneRoot, viewCenterX, viewCenterY, epicenterX, epicenterY, left, top, right, bottom) / (float)this.getMaxDistance(sceneRoot);
         long duration = transition.getDuration();
         if (duration < 0L) {
            duration = 300L;
         }

         // Continuing the bottom example: height 1600 → fraction 0.4375, 300 / 3 × 0.4375 = 43.75,
         // rounded to 44 ms for an appearing view.
         long delay = Math.round((float)(duration * (long)direction) / this.propagationSpeed * distanceFraction);
         return delay;
      }
   }

   /**
    * Any int is accepted; values outside the handled edges give zero delays.
    */
   public void setSlideEdge(int slideEdge) {
      this.slideEdge = slideEdge;
   }
}
