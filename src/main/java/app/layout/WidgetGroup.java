package app.layout;

/**
 * Keeps track of a set of widgets
 */
public class WidgetGroup extends ConstraintWidget implements Resolvable {
    /**
     * childCount is the number of used slots in children. Entries past it are not read.
     */
    public int childCount = 0;
    public ConstraintWidget[] children = new ConstraintWidget[4];

    /**
     * Adds nothing to the solver for the group itself.
     */
    @Override
    public void addToSolver(ConstraintWidgetContainer container) {
    }
}
