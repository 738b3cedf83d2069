/*
 * Staggers transition start times by the straight-line distance from each view's center to the
 * epicenter, scaled by the scene root's diagonal. Appearing views get a positive delay and
 * disappearing views a negative one, so the farthest views start last when appearing and first
 * when disappearing.
 */
package transition.propagation;

import android.graphics.Rect;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public class CirclePropagation extends VisibilityPropagation {
   /**
    * A larger value shortens every delay, since the delay is duration / propagationSpeed ×
    * distance fraction.
    */
   private float propagationSpeed = 3.0F;

   public CirclePropagation() {
   }

   private static float distance(float x1, float y1, float x2, float y2) {
      x2 -= x1;
      y2 -= y1;
      return (float)Math.sqrt(x2 * x2 + y2 * y2);
   }

   @Override
   public long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues, TransitionValues endValues) {
      if (startValues == null && endValues == null) {
         return 0L;
      } else {
         byte direction;
         TransitionValues positionValues;
         // A null or non-visible start (visibility is 8 when missing) with end values means the
         // view appears, so its end position is used.
         if (endValues != null && this.getVisibility(startValues) != 0) {
            positionValues = endValues;
            direction = 1;
         } else {
            positionValues = startValues;
            direction = -1;
         }

         int viewCenterX = this.getViewCenterX(positionValues);
         int viewCenterY = this.getViewCenterY(positionValues);
         Rect epicenter = transition.getEpicenter();
         int epicenterX;
         int epicenterY;
         if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
         } else {
            int[] location = new int[2];
            sceneRoot.getLocationOnScreen(location);
            // With no epicenter, the scene root's on-screen center including its translation is
            // used; the width and height halves use integer division.
            epicenterX = Math.round(location[0] + sceneRoot.getWidth() / 2 + sceneRoot.getTranslationX());
            epicenterY = Math.round(location[1] + sceneRoot.getHeight() / 2 + sceneRoot.getTranslationY());
         }

         float viewDistance = distance(viewCenterX, viewCenterY, epicenterX, epicenterY);
         float distanceFraction = viewDistance / distance(0.0F, 0.0F, sceneRoot.getWidth(), sceneRoot.getHeight());
         long duration = transition.getDuration();
         long effectiveDuration = duration;
         if (duration < 0L) {
            effectiveDuration = 300L;
         }

         // Example: duration 300, direction 1, view 300 px from the epicenter, diagonal 1000 → 300
         // / 3 × 0.3 = 30 ms. An unset (negative) duration is treated as 300.
         long delay = Math.round((float)((long)direction * effectiveDuration) / this.propagationSpeed * distanceFraction);
         return delay;
      }
   }
}
