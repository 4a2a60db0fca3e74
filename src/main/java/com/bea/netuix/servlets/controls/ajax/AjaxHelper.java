package com.bea.netuix.servlets.controls.ajax;

import com.bea.netuix.nf.LifecycleStage;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.container.jsp.ServletOutputStreamImpl;
import com.bea.netuix.servlets.controls.PresentationControl;
import com.bea.netuix.servlets.controls.ajax.Ajaxable.RunUntil;
import com.bea.netuix.servlets.controls.ajax.AjaxPortalBean.AjaxRedirectBean;
import com.bea.netuix.servlets.controls.ajax.AjaxPortalBean.AjaxWindowBean;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowState;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static helpers for the Ajax suspend and render bookkeeping of controls. Every public entry point
 * returns at once, doing nothing, unless the context is an Ajax request.
 */
public class AjaxHelper {
    private static final Debug debug = Debug.getInstance("ajax");

    private AjaxHelper() {}
    
    /**
     * A helper to the preRender of the tree for <code>PresentationControl</code>s which implement
     * the {@link Ajaxable} interface.
     *
     * This method is called during the preRender phase. It inspects the state of
     * the {@link Ajaxable.RunUntil} and takes the appropriate action:
     * <br>
     * <li> Suspends the control if the {@link Ajaxable.RunUntil} state is {@link RunUntil#RUN_UNTIL_PRERENDER}
     * <li> Marks a <code>PresentationControl</code> as not renderable if the state is {@link RunUntil#RUN_UNTIL_RENDER}
     */
    public static void preRenderHelper(UIControl control) {
        // Outside an Ajax request no control is suspended or hidden, whatever its RunUntil state.
        if (!control.getContext().isAjaxRequest()) {
            if (debug.ON) debug.out("Not an AJAX request nothing to suspend");
            return;
        }

        LifecycleStage lifecycleStage = control.getContext().getLifecycleStage();
        RunUntil runUntil = control.getRunUntil();

        // Precondition: this may only run during preRender. Any other stage throws
        // IllegalStateException naming the stage and the control class.
        if (!lifecycleStage.isAt(LifecycleStage.PRE_RENDER)) {
            throw new IllegalStateException("Calling preRenderHelper during different lifecycle than preRender: " + lifecycleStage 
                    + " control: " + control.getClass().getName());
        }

        if (debug.ON) {
            debug.out("SHOULD WE RENDER: " + control.getUniqueId() + " : " + control.getClass().getName() 
                    + " : " + runUntil);
        }
        // RUN_UNTIL_COMPLETE has no case, so such a control is neither suspended nor marked
        // unrenderable here.
        switch (runUntil) {
            case RUN_UNTIL_PRERENDER: {
                control.setSuspended(true);
                break;
            }
            case RUN_UNTIL_RENDER: {
                // Only presentation controls carry a renderable flag. Any other control in this
                // state passes through unchanged.
                if (control instanceof PresentationControl) {
                    ((PresentationControl) control).setRenderable(false);
                }
            }
        }
    }

    /**
     * Whenever the state of the <code>Portlet</code> is manipulated external of the
     * <code>Ajaxable</code> mechanism we need to ensure that the <code>Portlet</code> will not be
     * suspended. To ensure that, this method sets its <code>RunUntil</code> status (and that of its
     * children and theme) to COMPLETE and its parent's to RENDER.
     */
    public static void ensureRender(PresentationControl control) {
        if (!control.getContext().isAjaxRequest()) return;
        
        if (debug.ON) debug.out("Ensuring this will run until complete: " + ((Window)control).getLabel());

        // Children, parent and theme are updated only on the transition into RUN_UNTIL_COMPLETE. A
        // control that is already complete is left exactly as it is.
        if(!control.getRunUntil().equals(RunUntil.RUN_UNTIL_COMPLETE)) {
            control.setRunUntil(RunUntil.RUN_UNTIL_COMPLETE);
            control.setRunChildrenUntil(RunUntil.RUN_UNTIL_COMPLETE);
            // The parent is only asked to get through render so this control's output is reached.
            // The parent is not itself forced to complete.
            control.setRunParentUntil(RunUntil.RUN_UNTIL_RENDER);
            PresentationControl themeControl = control;
            if (control instanceof Window) {
                // A window's theme is its own control with its own RunUntil state, so it must be
                // raised separately. A null theme is skipped.
                themeControl = ((Window)control).getTheme();
                if (themeControl != null) {
                    themeControl.setRunUntil(RunUntil.RUN_UNTIL_COMPLETE);
                }
            }

        }
    }

