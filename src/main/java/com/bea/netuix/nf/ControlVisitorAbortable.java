package com.bea.netuix.nf;

/**
 * @exclude
 */
public class ControlVisitorAbortable implements ControlVisitor {
    /**
     * Once set, this is never reset for the life of the wrapper.
     */
    private volatile boolean abortVisits = false;
    private ControlVisitor visitor;

    /**
     * Constructs a ControlVisitorAbortable. This wraps the single VisitorType walking the tree and can cause that walk to stop. This is not a general purpose class as
     * the visitor will be the same as VisitorType's control visitor.
     * @param visitorType the type of visitor to call to accomplish visiting the controls
     */
    public ControlVisitorAbortable(VisitorType visitorType) {
        this.visitor = visitorType.getControlVisitor();
    }

    /**
     * Calling this method will abort the current visitor in the walk. This prevents other tags in the queue from running.
     */
    public void abortAllVisits() {
        abortVisits = true;
    }

    /**
     * Visit a control
     *
     * @param control the control to visit
     * @param param   the handle of a data object shared between controls during a walk
     * @return whether to visit child controls
     * @throws UIControlException if something goes wrong
     */
    public boolean visit(UIControl control, Object param) throws UIControlException {
        // After abort this returns false, so the walker does not descend into children.
        if (!abortVisits) {
            return visitor.visit(control, param);
        } else {
            return false;
        }
    }

    /**
     * Visit a root control for the visitor
     *
     * @param control the root control to visit
     * @param param   the handle of a data object shared between controls during a walk
     * @return whether to visit child controls
     * @throws UIControlException if something goes wrong
     */
    public boolean visitRoot(UIControl control, Object param) throws UIControlException {
        if (!abortVisits) {
            return visitor.visitRoot(control, param);
        } else {
            return false;
        }
    }

    /**
     * Begin post-visiting a control
     *
     * @param control the control to post-visit
     * @param param   the handle of a data object shared between controls during a walk
     * @throws UIControlException if something goes wrong
     */
    public void postVisit(UIControl control, Object param) throws UIControlException{
        // PostVisit is suppressed too, so a control visited before the abort gets no postVisit
        // once the abort has happened during its subtree.
        if (!abortVisits) {
            visitor.postVisit(control, param);
        }
    }

    /**
     * Begin post-visiting a root control for the visitor
     *
     * @param control the control to post-visit
     * @param param   the handle of a data object shared between controls during a walk
     * @throws UIControlException if something goes wrong
     */
    public void postVisitRoot(UIControl control, Object param) throws UIControlException {
        if (!abortVisits) {
            visitor.postVisitRoot(control, param);
        }
    }
}
