/*
 * Reads each of the first childCount children when added to a solver, but acts on none of them.
 */
package app.layout;

public class ChildIterator extends WidgetGroup{
    @Override
    public void addToSolver(ConstraintWidgetContainer container) {
        for (int i = 0; i < childCount; i++) {
            ConstraintWidget widget = children[i];
        }
    }
}
