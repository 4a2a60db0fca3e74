package com.bea.portlet.adapter;

/**
 * The context of a {@link PageFlowActionHandler}: content that runs a page flow.
 */
public interface PageFlowActionHandlerContext extends NetuiActionHandlerContext {
}
