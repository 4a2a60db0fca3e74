package com.bea.netuix.nf.container.jsp;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.l10n.ResolvedLocale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JspContextTreeLookup is an optional implementation of JSP contextualization.
 */
@Deprecated
public interface JspContextTreeLookup {
   /**
    * Method used by the container to get a control based on the supplied JSP Properties. This is used to contextualize
    * the component.
    */
   public UIControl getTreeForUrl(String jspPath, UIContext context, HttpServletRequest req, HttpServletResponse response);

   /**
    * Method used by the container to get a control based on the supplied JSP Properties. This is used to contextualize
    * the component. Same as existing method, but with added locale parameter for localization
    */
   public UIControl getTreeForUrl(String jspPath, UIContext context, HttpServletRequest req, HttpServletResponse response,
         ResolvedLocale resolvedLocale);
}
