package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.container.jsp.BufferedJspContext;
import com.bea.netuix.nf.container.jsp.ServletOutputStreamImpl;
import com.bea.netuix.servlets.controls.application.LookAndFeel;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Renders a feature by dispatching to an equivalently named JSP.
 * Other implementations could use some other method of rendering.
 * Also supports rendering the JSP to a StringBuilder instead of an OutputStream.
 */
public class JspFeatureRenderer extends FeatureRenderer implements Serializable {
   private static final String JSPX_FEATURE_EXTENSION = ".jspx";

   private static final String JSP_FEATURE_EXTENSION = ".jsp";

   /**
    * Tries .jspx before .jsp, and the custom search path before the default one. The vars are
    * request attributes only while the include runs. The result is whatever JspTools.renderJsp
    * reports.
    */
   public boolean render(
      UIControl ctrl,
      String featureName,
      Map<String, Object> vars
   ) throws IOException {

      UIContext context = ctrl.getContext();
      HttpServletRequest request = context.getServletRequest();
      ServletContext servletContext = context.getServletContext();

      // base off of current skeleton path (custom skel then default skel)
      String skeletonPath = LookAndFeel.getCurrentSkeletonPath(context);

      String jspxName = featureName + JSPX_FEATURE_EXTENSION;
      String jspName = featureName + JSP_FEATURE_EXTENSION;

      String fileName = null;
      String[] searchPath = null;

      // resolution: custom|jspx -> custom|jsp -> default|jspx -> default|jsp
      if (ResourceTools.resolveJspPath(jspxName, skeletonPath,
            getSearchPath(), servletContext, true) != null) {
         fileName = jspxName;
         searchPath = getSearchPath();
      } else if (ResourceTools.resolveJspPath(jspName, skeletonPath,
            getSearchPath(), servletContext, true) != null) {
         fileName = jspName;
         searchPath = getSearchPath();
      } else if (ResourceTools.resolveJspPath(jspxName, skeletonPath,
            DEFAULT_SEARCH_PATH, servletContext, true) != null) {
         fileName = jspxName;
         searchPath = DEFAULT_SEARCH_PATH;
      } else {
         // if this is not found, error handling is in JspTools.renderJsp
         fileName = jspName;
         searchPath = DEFAULT_SEARCH_PATH;
      }

      // fill in the attributes
      for (String key : vars.keySet()) {
         // An attribute already on the request under the same key is replaced here and removed
         // afterwards, not restored.
         request.setAttribute(key, vars.get(key));
      }

      // call the JSP (this will be parsed as JSPX if .jspx extension)
      boolean success = false;
      try {
         success = JspTools.renderJsp(
               ctrl, context.getWriter(), fileName, searchPath, logAdapter);
      } finally {
         // clean up - try to minimize attribute leakage to other JSPs
         for (String key : vars.keySet()) {
            // Runs in finally, so the attributes are removed even when rendering throws.
            request.removeAttribute(key);
         }
      }
      return success;
   }

   /**
    * Swaps in a BufferedJspContext so the JSP writes to memory instead of the real response. The
    * original context is restored in finally. If rendering throws, nothing is appended to the
    * buffer.
    */
   public boolean render(UIControl ctrl, String featureName,
         Map<String, Object> vars, StringBuilder buffer) throws IOException {
       UIContext originalContext = ctrl.getContext();
       BufferedJspContext bufferedContext = new BufferedJspContext(originalContext);
       ctrl.setNewContext(bufferedContext);
       boolean success = false;
       try {
           success = render(ctrl, featureName, vars);
           // make sure all the contents are flushed to output stream
           bufferedContext.getServletResponse().flushBuffer();
           // Assumes the buffered response hands out a ServletOutputStreamImpl; any other stream
           // type fails this cast.
           ServletOutputStreamImpl out = (ServletOutputStreamImpl)
               bufferedContext.getServletResponse().getOutputStream();
           // Bytes are decoded with the buffered response's own character encoding, so this must
           // match the encoding the JSP wrote with.
           String output = new String(out.toByteArray(),
                   bufferedContext.getServletResponse().getCharacterEncoding());
           // Appended even when success is false, so compile error text written by renderJsp ends
           // up in the buffer.
           buffer.append(output);
       } finally{
           // put old context back
           ctrl.setNewContext(originalContext);
       }
       return success;
   }

   // class for giving JspTools access to the NetUIx logger internals
   private static final JspFeatureRendererLogAdapter logAdapter = new JspFeatureRendererLogAdapter();

   /**
    * Routes JspTools' generic logging callbacks to the feature-specific logger methods and returns
    * the logger's result unchanged.
    */
   public static class JspFeatureRendererLogAdapter implements JspTools.JspRendererLogAdapter {

      private static INetUIxLogger logger = NetUIxLoggerFactory.getLogger();

      public String logCompilationException(String jspName, String controlName,
            String errorText, Throwable error) {
         return logger.logFeatureJspCompilationException(jspName, controlName, errorText, error);
      }

      public String logDispatcherNotFound() {
         return logger.logFeatureDispatcherNotFound();
      }

      public String logError(String controlName, Throwable error) {
         return logger.logFeatureJspError(controlName, error);
      }

      public String logNotFound(String jspName, String controlName,
            Throwable error) {
         return logger.logFeatureJspNotFound(jspName, controlName, error);
      }

      public String logServletException(String jspName, String controlName,
            Throwable error, Throwable cause) {
         return logger.logFeatureJspServletException(jspName, controlName, error, cause);
      }
   }
}
