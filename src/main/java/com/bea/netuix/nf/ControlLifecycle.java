/*
 * Holds one shared, stateless ControlVisitor per lifecycle phase: init, loadState, load,
 * raiseEvents, saveState, preRender, render, resource and dispose. In each visitor, visitRoot does
 * phase-wide setup for the root control and then delegates to visit, and postVisitRoot delegates
 * to postVisit before doing phase-wide cleanup. The phases pass data through the UIContext.
 * loadState records postback controls in ChangedControls, and raiseEvents drains them. preRender
 * fills the cache fields on each control, and render writes output. The loadState and render
 * visitors also expect the extra argument to be an ObjectContainer that holds the UIContext.
 */
package com.bea.netuix.nf;

import com.bea.netuix.events.internal.InitEventImpl;
import com.bea.netuix.events.manager.EventManager;
import com.bea.netuix.events.manager.ExternalEventGenerator;
import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.nf.util.DumpTree;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.portlet.ResourceRenderer;
import com.bea.netuix.util.ObjectContainer;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/** 
 * The class is an internal data structure used by the UI Framework to
 * execute the various lifecycle phases a control goes through.
 */
public class ControlLifecycle {
    /**
     * Per-control trace channel shared by every visitor. Each visit logs the phase name and the
     * control's unique id when it is on.
     */
    private static final Debug debug = Debug
            .getInstance(ControlLifecycle.class);

    /**
     * Per-phase channels, one for each visitor except resource. They only gate the full tree dump
     * in visitRoot, which also requires isDebugOnDynamic, so per-control tracing stays on the
     * shared channel.
     */
    private static final Debug initDebug = Debug
            .getInstance("ControlLifecycle.init");

    private static final Debug loadStateDebug = Debug
            .getInstance("ControlLifecycle.loadState");

    private static final Debug loadDebug = Debug
            .getInstance("ControlLifecycle.load");

    private static final Debug raiseEventsDebug = Debug
            .getInstance("ControlLifecycle.raiseEvents");

    private static final Debug saveStateDebug = Debug
            .getInstance("ControlLifecycle.saveState");

    private static final Debug preRenderDebug = Debug
            .getInstance("ControlLifecycle.preRender");

    private static final Debug renderDebug = Debug
            .getInstance("ControlLifecycle.render");

    private static final Debug resourceDebug = Debug
            .getInstance("ControlLifecycle.resource");

    private static final Debug disposeDebug = Debug
            .getInstance("ControlLifecycle.dispose");
    
    /**
     * Writes the whole control tree, starting at uiControl, to the given channel, framed by
     * separator lines and labelled with the phase name.
     */
    private static void dumpTree(Debug debug, UIControl uiControl, String dumpID) {
        debug.out("Dumping control tree for lifecycle " + dumpID);
        debug.out("========================================================================");
        debug.out(DumpTree.dumpControlTree(uiControl, " ", true, false));
        debug.out("========================================================================");
    }
    
