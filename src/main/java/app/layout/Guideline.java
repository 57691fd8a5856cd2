/*
 * A zero-thickness line widget placed inside a ConstraintWidgetContainer parent, which other
 * widgets can attach to. It exposes only one anchor, left when orientation is 1 (a vertical line)
 * and top otherwise (a horizontal line), and every anchor slot points at that anchor.
 * addConstraints ties the anchor to the parent's edges using guideBegin, guideEnd or guidePercent.
 * After solving, updateDimensions reads the anchor's value back into x or y and stretches the line
 * across the parent.
 */
package app.layout;

import solver.ArrayRow;
import solver.LinearSystem;
import solver.SolverVariable;

/**
 * Utility Class to place vertical of horizontal guideline
 */
public class Guideline extends ConstraintWidget {
    /**
     * A value of -1 marks each of these three as unset; addConstraints uses the first one that is
     * set, in the order guideBegin, guideEnd, guidePercent.
     */
    public float guidePercent = -1;
    public int guideBegin = -1;
    public int guideEnd = -1;
    public ConstraintAnchor anchor = this.top;
    public int orientation = 0;

    public Guideline() {
        // The inherited anchor lists are replaced, so any slot lookup returns the single guide
        // anchor.
        anchors.clear();
        anchors.add(this.anchor);
        int len = listAnchors.length;
        for (int i = 0; i < len; i++) {
            listAnchors[i] = this.anchor;
        }
    }

    @Override
    public void updateDimensions(LinearSystem system) {
        if (parent == null) {
            return;
        }
        // This is the solved position of the guide anchor; e.g. a value of 120 puts a vertical
        // guide at x = 120, spanning the parent's full height.
        int value = system.getObjectVariableValue(anchor);
        if (orientation == 1) {
            x = value;
            y = 0;
            setHeight(parent.getHeight());
            setWidth(0);
            return;
        }
        x = 0;
        y = value;
        setWidth(parent.getWidth());
        setHeight(0);
    }

    @Override
    public boolean isGuideline() {
        return true;
    }

    public void setOrientation(int orientation) {
        // Returning early keeps the current anchor and lists when the orientation does not change.
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        anchors.clear();
        if (this.orientation == 1) {
            this.anchor = this.left;
        } else {
            this.anchor = this.top;
        }
        anchors.add(this.anchor);
        int len = listAnchors.length;
        for (int i = 0; i < len; i++) {
            listAnchors[i] = this.anchor;
        }
    }

    @Override
    public void addConstraints(LinearSystem system) {
        // The parent must be a ConstraintWidgetContainer or null; any other widget type fails this
        // cast.
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) this.parent;
        if (parent == null) {
            return;
        }
        ConstraintAnchor left = parent.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor right = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
        // Checks whether the parent's dimension behaviour on the guide's axis is 2: index 0 is
        // read for vertical guides and index 1 for horizontal ones.
        boolean isHorizontalDimensionFixed =
                this.parent != null && this.parent.listDimensionBehaviors[0] == 2;
        // For a horizontal guide, the parent's top and bottom take the place of left and right.
        if (this.orientation == 0) {
            left = parent.getAnchor(ConstraintAnchor.Type.TOP);
            right = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
            isHorizontalDimensionFixed = this.parent != null && this.parent.listDimensionBehaviors[1] == 2;
        }
        if (guideBegin != -1) {
            SolverVariable guideVariable = system.createObjectVariable(this.anchor);
            // Offset from the near edge at strength 8; e.g. guideBegin 40 on a parent whose near
            // edge is at 0 puts the guide at 40.
            system.addEquality(guideVariable, system.createObjectVariable(left), guideBegin, 8);
            if (isHorizontalDimensionFixed) {
                // With that behaviour, a weaker constraint at strength 5 keeps the far edge at or
                // beyond the guide.
                system.addGreaterThan(system.createObjectVariable(right), guideVariable, 0, 5);
            }
        } else if (guideEnd != -1) {
            SolverVariable guideVariable = system.createObjectVariable(this.anchor);
            SolverVariable parentRight = system.createObjectVariable(right);
            // Measured back from the far edge: guideEnd 20 with a far edge at 300 places the guide
            // at 280.
            system.addEquality(guideVariable, parentRight, -guideEnd, 8);
            if (isHorizontalDimensionFixed) {
                system.addGreaterThan(guideVariable, system.createObjectVariable(left), 0, 5);
                system.addGreaterThan(parentRight, guideVariable, 0, 5);
            }
        } else if (guidePercent != -1) {
            SolverVariable guideVariable = system.createObjectVariable(this.anchor);
            SolverVariable parentRight = system.createObjectVariable(right);
            float percent = guidePercent;
            ArrayRow row = system.createRow();
            // The row weights the guide by -1 and the parent's far edge by percent, which ties the
            // guide to that fraction of the far edge; e.g. 0.5 of 400 is 200.
            row.variables.put(guideVariable, -1);
            row.variables.put(parentRight, percent);
            system.addConstraint(row);
        }
    }

    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type anchorType) {
        // Only the anchor on the guide's own axis is returned. Asking for the other axis breaks
        // out of the switch and reaches the AssertionError, while baseline, center and none return
        // null.
        switch (anchorType) {
            case LEFT:
            case RIGHT:
                if (orientation == 1) {
                    return this.anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (orientation == 0) {
                    return this.anchor;
                }
                break;
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            default:
                throw new AssertionError(anchorType.name());
        }
        throw new AssertionError(anchorType.name());
    }
}
