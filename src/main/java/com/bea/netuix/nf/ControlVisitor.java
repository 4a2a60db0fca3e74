package com.bea.netuix.nf;

/**
 * A visitor to visit controls. See VisitorType for how visitors are used.
 */
public interface ControlVisitor {
    /**
     * Visit a control
     *
     * @param control the control to visit
     * @param object  the handle of a data object shared between controls during a walk
     * @return whether to visit child controls
     * @throws UIControlException if something goes wrong
     */
    public boolean visit(UIControl control, Object object) throws UIControlException;

    /**
     * Visit a root control for the visitor
     *
     * @param control the root control to visit
     * @param object  the handle of a data object shared between controls during a walk
     * @return whether to visit child controls
     * @throws UIControlException if something goes wrong
     */
    public boolean visitRoot(UIControl control, Object object) throws UIControlException;

    /**
     * Begin post-visiting a control
     *
     * @param control the control to post-visit
     * @param object  the data object shared between controls during a walk
     * @throws UIControlException if something goes wrong
     */
    public void postVisit(UIControl control, Object object) throws UIControlException;

    /**
     * Begin post-visiting a root control for the visitor
     *
     * @param control the control to post-visit
     * @param object  the data object shared between controls during a walk
     * @throws UIControlException if something goes wrong
     */
    public void postVisitRoot(UIControl control, Object object) throws UIControlException;
}