    /**
     * Calls init on each visited control and postInit on each post-visit. After the root's
     * postInit, it fires a single InitEventImpl through the context's EventManager.
     */
    public static final ControlVisitor initVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {
            if (debug.ON) {
                debug.out(VisitorType.initVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            uiControl.init();

            return true;
        }

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (initDebug.ON && initDebug.isDebugOnDynamic()) {
                dumpTree(initDebug, uiControl, "init");
            } 
            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
            uiControl.postInit();
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);
            // This event is created and fired only from postVisitRoot, so it goes out once per
            // traversal, after the root has finished postInit.
            InitEventImpl ev = new InitEventImpl();
            UIContext uiContext = uiControl.getContext();
            EventManager em = uiContext.getEventManager();
            em.fireEvent(ev);
        }
    };

    /**
     * Restores view state from a state token when one applies, lets each control consume its
     * request parameter, and records the controls that report a postback. It also drops stale
     * render-cache entries. visitRoot stores the root's UIContext in the ObjectContainer passed as
     * extra, which visit reads later.
     */
    public static final ControlVisitor loadStateVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {
            if (debug.ON) {
                debug.out(VisitorType.loadStateVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            UIContext context = uiControl.getContext();
            // Whether the state token is to be loaded on this request. When it is false, every
            // cacheable control is flushed further down.
            boolean _nfls = context.isPostbackLoadState();
            // if the control's view state is enabled
            // and nuifs=true in url, then try to load
            // the view state from a state token
            // if state token is found the controls loadState
            // method will be called.
            if (uiControl.isViewStateEnabled() && _nfls) {
                ControlStateReader reader = context
                        .getControlStateReader(uiControl);
                if (null != reader) {
                    uiControl.loadState(reader);
                }
            }

            // id stays null when the control has no unique id, so handlePostbackData is then
            // called with null rather than a parameter value.
            String id = null;
            if (uiControl.getUniqueId() != null) {
                id = context.getRequestParameters().getParameter(
                        uiControl.getUniqueId());
            }

            // A true result means the control took part in the postback. addControl ignores
            // repeats, so each control is queued at most once for the raiseEvents phase.
            boolean postbackOccurred = uiControl.handlePostbackData(id);

            if (postbackOccurred) {
                // track the controls that participated in postback.
                context.getChangedControls().addControl(uiControl);
            }

            // flush the render cache of a cacheable control when postback
            // data was handled, its cache was invalidated, or no state
            // token load is in effect
            if (uiControl.isRenderCacheable()
                    && (postbackOccurred || uiControl._invalidateCache || !_nfls)) {
                // Relies on visitRoot having already placed the root's UIContext in the container.
                // The cache is taken from that context rather than from the control's own.
                UIContext uiContext = (UIContext) ((ObjectContainer) extra)
                        .getObject();
                IRenderCache cache = uiContext.getRenderCache();
                cache.flush(uiControl);
                // Each flush is paired with release on the same cache handle, as in preRender.
                cache.release();
                // Marks the control as holding no cached output, so the render phase will not use
                // _cachedRenderData from an earlier state.
                uiControl._isCached = false;
            }

            return true;
        }

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (loadStateDebug.ON && loadStateDebug.isDebugOnDynamic()) {
                dumpTree(loadStateDebug, uiControl, "loadState");
            } 
            
            // get the context of the root
            UIContext context = uiControl.getContext();

            // set object retrieved from the root
            ((ObjectContainer) extra).setObject(context);

            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
            uiControl.postLoadState();
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);
        }
    };

    /**
     * Calls load on each control. Neither postVisit nor postVisitRoot does anything.
     */
    public static final ControlVisitor loadVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {
            if (debug.ON) {
                debug.out(VisitorType.loadVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            uiControl.load();

            return true;
        }

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (loadDebug.ON && loadDebug.isDebugOnDynamic()) {
                dumpTree(loadDebug, uiControl, "load");
            } 
            
            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);
        }
    };

    /**
     * Does no per-control work; visit only traces. All event raising happens in postVisitRoot,
     * once the root has been reached again.
     */
    public static final ControlVisitor raiseEventsVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {
            if (debug.ON) {
                debug.out(VisitorType.raiseEventsVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            return true;
        }

        // Cap on the loop below. The counter goes up by one for each control's raiseChangeEvents
        // call and by one for each pass, so both kinds of work count toward 110.
        private static final int MAX_EVENTS_PER_REQUEST = 110;

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (raiseEventsDebug.ON && raiseEventsDebug.isDebugOnDynamic()) {
                dumpTree(raiseEventsDebug, uiControl, "raiseEvents");
            } 
            
            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);

            UIContext uiContext = uiControl.getContext();

            ChangedControls changedControls = uiControl.getContext()
                    .getChangedControls();
            int numEvents = 0;

            // The numEvents == 0 clause runs one pass even when nothing changed, so external and
            // queued events still fire. Example with two changed controls: the pass adds 2 plus 1,
            // giving 3. If the handlers change nothing, the re-read list is empty and the loop
            // stops. With no changes at all, one pass gives 1 and the loop ends.
            while ((changedControls.size() > 0 && numEvents < MAX_EVENTS_PER_REQUEST)
                    || numEvents == 0) {
                // reset list before firing event so that if the event handler
                // causes controls to change, then we will get them in this
                // visitor
                uiControl.getContext().resetChangedControls();

                // Iterates over the list fetched before resetChangedControls. Controls that change
                // during the handlers are read back from the context after the events fire.
                Iterator<UIControl> iter = changedControls.iterator();
                while (iter.hasNext()) {
                    UIControl ctrl = iter.next();
                    ctrl.raiseChangeEvents();
                    numEvents++;
                }
                
                // fire the external event
                uiContext.getEventManager().fireExternalEvents(uiContext.getExternalEventGenerators());
                // Fires the queued events after the external ones on every pass. Handlers may mark
                // more controls changed, which triggers another pass.
                uiContext.getEventManager().fireEvents();
                changedControls = uiControl.getContext().getChangedControls();
                // each pass counts, so the loop ends even without changed controls
                numEvents++;
            }

            // Logs whenever the counter reached the cap. This includes passes that stopped with
            // changed controls still queued.
            if (numEvents >= MAX_EVENTS_PER_REQUEST) {
                NetUIxLoggerFactory.getLogger()
                        .maxEventsExceeded(MAX_EVENTS_PER_REQUEST);
            }
        }
    };

    /**
     * Writes view state only for controls with view state enabled, through the context's
     * ControlStateWriter. The render visitor's visitRoot commits those writers later.
     */
    public static final ControlVisitor saveStateVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {
            if (uiControl.isViewStateEnabled()) {
                if (debug.ON) {
                    debug.out(VisitorType.saveStateVisitorType + ": id("
                            + uiControl.getUniqueId() + ")");
                }

                UIContext uiContext = uiControl.getContext();
                ControlStateWriter writer = uiContext.getControlStateWriter();
                writer.saveState(uiControl);
            }

            return true;
        }

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (saveStateDebug.ON && saveStateDebug.isDebugOnDynamic()) {
                dumpTree(saveStateDebug, uiControl, "saveState");
            }
            
            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);
        }
    };

    /**
     * Before calling preRender, decides whether a cacheable control renders fresh output or reuses
     * cached bytes. An invalidated cache is flushed; otherwise any cached content is loaded onto
     * the control.
     */
    public static final ControlVisitor preRenderVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {

            if (debug.ON) {
                debug.out(VisitorType.preRenderVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            if (uiControl.isRenderCacheable()) {
                if (uiControl._invalidateCache) {
                    if (debug.ON) {
                        debug.out("Flushing cache before preRender");
                    }
                    UIContext uiContext = uiControl.getContext();
                    IRenderCache cache = uiContext.getRenderCache();
                    cache.flush(uiControl);
                    cache.release();
                    uiControl._isCached = false;
                } else {
                    UIContext uiContext = uiControl.getContext();
                    IRenderCache cache = uiContext.getRenderCache();
                    // A null result leaves _isCached and _cachedRenderData as they were, so only a
                    // hit switches the control to cached output.
                    byte[] content = (byte[]) cache.getCachedContent(uiControl);
                    cache.release();

                    if (content != null) {
                        uiControl._isCached = true;
                        uiControl._cachedRenderData = content;
                    }
                }
            }

            // Runs whether or not cached content was found, so controls still take part in
            // preRender on a cache hit.
            uiControl.preRender();

            //if the control called suspend(), return false, else return true
            return !uiControl.isSuspended();
        }

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (preRenderDebug.ON && preRenderDebug.isDebugOnDynamic()) {
                dumpTree(preRenderDebug, uiControl, "preRender");
            }
            // Set before the root is visited, so state changes are disallowed from preRender
            // onward.
            uiControl.getContext().setStateChangesAllowed(false);
            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
            uiControl.postPreRender();
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);
            // Fires events queued during preRender once, after the root's postPreRender.
            uiControl.getContext().getEventManager().fireEvents();
        }
    };

    /**
     * Renders only visible controls. beginRender goes to the attached renderer when there is one,
     * else to the control itself. postVisit mirrors this with endRender. An invisible control
     * returns false and gets no endRender.
     */
    public static final ControlVisitor renderVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra)
                throws UIControlException {
            if (debug.ON) {
                debug.out(VisitorType.renderVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            // only render if visible
            if (uiControl.isVisible()) {
                try {
                    // Called before any output is written for the control, and only for visible
                    // controls.
                    uiControl.transitionPreRenderToRender();

                    // Takes the writer from the UIContext in the container. Unlike loadState, this
                    // visitor's visitRoot does not fill the container, so the caller must.
                    Writer writer = ((UIContext) ((ObjectContainer) extra)
                            .getObject()).getWriter();
                    if (uiControl.renderer != null) {
                        return uiControl.renderer.beginRender(uiControl, writer);
                    } else {
                        return uiControl.beginRender(writer);
                    }
                } catch (IOException e) {
                    INetUIxExceptionTextFormatter tf = NetUIxExceptionTextFormatterFactory
                            .getFormatter();
                    // Any IOException becomes a UIControlException with code 1 and a formatted
                    // message naming the control's unique id. postVisit and the resource visitor
                    // use the same wrapping.
                    UIControlException ex = new UIControlException(tf
                            .renderingException(uiControl.getUniqueId()));
                    ex.setCode(1);
                    throw ex;
                }
            }

            return false;
        }

        public boolean visitRoot(UIControl uiControl, Object extra)
                throws UIControlException {
            if (renderDebug.ON && renderDebug.isDebugOnDynamic()) {
                dumpTree(renderDebug, uiControl, "render");
            }
            UIContext context = uiControl.getContext();

            // render visit is the first point we are going to really write
            // state
            context.commitControlStateWriters();

            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra)
                throws UIControlException {
            if (uiControl.isVisible()) {
                Writer writer = ((UIContext) ((ObjectContainer) extra)
                        .getObject()).getWriter();

                try {
                    if (uiControl.renderer != null) {
                        uiControl.renderer.endRender(uiControl, writer);
                    } else {
                        uiControl.endRender(writer);
                    }
                } catch (IOException e) {
                    INetUIxExceptionTextFormatter tf = NetUIxExceptionTextFormatterFactory
                            .getFormatter();
                    UIControlException ex = new UIControlException(tf
                            .renderingException(uiControl.getUniqueId()));
                    ex.setCode(1);
                    throw ex;
                }
            }
        }

        public void postVisitRoot(UIControl uiControl, Object extra)
                throws UIControlException {
            postVisit(uiControl, extra);
        }
    };

    /**
     * Serves resource requests: a control renders a resource only if it is a ResourceRenderer that
     * reports support. Every other control returns true.
     */
    public static final ControlVisitor resourceVisitor = new ControlVisitor() {
        public boolean visit(UIControl uiControl, Object extra)
                throws UIControlException {
            if (uiControl instanceof ResourceRenderer) {
                ResourceRenderer renderer = (ResourceRenderer) uiControl;
                if (renderer.isRenderResourceRequestSupported()) {
                    if (resourceDebug.ON) {
                        resourceDebug.out(VisitorType.resourceVisitorType
                                + ": id(" + uiControl.getUniqueId() + ")");
                    }
                    try {
                        // The renderer's boolean result is passed through as this visit's return
                        // value.
                        return renderer.renderResource();
                    } catch (IOException e) {
                        INetUIxExceptionTextFormatter tf = NetUIxExceptionTextFormatterFactory
                                .getFormatter();
                        UIControlException ex = new UIControlException(tf
                                .renderingException(uiControl.getUniqueId()));
                        ex
                                .setCode(1);
                        throw ex;
                    }
                }
            }
            return true;
        }

        public void postVisit(UIControl uiControl, Object extra)
                throws UIControlException {
        }

        public void postVisitRoot(UIControl uiControl, Object extra)
                throws UIControlException {
        }

        public boolean visitRoot(UIControl uiControl, Object extra)
                throws UIControlException {
            // A ControlTreeRoot gets a look-and-feel renderSetup call before anything else in this
            // phase.
            if (uiControl instanceof ControlTreeRoot) {
                UIContext context = uiControl.getContext();
                HttpServletRequest request = context.getServletRequest();
                LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
                laf.renderSetup();
            }

            // The root itself is visited only when it is a ResourceRenderer. Otherwise visitRoot
            // returns true without calling visit.
            if (uiControl instanceof ResourceRenderer) {
                return visit(uiControl, extra);
            }

            return true;
        }
    };

    /**
     * Calls dispose on each control and postDispose on each post-visit. After the root's
     * postDispose, it disposes every external event generator held by the context.
     */
    public static final ControlVisitor disposeVisitor = new ControlVisitor() {
        public final boolean visit(UIControl uiControl, Object extra) {
            if (debug.ON) {
                debug.out(VisitorType.disposeVisitorType + ": id("
                        + uiControl.getUniqueId() + ")");
            }

            uiControl.dispose();

            return true;
        }

        public boolean visitRoot(UIControl uiControl, Object extra) {
            if (disposeDebug.ON && disposeDebug.isDebugOnDynamic()) {
                dumpTree(disposeDebug, uiControl, "dispose");
            }
            
            return visit(uiControl, extra);
        }

        public final void postVisit(UIControl uiControl, Object extra) {
            uiControl.postDispose();
        }

        public void postVisitRoot(UIControl uiControl, Object extra) {
            postVisit(uiControl, extra);
            Collection<ExternalEventGenerator> eventGenerators = uiControl.getContext()
                    .getExternalEventGenerators();
            // The generator collection may be null, and then nothing beyond the controls is
            // disposed.
            if (eventGenerators != null) {
                Iterator<ExternalEventGenerator> iter = eventGenerators.iterator();
                while (iter.hasNext()) {
                    iter.next().dispose();
                }
            }
        }
    };
}
