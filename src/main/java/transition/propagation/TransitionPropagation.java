/*
 * Abstract contract for spreading transition start times: subclasses capture per-view values, name
 * the keys they store, and turn captured start and end values into a start delay.
 */
package transition.propagation;

import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

public abstract class TransitionPropagation {
   public TransitionPropagation() {
   }

   public abstract void captureValues(TransitionValues transitionValues);

   public abstract long getStartDelay(ViewGroup sceneRoot, Transition transition, TransitionValues startValues, TransitionValues endValues);

   public abstract String[] getPropagationProperties();
}
