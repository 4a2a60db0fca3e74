package com.bea.portlet.adapter;

/**
 * Runs the actions of content that shows a page flow: its content URI names the page flow's
 * controller ("/m/MController.jpf"), action names are actions of that page flow, and the start
 * action is the configured one ("begin" by default).
 */
public class PageFlowActionHandler extends NetuiActionHandler {

    /**
     * The base handler's defaults suffice: no extra request state, context update or response
     * wrapper.
     */
    public PageFlowActionHandler(PageFlowActionHandlerContext context) {
        super(context);
    }
}
