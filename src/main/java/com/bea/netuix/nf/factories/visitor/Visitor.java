package com.bea.netuix.nf.factories.visitor;

import com.bea.netuix.nf.factories.MetaUIControl;

public interface Visitor {

    /**
     * What the return value means is up to each visitor. The visitors here return null, or the
     * node found.
     */
    public Object visit(MetaUIControl MetaUIControl, Object dataObject);

    /**
     * Tells the caller whether or not there is no need for the caller to continue visiting, e.g., if there
     * is only one NetUIx Page control and the caller is a page visitor, then isDone() would return
     * <code>true</code> to tell the caller there is only one page.
     *
     * @return a <code>boolean</code> value.
     */
    public boolean isDone();
}
