package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIControl;

/**
 * For the most part, we don't care if controls have arbitrary children attached
 * to them.  Sometimes, however, in order to allow proper functioning of the
 * control in a production mode portal, we must properly define what children
 * can be attached to a specific control.
 *
 * <p>In production mode, these methods will be called to ensure that the
 * children being added are legal children for any given control.  If a control
 * implements this interface, then that control has set up restrictions for the
 * types of children that can be added to it.  If a control does not implement
 * this interface, then there are no restrictions for addable children.
 *
 */
public interface ChildCheck
{
    /**
     * Determines if the specified control is a valid child for this
     * parent control.  This method will only be called in production
     * mode and never when in development modes.
     *
     * @param possibleChild the child to add to this parent control
     * @return true if the child is allowed, false otherwise
     * @see ChildCheckHelper
     */
    boolean isValidChild(UIControl possibleChild);

    /**
     * Determines the valid child types that are allowed on this control
     *
     * <p>If you return <code>null</code>, then ANY object is a valid child.
     *
     * @return an array of valid classes for children
     * @see #isValidChild(UIControl)
     */
    Class[] getValidChildren();
}