    /**
     * Registers a redirect to the postback URL on the AjaxPortalBean of an Ajax request.
     */
    public static void sendRedirect(final UIControl control, String asyncMode) {

        final UIContext context = control.getContext();

        // The redirect is only recorded on the Ajax bean, never sent on the servlet response, and
        // non-Ajax requests are left untouched.
        if (!context.isAjaxRequest()) return;

        HttpServletResponse response = context.getServletResponse();
        HttpServletRequest request = context.getServletRequest();
        AjaxPortalBean ajaxPortalBean = context.getAjaxBean();

        // A null asyncMode adds no async-mode parameter to the postback URL.
        AjaxRedirectBean ajaxRedirectBean =
                ajaxPortalBean.new AjaxRedirectBean(request, response, asyncMode);

        if (debug.ON) {
            debug.out("redirecting to URL: " + ajaxRedirectBean.getUrl());
        }
        // Replaces any earlier redirect. Once set, the JSON result carries only the redirect and
        // drops all window markup.
        ajaxPortalBean.setAjaxRedirectBean(ajaxRedirectBean);
    }


    /**
     * True when some ancestor Page, not the control itself, is RUN_UNTIL_COMPLETE. The window is
     * then delivered inside that page rather than on its own. Only Page ancestors are checked, and
     * a control without a parent yields false.
     */
    public static boolean isPartOfBiggerRequest(UIControl control) {
        UIControl currentControl = control.getParent();

        while (currentControl != null) {
            if (currentControl instanceof Page) {
                Page page = (Page) currentControl;
                if (page.getRunUntil().equals(RunUntil.RUN_UNTIL_COMPLETE)) {
                    if (debug.ON) {
                        debug.out("Window: " + ((Window)control).getLabel() + " Is part of a bigger request Book [" + page.getLabel() + "]");
                    }
                    return true;
                }
            }

            currentControl = currentControl.getParent();
        }

        if (debug.ON) {
            debug.out("Window: " + ((Window)control).getLabel() + " Is NOT part of a bigger request");
        }

        return false;
    }

    public static void updateAjaxScope(Window window, WindowState originalWindowState, WindowState newWindowState) {
        if (!window.getContext().isAjaxRequest()) return;

        if (debug.ON) debug.out("Before Window: " + window.getLabel() + " original state: " + originalWindowState + " new state : " + newWindowState);

        // Only a real change acts. A null original state or equal states return before anything is
        // touched.
        if (originalWindowState == null || originalWindowState.equals(newWindowState)) return;

        // Runs for every state change, before the maximize checks below.
        ensureRender(window);
        ClientRenderProperties clientRenderProperties =
                ClientRenderProperties.getClientRenderProperties(window.getRequest());
        // If the window was not originally maximized and is being maximized ensure we will get the
        // results.
        if (WindowCapabilities.MAXIMIZED.equals(newWindowState) &&
                !WindowCapabilities.MAXIMIZED.equals(originalWindowState)) {
            // Tell the portlet's parent page to run until complete
            if (!clientRenderProperties.isPortletSourceRequest()) {
                upgradeScope(window);
                return;
            }
        }
        // If the portlet was originally maximized and no longer is ensure we will get the results.
        if (WindowCapabilities.MAXIMIZED.equals(originalWindowState) &&
                !WindowCapabilities.MAXIMIZED.equals(newWindowState)) {
            // Tell the portlet's parent page to run until complete
            if (!clientRenderProperties.isPortletSourceRequest()) {
                upgradeScope(window);
            }
        }
    }

    private static void upgradeScope(Window portlet) {
        Page parentPage = portlet.getParentPage();

        // A window without a parent page leaves nothing to upgrade.
        if (parentPage != null) {
            parentPage.setRunUntil(RunUntil.RUN_UNTIL_COMPLETE);
            parentPage.setRunChildrenUntil(RunUntil.RUN_UNTIL_COMPLETE);
        }
    }

