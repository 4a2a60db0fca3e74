package com.bea.portlet.adapter;

/**
 * The context of a {@link StrutsActionHandler}: content that runs a Struts module.
 */
public interface StrutsActionHandlerContext extends NetuiActionHandlerContext {

    /** The content's module ("/" for the default one). */
    String getModule();

    /** Changes the content's module, e.g. to the one an action forwarded into. */
    void setModule(String module);
}
