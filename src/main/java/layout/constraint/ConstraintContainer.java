package layout.constraint;

import androidx.constraintlayout.core.c_2;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

import java.util.ArrayList;

public class ConstraintContainer extends ConstraintWidget {
   public ArrayList<ConstraintWidget> children = new ArrayList<>();

   /**
    * The widget is appended first, then removed from the container returned by M(). That container
    * must be a ConstraintContainer or null, or the cast throws.
    */
   public void add(ConstraintWidget widget) {
      this.children.add(widget);
      if (widget.M() != null) {
         ((ConstraintContainer)widget.M()).remove(widget);
      }

      // Runs after remove has already called v0 on the widget.
      widget.g1(this);
   }

   @Override
   public void z0(c_2 solverData) {
      super.z0(solverData);
      // Size is read once, so children added during the loop are not visited.
      int size = this.children.size();

      for(int i = 0; i < size; ++i) {
         ConstraintWidget child = this.children.get(i);
         child.z0(solverData);
      }

   }

   public ArrayList<ConstraintWidget> getChildren() {
      return this.children;
   }

   public void remove(ConstraintWidget widget) {
      this.children.remove(widget);
      widget.v0();
   }

   public void removeAll() {
      this.children.clear();
   }

   @Override
   public void v0() {
      // Only the list is cleared; the children themselves are not sent v0.
      this.children.clear();
      super.v0();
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