    /**
     * Setup buffers on the UIContext for netuix to write out content to.  This will setup
     * the UIContext to write to the buffers instead of the normal body write.
     *
     * @param originalContext original UIContext
     * @param bufferedContext UIContext created by the aggregator to write buffered output
     * @param control control that called for buffering to begin
     */
    public static void setupRenderContext(UIContext originalContext, UIContext bufferedContext, UIControl control) {
        if (!originalContext.isAjaxRequest()) return;

        // Only windows running to completion get a buffer and a bean here. Suspended or partially
        // run windows are skipped.
        if (control instanceof Window && RunUntil.RUN_UNTIL_COMPLETE.equals(control.getRunUntil()) ) {
            Window window = ((Window)control);

            // A window nested in a completing page gets no bean and no reset, so its output stays
            // in the enclosing page's buffer.
            if (window.isRenderable() && !isPartOfBiggerRequest(window)) {
                String label = window.getLabel();
                AjaxPortalBean ajaxPortalBean = originalContext.getAjaxBean();

                AjaxWindowBean ajaxWindowBean = ajaxPortalBean.new AjaxWindowBean();

                // The bean is registered under the label before rendering so that teardown finds
                // it by the same label. A later window with the same label replaces the entry.
                if (window instanceof Portlet) {
                    ajaxPortalBean.addAjaxPortletBean(label, ajaxWindowBean);

                    Portlet portlet = (Portlet) window;

                    // A return-to-caller portlet becomes the header capture scope for the
                    // response.
                    if (portlet.isReturnContentToCaller()) {
                        ajaxPortalBean.setHeaderCaptureScope(ajaxWindowBean);
                    }
                } else if (window instanceof Book) {
                    ajaxPortalBean.addAjaxBookBean(label, ajaxWindowBean);
                } else if (window instanceof Page) {
                    ajaxPortalBean.addAjaxPageBean(label, ajaxWindowBean);
                }

                // reset output stream
                ServletOutputStreamImpl outputStream = (ServletOutputStreamImpl)bufferedContext.getOutputStream();
                // Discards output written before this window, so teardown captures only this
                // window's markup.
                outputStream.reset();
            }
        }
    }


    /**
     * Read the buffers created in setupRenderContext and add to the AjaxPortalBean.
     * This is the final step in the Ajax buffering mechanism.
     *
     * @param originalContext original UIContext
     * @param bufferedContext UIContext created by the aggregator to write buffered output
     * @param control control that called for buffering to begin.
     */
    public static void teardownRenderContext(UIContext originalContext, UIContext bufferedContext, UIControl control) {
        if (!originalContext.isAjaxRequest()) return;

        // Expects setupRenderContext to have registered a bean of the same kind under the same
        // label.
        if (control instanceof Window) {
            Window window = ((Window)control);

            if (window.isRenderable() && !isPartOfBiggerRequest(window)) {
                try {
                    // The writer is flushed before the stream, so characters still held by the
                    // writer reach the bytes read below.
                    bufferedContext.getWriter().flush();
                    bufferedContext.getOutputStream().flush();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                String label = window.getLabel();
                String characterEncoding = bufferedContext.getServletResponse().getCharacterEncoding();

                // Decoded with the response charset, so the string matches how the bytes were
                // encoded.
                String markup = ((ServletOutputStreamImpl)bufferedContext.getOutputStream()).toString(characterEncoding);

                AjaxWindowBean ajaxWindowBean;

                if (window instanceof Portlet) {
                    ajaxWindowBean = originalContext.getAjaxBean().getAjaxPortletBean(label);

                    Portlet portlet = (Portlet) window;
                    boolean returnToCaller = portlet.isReturnContentToCaller();
                    ajaxWindowBean.setReturnToCaller(returnToCaller);

                    if (returnToCaller) {
                        // we shouldn't expect any headers from the returnToCaller portlet
                        originalContext.getAjaxBean().clearHeaderCapture();
                    }

                } else if (window instanceof Book) {
                    ajaxWindowBean = originalContext.getAjaxBean().getAjaxBookBean(label);
                } else if (window instanceof Page) {
                    ajaxWindowBean = originalContext.getAjaxBean().getAjaxPageBean(label);
                } else {
                    // Only Book, Page and Portlet windows are expected here.
                    throw new AssertionError("Window not an instance of book, page, or portlet");
                }

                ajaxWindowBean.setAjaxHookId(window.getAjaxHookId());
                ajaxWindowBean.setMarkup(markup);

                // reset output stream
                ServletOutputStreamImpl outputStream = (ServletOutputStreamImpl)bufferedContext.getOutputStream();
                // Clears the buffer so the next window's capture starts empty.
                outputStream.reset();
            }
        }
    }


    /**
     * Registers a bean with a hook id but no markup, so the JSON for that hook carries markup ""
     * and the client receives empty content.
     */
    public static void setInvisible(Window window) {
        UIContext context = window.getContext();

        if (!context.isAjaxRequest()) return;

        AjaxPortalBean ajaxPortalBean = context.getAjaxBean();

        if (!isPartOfBiggerRequest(window)) {
            AjaxWindowBean ajaxWindowBean = ajaxPortalBean.new AjaxWindowBean();
            ajaxWindowBean.setAjaxHookId(window.getAjaxHookId());
            String label = window.getLabel();

            if (window instanceof Portlet) {
                ajaxPortalBean.addAjaxPortletBean(label, ajaxWindowBean);
            } else if (window instanceof Book) {
                ajaxPortalBean.addAjaxBookBean(label, ajaxWindowBean);
            } else if (window instanceof Page) {
                ajaxPortalBean.addAjaxPageBean(label, ajaxWindowBean);
            }

        }

    }

}
