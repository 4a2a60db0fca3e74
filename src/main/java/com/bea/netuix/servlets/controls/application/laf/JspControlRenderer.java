package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.logging.INetUIxLogger;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;

/**
 * JspControlRenderer renders a UIControl's skeleton JSP through JspTools,
 * falling back to the control's default rendering.
 */
public class JspControlRenderer extends ControlRenderer implements Serializable {

    /**
     * One adapter is shared by all renderer instances. Being static, it is not part of the
     * serialized state.
     */
    private static final JspControlRendererLogAdapter logAdapter =
            new JspControlRendererLogAdapter();
    private static final Debug debug = Debug.getInstance(JspControlRenderer.class);

    /**
     * Renders the begin phase of the control's skeleton JSP.
     *
     * @param ctrl UIControl to render
     * @return the JSP rendering result, or the default begin rendering result
     *         if the JSP could not be rendered
     * @throws java.io.IOException io error if it occurs
     * @throws UIControlException             Control (name) used by the JspControlRenderer
     */
    public boolean beginRender(UIControl ctrl, Writer writer)
            throws IOException, UIControlException {
        String contentJsp;
        boolean rb;
        // Every control rendered here must implement JspRenderable; any other control fails with a
        // ClassCastException.
        JspRenderable renderable = (JspRenderable) ctrl;
        contentJsp = renderable.getSkeletonUri();
        if (debug.ON) {
            debug.out("beginRender");
            debug.out(ctrl.getClass().getName());
            debug.out("Skeleton JSP URI: " + contentJsp);
        }

        // A URI of four characters or fewer counts as absent. For example, "a.jsp" has five and is
        // rendered, while ".jsp" has four and takes the default path.
        if (contentJsp != null && contentJsp.length() > 4) {
            if (debug.ON) {
                debug.out("Rendering control JSP: " + contentJsp);
                debug.out("  Phase:               begin");
                debug.out("  Search path:         " + Arrays.toString(getSearchPath()));
            }

            rb = JspTools.renderJsp(ctrl, writer, contentJsp, getSearchPath(), logAdapter);
            if (! rb) {
                if (debug.ON) {
                    debug.out("JSP rendering failed");
                }
                // When the JSP fails, the default rendering's result replaces the failed result
                // and is returned.
                rb = renderable.defaultBeginRender(writer);
            }
        } else {
            if (debug.ON) {
                debug.out("Failed to find skeleton URI");
            }
            rb = renderable.defaultBeginRender(writer);
        }
        if (debug.ON) {
            debug.out("Returning " + rb);
        }
        return rb;
    }

    /**
     * Renders the end phase of the control's skeleton JSP.
     *
     * @param ctrl UIControl to render
     * @throws java.io.IOException io error if it occurs
     * @throws UIControlException             Control (name) used by the JspControlRenderer
     */
    public void endRender(UIControl ctrl, Writer writer)
            throws IOException, UIControlException {
        String contentJsp;
        JspRenderable renderable = (JspRenderable) ctrl;

        // The URI is read again rather than remembered from beginRender, so if it changes between
        // phases, the end phase can take a different path.
        contentJsp = renderable.getSkeletonUri();
        if (debug.ON) {
            debug.out("endRender");
            debug.out(ctrl.getClass().getName());
            debug.out("Skeleton JSP URI: " + contentJsp);
        }
        if (contentJsp != null && contentJsp.length() > 4) {
            if (debug.ON) {
                debug.out("Rendering control JSP: " + contentJsp);
                debug.out("  Phase:               end");
                debug.out("  Search path:         " + Arrays.toString(getSearchPath()));
            }
            // Unlike beginRender, any result is discarded; only a failed JSP render triggers the
            // default end rendering.
            if (! JspTools.renderJsp(ctrl, writer, contentJsp, getSearchPath(), logAdapter)) {
                if (debug.ON) {
                    debug.out("JSP rendering failed");
                }
                renderable.defaultEndRender(writer);
            }
        } else {
            if (debug.ON) {
                debug.out("Failed to find skeleton URI");
            }
            renderable.defaultEndRender(writer);
        }
    }

    /**
     * Handles errors raised during JSP rendering by calls to
     * INetUIxLogger
     */
    public static class JspControlRendererLogAdapter implements JspTools.JspRendererLogAdapter {
        /**
         * Every adapter method only forwards to this shared logger and returns its message.
         */
        private static INetUIxLogger logger =
                NetUIxLoggerFactory.getLogger();

        public String logCompilationException(String jspName, String controlName, String errorText,
                                              Throwable error) {
            return logger.logRenderAltJspCompilationException(jspName, controlName, errorText,
                    error);
        }

        public String logDispatcherNotFound() {
            return logger.logRenderAltDispatcherNotFound();
        }

        public String logError(String controlName, Throwable error) {
            return logger.logRenderAltJspError(controlName, error);
        }

        public String logNotFound(String jspName, String controlName, Throwable error) {
            return logger.logRenderJspNotFound(jspName, controlName, error);
        }

        public String logServletException(String jspName, String controlName, Throwable error,
                                          Throwable cause) {
            return logger.logRenderAltJspServletException(jspName, controlName, error, cause);
        }
    }
}
