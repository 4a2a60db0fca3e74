package com.bea.netuix.nf.container.jsp;

import com.bea.netuix.nf.UIContext;

/**
 * A UIContext for JSP use.
 */
@Deprecated
public class JspContext extends UIContext {

}
