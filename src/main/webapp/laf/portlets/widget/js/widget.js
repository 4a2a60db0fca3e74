/* Widget portlet script: called from the body onload handler. */
function widgetStart() { }
