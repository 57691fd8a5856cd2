/*
 * A widget that owns a list of child widgets and passes tree-wide operations down to them.
 */
package app.layout;

import java.util.ArrayList;

import cache.Cache;

/**
 * Generalization of a set of widget, with a common owner - defines basic operations.
 */
public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> widgets = new ArrayList<>();

    /**
     * Recurses into nested containers only; plain children are left unchanged, and a null list is
     * tolerated.
     */
    public void updateWidgets() {
        if (widgets == null) {
            return;
        }
        int counts = widgets.size();
        for (int i = 0; i < counts; i++) {
            ConstraintWidget widget = widgets.get(i);
            if (widget instanceof WidgetContainer) {
                ((WidgetContainer) widget).updateWidgets();
            }
        }
    }

    @Override
    public void resetSolverVariables(Cache symbol) {
        // The container's own variables are reset before each child's, all with the same cache.
        super.resetSolverVariables(symbol);
        int widgetsCount = widgets.size();
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = widgets.get(i);
            widget.resetSolverVariables(symbol);
        }
    }

    @Override
    public void reset() {
        // Children are dropped before the inherited reset runs.
        widgets.clear();
        super.reset();
    }
}
