package com.bea.netuix.servlets.controls;

/**
 * Interface for backable controls.
 */
@Deprecated
public interface BackableControl
{

    /**
     * Gets the backing context for this control
     *
     * @return BackingContext
     */
    public BackingContext getBackingContext();
}
