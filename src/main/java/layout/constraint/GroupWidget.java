/*
 * Collects widgets into a growable array, skipping null and the group itself, and feeds them to
 * grouping analysis. The first count slots of widgets hold the members in insertion order. add
 * doubles the array when it is full, reset empties it, and copy rebuilds it by mapping each source
 * member through the supplied map. applyRuns adds every member to the given group before it looks
 * for dependents of any member.
 */
package layout.constraint;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.analyzer.Grouping;
import androidx.constraintlayout.core.widgets.analyzer.WidgetGroup;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class GroupWidget extends ConstraintWidget implements WidgetCollector {
   public ConstraintWidget[] widgets = new ConstraintWidget[4];
   public int count = 0;

   public GroupWidget() {
   }

   @Override
   public void reset() {
      super.reset();
      this.count = 0;
      Arrays.fill(this.widgets, null);
   }

   @Override
   public void add(ConstraintWidget widget) {
      if (widget != this && widget != null) {
         // Growth check: with length 4 and count 4, position is 5 > 4, so the array is copied to
         // length 8 before the write at index 4.
         int position = this.count + 1;
         ConstraintWidget[] current = this.widgets;
         if (position > current.length) {
            this.widgets = Arrays.copyOf(current, current.length * 2);
         }

         ConstraintWidget[] target = this.widgets;
         position = this.count;
         target[position] = widget;
         this.count = position + 1;
      }

   }

   @Override
   public void visit(ConstraintWidgetContainer container) {
   }

   @Override
   public void copy(ConstraintWidget widget, HashMap<ConstraintWidget, ConstraintWidget> map) {
      super.copy(widget, map);
      GroupWidget source = (GroupWidget) widget;
      // Count is zeroed so copy replaces the membership instead of appending; old entries past the
      // new count stay in the array but are ignored.
      this.count = 0;
      int sourceCount = source.count;

      for(int i = 0; i < sourceCount; ++i) {
         // A member missing from the map comes back null and add skips it, so the copy can end up
         // with fewer members than the source.
         this.add(map.get(source.widgets[i]));
      }

   }

   public void applyRuns(ArrayList<WidgetGroup> groups, int orientation, WidgetGroup group) {
      int i;
      for(i = 0; i < this.count; ++i) {
         ConstraintWidget widget = this.widgets[i];
         group.add(widget);
      }

      // This is a second pass, so findDependents runs only after every member is already in group.
      for(i = 0; i < this.count; ++i) {
         Grouping.findDependents(this.widgets[i], orientation, groups, group);
      }

   }

   /**
    * Returns the first member value that is not -1, reading horizontalGroup for orientation 0 and verticalGroup for 1.
    * Returns -1 when there is none or for any other orientation.
    */
   public int getFirstDimension(int orientation) {
      for(int i = 0; i < this.count; ++i) {
         ConstraintWidget widget = this.widgets[i];
         if (orientation == 0) {
            int value = widget.horizontalGroup;
            if (value != -1) {
               return value;
            }
         }

         if (orientation == 1) {
            int value = widget.verticalGroup;
            if (value != -1) {
               return value;
            }
         }
      }

      return -1;
   }
}
