package layout.constraint;

import androidx.constraintlayout.core.Cache;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class ConstraintContainer extends ConstraintWidget {
   public ArrayList<ConstraintWidget> children = new ArrayList<>();

   /**
    * The widget is appended first, then removed from the container returned by getParent(). That container
    * must be a ConstraintContainer or null, or the cast throws.
    */
   public void add(ConstraintWidget widget) {
      this.children.add(widget);
      if (widget.getParent() != null) {
         ((ConstraintContainer)widget.getParent()).remove(widget);
      }

      // Runs after remove has already called reset on the widget.
      widget.setParent(this);
   }

   @Override
   public void resetSolverVariables(Cache solverData) {
      super.resetSolverVariables(solverData);
      // Size is read once, so children added during the loop are not visited.
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         ConstraintWidget child = this.children.get(i);
         child.resetSolverVariables(solverData);
      }

   }

   public ArrayList<ConstraintWidget> getChildren() {
      return this.children;
   }

   public void remove(ConstraintWidget widget) {
      this.children.remove(widget);
      widget.reset();
   }

   public void removeAll() {
      this.children.clear();
   }

   @Override
   public void reset() {
      // Only the list is cleared; the children themselves are not sent reset.
      this.children.clear();
      super.reset();
   }

   // Walks down into nested containers; this level itself does no further work.
   public void resolveNested() {
      ArrayList<ConstraintWidget> list = this.children;
      if (list != null) {
         int size = list.size();

         for(int i = 0; i < size; ++i) {
            ConstraintWidget child = this.children.get(i);
            if (child instanceof ConstraintContainer) {
               ((ConstraintContainer)child).resolveNested();
            }
         }
      }

   }
}
