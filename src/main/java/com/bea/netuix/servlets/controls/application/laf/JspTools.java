package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.services.CommonWebappServicesFactory;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;
import java.net.SocketException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Common methods for working with JSPs and the RequestDispatcher
 */
public class JspTools {

   /**
    * Read once at class load; changing the descriptor setting afterwards does not affect
    * dispatching.
    */
   private static final boolean applyServletFilters = AppDescriptor.getInstance()
   .isServletFiltersForSkeletonJspsEnabled();

   private static final Debug debug = Debug.getInstance(JspTools.class);

   private JspTools() {
   }

   /**
    * Returns null when the resource cannot be resolved under the current skeleton path and the
    * search path.
    */
   public static String findJspPath(UIContext uiContext,
                                    String qualifiedPath,
                                    String[] searchPath) {
      ServletContext context = uiContext.getServletContext();
      // base off of current skeleton path (custom skel then default skel)
      String basePath = LookAndFeel.getCurrentSkeletonPath(uiContext);
      return ResourceTools.resolveJspPath(
            qualifiedPath, basePath, searchPath, context);
   }

   /**
    * Either source may return null; renderJsp treats a null dispatcher as a failed render.
    */
   static RequestDispatcher createRequestDispatcher( ServletContext servletContext, String jspPath ) {
      RequestDispatcher dispatcher = null;
      if( !applyServletFilters ) {
         dispatcher = ContainerServicesFactory.getContainerServices().getWebappServices().
               getRequestDispatcher(servletContext,jspPath);
      } else {
         // Get the RequestDispatcher from the servlet context so that servlet filters apply.
         dispatcher = servletContext.getRequestDispatcher(jspPath);
      }
      return dispatcher;
   }

   // Render the JSP and deal with errors
   static boolean renderJsp(UIControl ctrl, Writer writer,
         String contentJsp, String[] searchPath, JspRendererLogAdapter logAdapter)
         throws IOException {

      UIContext context = ctrl.getContext();

      String jspPath = findJspPath(context, contentJsp, searchPath);

      if (jspPath == null) {
         // The qualified path is logged so the message shows the full resource location, not just
         // the bare name.
         String qualifiedPath = ResourceTools.getQualifiedResourcePath(contentJsp,
               context.getServletRequest());
         logAdapter.logNotFound(qualifiedPath, ctrl.getClass().getName(), null);
         return false;
      }

      ServletContext servletContext = context.getServletContext();
      RequestDispatcher requestDispatcher = createRequestDispatcher(servletContext, jspPath);

      if (requestDispatcher != null) {
         HttpServletRequest request = context.getServletRequest();
         if (debug.ON) {
            debug.out("The request object was: ", request);
            debug.out("The context.getServletResponse() object was: ", context.getServletResponse());
         }

         try {
            // Read before the fixup so the values passed in reflect the request as received.
            String contextPath = request.getContextPath();
            String queryString = request.getQueryString();
            String pathInfo = request.getPathInfo();

            // Adjust the request for a Tomcat-style include before dispatching.
            CommonWebappServicesFactory.getCommonServices().fixupTomcatIncludeRequest( request,
                  contextPath, jspPath, queryString, pathInfo );
            requestDispatcher.include(request, context.getServletResponse());

            // Undo whatever the fixup did.
            CommonWebappServicesFactory.getCommonServices().cleanupFixedTomcatIncludeRequest( request );
         } catch (SocketException e) {
            // we have lost the connection (we were reset from the client) - propagate the exception
            throw e;
         } catch (ServletException e) {
            // The root cause may be null.
            Throwable cause = e.getRootCause();
           logAdapter.logServletException(jspPath, ctrl.getClass().getName(), e, cause);
            return false;
         } catch (Throwable e) {
            // connection resets may arrive wrapped in generic Throwables;
            // detect them here and throw a SocketException instead.
            String message = e.getMessage();
            // Prefix match, case-sensitive. Rethrowing as SocketException lets callers handle it
            // like the direct case above.
            if ((message != null) && message.startsWith("Connection reset by peer")) {
               throw new SocketException(NetUIxExceptionTextFormatterFactory.getFormatter().connectionResetByPeer());
            }

            String jspCompileErrorText = ContainerServicesFactory.getContainerServices().
                  getWebappServices().reportJspCompileError(e);

            // check if a jsp compile error
            if (jspCompileErrorText != null) {
              logAdapter.logCompilationException(jspPath, ctrl.getClass().getName(),
                     jspCompileErrorText, e);
               // Compile errors are written into the page output as well as logged.
               writer.write(jspCompileErrorText);
            } else {
              logAdapter.logError(ctrl.getClass().getName(), e);
            }

            // an error of any type has occurred
            return false;
         }
      } else {
        logAdapter.logDispatcherNotFound();
         return false;
      }
      return true;
   }

   /**
    * Simple interface to allow logging to a common location for JSP renderers
    * such as JspFeatureRenderer
    */
   public interface JspRendererLogAdapter {

      /**
       * renderJsp ignores the String each method returns.
       */
      String logNotFound(String jspName, String controlName, Throwable error);
      String logError(String controlName, Throwable error);
      String logServletException(String jspName, String controlName, Throwable error,
            Throwable cause);
      String logDispatcherNotFound();
      String logCompilationException(String jspName, String controlName, String errorText, Throwable error);
   }
}
