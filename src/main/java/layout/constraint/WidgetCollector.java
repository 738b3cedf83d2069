/*
 * Lets an implementer be cleared, be handed ConstraintWidgets one at a time, and be applied to a
 * ConstraintWidgetContainer.
 */
package layout.constraint;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

/**
 * A widget that gathers other widgets: GroupWidget implements it.
 */
public interface WidgetCollector {
   void reset();

   void add(ConstraintWidget widget);

   void visit(ConstraintWidgetContainer container);
}
