/*
 * Records each view's visibility and on-screen center under two keys during capture, and reads
 * them back for the delay calculations in subclasses. Missing data falls back to -1 for either
 * center coordinate and to 8 for visibility, so absent values count as not visible.
 */
package transition.propagation;

import android.view.View;

import androidx.transition.TransitionValues;

public abstract class VisibilityPropagation extends TransitionPropagation {
   private static final String[] VISIBILITY_PROPAGATION_VALUES = new String[]{"android:visibilityPropagation:visibility", "android:visibilityPropagation:center"};

   private static int getCenter(TransitionValues transitionValues, int index) {
      if (transitionValues == null) {
         return -1;
      } else {
         // If no center was captured, both coordinates come back as -1.
         int[] center = (int[])transitionValues.values.get("android:visibilityPropagation:center");
         return center == null ? -1 : center[index];
      }
   }

   @Override
   public void captureValues(TransitionValues transitionValues) {
      View view = transitionValues.view;
      // A visibility already stored by another capture under this key is reused; only when it is
      // absent is the view's current visibility read.
      Integer visibility = (Integer)transitionValues.values.get("android:visibility:visibility");
      if (visibility == null) {
         visibility = view.getVisibility();
      }

      transitionValues.values.put("android:visibilityPropagation:visibility", visibility);
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      int translation = Math.round(view.getTranslationX());
      // Center = screen position + rounded translation + half size; for example, x 100,
      // translation 10.4 and width 51 give 100 + 10 + 25 = 135.
      location[0] += translation + view.getWidth() / 2;
      translation = Math.round(view.getTranslationY());
      location[1] += translation + view.getHeight() / 2;
      transitionValues.values.put("android:visibilityPropagation:center", location);
   }

   @Override
   public String[] getPropagationProperties() {
      return VISIBILITY_PROPAGATION_VALUES;
   }

   public int getViewCenterX(TransitionValues transitionValues) {
      return getCenter(transitionValues, 0);
   }

   public int getViewCenterY(TransitionValues transitionValues) {
      return getCenter(transitionValues, 1);
   }

   public int getVisibility(TransitionValues transitionValues) {
      if (transitionValues == null) {
         // 8 matches View.GONE, so null values count as not visible and the subclasses treat the
         // view as appearing.
         return 8;
      } else {
         Integer visibility = (Integer)transitionValues.values.get("android:visibilityPropagation:visibility");
         return visibility == null ? 8 : visibility;
      }
   }
}
