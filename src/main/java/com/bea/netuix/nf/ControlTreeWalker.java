package com.bea.netuix.nf;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.concurrency.ControlPreRenderQueue;
import com.bea.netuix.nf.concurrency.ControlRenderQueue;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;
import com.bea.netuix.nf.concurrency.RequestAttributeFixup;
import com.bea.netuix.nf.container.jsp.BufferedJspContext;
import com.bea.netuix.nf.container.jsp.ServletOutputStreamImpl;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.util.ObjectContainer;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The responsibility of this class is to walk through the control tree calling the visitor when each control is found.
 * <p/>
 * The stages of a request are described in VisitorType. This class also allows for output caching and output buffering.
 */
public class ControlTreeWalker {
    private static final Debug debug = Debug.getInstance(ControlTreeWalker.class);

    /**
     * Walkers compare against this instance by identity, so a control whose visitor for a stage is
     * exactly this object is skipped together with its whole subtree, and gets no postVisit. Its
     * own methods only take effect if it is called directly.
     */
    public static final ControlVisitor SUSPEND_VISITOR = new ControlVisitor() {
        public boolean visit(UIControl uic, Object obj) throws UIControlException {
            return false;
        }

        public boolean visitRoot(UIControl uic, Object obj) throws UIControlException {
            return visit(uic, obj);
        }

        public void postVisit(UIControl uic, Object obj) throws UIControlException {
        }

        public void postVisitRoot(UIControl uic, Object obj) throws UIControlException {
            postVisit(uic, obj);
        }
    };

    /**
     * Constructs a ControlTreeWalker.
     */
    public ControlTreeWalker() {
        if (debug.ON) {
            debug.out("ControlTreeWalker()");
        }
    }

    /**
     * Walks the control tree using the VisitorType. This is the most simple of the walk methods.
     *
     * @param vt   The type of visitor to walk the tree with
     * @param root The root control to start the walk
     * @throws UIControlException if something goes wrong
     */
    public void walk(VisitorType vt, UIControl root) throws UIControlException {
        walk(vt, root, null);
    }

    /**
     * Walks the control tree using the VisitorType. This method also takes a IControlTreeWalkerPool.
     *
     * @param vt       The type of visitor to walk the tree with
     * @param root     The root control to start the walk
     * @param tRPool   The thread pool for asychronous walks
     * @throws UIControlException if something goes wrong
     */
    public void walk(VisitorType vt, UIControl root, IControlTreeWalkerPool tRPool) throws UIControlException {
        if (root == null) {
            NetUIxLoggerFactory.getLogger().nullUIControl();
            return;
        }
        if (debug.ON) {
            debug.out("walking stage:" + vt);
        }

        // True only for preRender. Every other stage that reaches walkRecursive gets false, so
        // cached controls are still visited there.
        boolean skipCached = skipCached(vt);
        // PreRender and render go through the fork queues. All other stages use the plain
        // recursive walk, and the pool argument is not used on any path.
        if(vt == VisitorType.preRenderVisitorType || vt == VisitorType.renderVisitorType) {
            if(vt == VisitorType.preRenderVisitorType) {
                if(debug.ON) debug.out("====== Start preRender walk ========");

                IRenderCache rCache = root.getContext().getRenderCache();
                // The cache contract asks for this each time the cache is about to be used, so it
                // runs before any control can consult the cache.
                if(rCache != null) rCache.checkNewUser();

                // The top-level walk collects fork controls into both the pre-render queue and the
                // render queue.
                walkRecursivePreRender(vt, root, new ObjectContainer(), skipCached, true, true);

                if(debug.ON) debug.out("====== after walkRecursiveRender ========");

                UIContext rootContext = root.getContext();
                boolean queueContainedWorkers = false;
                ControlPreRenderQueue renderQ = rootContext.getPreRenderQueue();
                if(renderQ != null && renderQ.size() > 0) {

                    HttpServletRequest req = rootContext.getServletRequest();

                    // The fixup is created before the queue runs and restores the request
                    // attributes afterwards. Keep that order around processLifecycleQueue.
                    RequestAttributeFixup raf = new RequestAttributeFixup(req);
                    queueContainedWorkers = renderQ.processLifecycleQueue(rootContext);
                    raf.restoreAttributes(req);

                    /*
                     * Walk the controls that the queue did not dispatch to a thread synchronously.
                     */
                    Set<UIControl> undispatchedControls = renderQ.getUndispatchedControls();
                    if(undispatchedControls != null) {
                        for(UIControl u : undispatchedControls) {
                            // Passing false keeps these controls from being added to the
                            // pre-render queue a second time.
                            walkRecursivePreRender(vt, u, new ObjectContainer(), skipCached, false, true);
                        }
                        // Cleared so that a later walk on the same queue does not walk these
                        // controls again.
                        undispatchedControls.clear();
                    }
                }
                if(debug.ON) {
                    debug.out("====== Processed render queue ========");
                    debug.out("------ Queue Contained workers:  " + queueContainedWorkers);
                }
                if(debug.ON) debug.out("====== End render walk ==========");
            } else if(vt == VisitorType.renderVisitorType) {
                if(debug.ON) debug.out("====== Start render walk ========");
                // Look-and-feel render setup runs only when the walk starts at the tree root, not
                // for a subtree.
                if(root instanceof ControlTreeRoot) {
                    UIContext rootContext = root.getContext();
                    HttpServletRequest req = rootContext.getServletRequest();
                    LookAndFeel laf = LookAndFeel.getLookAndFeel(req);
                    laf.renderSetup();
                }
                UIContext rootContext = root.getContext();
                boolean queueContainedWorkers = false;
                ControlRenderQueue renderQ = rootContext.getRenderQueue();
                // The render queue must be processed before walkRecursiveRender, because that walk
                // fetches forked output with getRenderResult.
                if(renderQ != null && renderQ.size() > 0) {
                    HttpServletRequest req = rootContext.getServletRequest();

                    RequestAttributeFixup raf = new RequestAttributeFixup(req);

                    queueContainedWorkers = renderQ.processLifecycleQueue(rootContext);
                    raf.restoreAttributes(req);
                }
                if(debug.ON) {
                    debug.out("====== Processed render queue ========");
                    debug.out("------ Queue Contained workers:  " + queueContainedWorkers);
                }
                walkRecursiveRender(vt, root, new ObjectContainer());
                
                if(debug.ON) debug.out("====== after walkRecursiveRender ========");
                // The response is fixed up only when the queue actually ran workers.
                if(queueContainedWorkers) {
                    // Restore the response after the queued workers have run
                    ContainerServicesFactory.getContainerServices().getNetUIxServices().fixupControlTreeWalkerResponse(rootContext.getServletRequest(), rootContext.getRealServletResponse());
                }
                if(debug.ON) debug.out("====== End render walk ==========");
            }
        } else {
            walkRecursive(vt, root, new ObjectContainer(), skipCached);
        }
    }

    /**
     * Walks the control tree using the VisitorType.render.
     * <p/>
     * <b>Important Note: </b> This call does not process the render queue for asynchronous tasks (fork="true").
     * As such, using this interface is <i>not</i> recommended.  Please use {@link #walk walk(...)} instead.
     *
     * @param root the root control to start the walk
     * @param context the NetUIx ObjectContainer containing the UIContext used for rendering
     * @throws UIControlException if something goes wrong
     */
    public void walkRender(UIControl root, ObjectContainer context) throws UIControlException {
        walkRecursiveRender(VisitorType.renderVisitorType, root, context);
    }

    private boolean skipCached(VisitorType vt) {
        if (vt == VisitorType.preRenderVisitorType) {
            return true;
        }
        return false;
    }

    private boolean asyncEnabled(IControlTreeWalkerPool tRPool) {
        if (tRPool != null) {
            return true;
        }
        return false;
    }

    /**
     * Generic depth-first walk: visit, then children in list order, then postVisit. PostVisit runs
     * even when visit returned false.
     */
    private void walkRecursive(VisitorType vt, UIControl root, Object obj, boolean skipCached) throws UIControlException {
        if (root == null) {
            NetUIxLoggerFactory.getLogger().nullUIControl();
            return;
        }
        // A cached control is skipped with its entire subtree, including postVisit.
        if (skipCached && root._isCached) {
            if (debug.ON) {
                debug.out("Skipping cached control for lifecycle stage:  " + vt + "  control:  " + root.getUniqueId());
            }
            return;
        }
        boolean processChildren = true;
        ControlVisitor controlVisitor = root.getVisitorForLifecycle(vt);
        if (controlVisitor == SUSPEND_VISITOR) {
            return;
        }
        if (controlVisitor != null) {
            if(root.getRunLifecycleAsRoot()) {
                processChildren = controlVisitor.visitRoot(root, obj);
            } else {
                processChildren = controlVisitor.visit(root, obj);
            }
        }
        if (processChildren && root.hasControls()) {
            List controls = root.getControls();
            // The size is read once, so children appended during the loop are not visited.
            int size = controls.size();
            for (int i = 0; i < size; i++) {
                UIControl child = (UIControl) controls.get(i);
                walkRecursive(vt, child, obj, skipCached);
            }
        }
        if (controlVisitor != null) {
            if(root.getRunLifecycleAsRoot()) {
                controlVisitor.postVisitRoot(root, obj);
            } else {
                controlVisitor.postVisit(root, obj);
            }
        }
    }

    /**
     * Walks the control tree using the VisitorType.render, rendering from the render cache or from
     * the results of forked renders where available.
     *
     * @param vt the vt currently being walked
     * @param root the root control to start the walk
     * @param context the NetUIx ObjectContainer containing the UIContext used for rendering
     * @throws UIControlException if something goes wrong
     */
    public void walkRecursiveRender(VisitorType vt, UIControl root, Object context) throws UIControlException {
        if (root == null) {
            NetUIxLoggerFactory.getLogger().nullUIControl();
            return;
        }
        boolean processChildren = true;
        ControlVisitor controlVisitor = root.getVisitorForLifecycle(vt);
        if (controlVisitor == SUSPEND_VISITOR) {
            return;
        }
        if (debug.ON) debug.out("here: " + root.getClass().getName());

        boolean renderFromBuffer = false;
        boolean enableCaching = false;
        boolean renderControl = true;
        boolean updateCache = false;
        boolean setupBufferedRenderContext = false;

        ServletOutputStreamImpl outStrm = null;
        long t0 = 0;

        // Replace context with the buffered context in child rendering if we're currently rendering from a buffer.
        Object childContext = context;

        // The context must be an ObjectContainer or this cast throws. If it holds no UIContext
        // yet, the root's context is stored in it so descendants share the same one.
        UIContext jspContext = (UIContext)((ObjectContainer)context).getObject();
        if(jspContext == null) {
            jspContext = root.getContext();
            ((ObjectContainer)context).setObject(jspContext);
        }

        if(jspContext != null) {
            enableCaching = jspContext.cachingEnabled();
            jspContext.setupRenderContext(root);

        }
        BufferedJspContext uiCon = null;    // Might create individually if we need to buffer a specific control

        // if caching is enabled and control is cacheable & forking is not enabled then render from buffer
        if (enableCaching && root.isRenderCacheable()) {
            if (debug.ON) debug.out("here: " + root.getClass().getName());

            // Invalidation is handled before the cached check so that stale bytes are never
            // replayed. Clearing _isCached sends the control down the buffering path below.
            if(root._invalidateCache) {
                if(debug.ON) debug.out("Flushing cache before preRender");
                IRenderCache renderCache = ((UIContext)((ObjectContainer)context).getObject()).getRenderCache();
                if (renderCache != null) {
                    renderCache.flush(root);
                    renderCache.release();

                    root._isCached = false;
                    root._cachedRenderData = null;
                }
            }
            // Cached bytes are replayed, and neither the control nor its children are visited.
            if (root._isCached) {
                assert root._cachedRenderData != null : "_cachedRenderData must be set before render";
                outStrm = new ServletOutputStreamImpl((byte[])root._cachedRenderData);
                renderControl = false;
                renderFromBuffer = true;
                if(debug.ON) debug.out("Using cached data");

            } else if(!root.isForkRender()) {
                // Swap the buffered context
                uiCon = new BufferedJspContext((UIContext) ((ObjectContainer) context).getObject(), false);
                ObjectContainer con = new ObjectContainer();
                con.setObject(uiCon);
                childContext = con;

                root.setNewContext(uiCon);
                setupBufferedRenderContext = true;
                renderFromBuffer = true;
                t0 = System.currentTimeMillis();
                if(debug.ON) debug.out("Preparing to buffer");
            }
        }

        ServletOutputStreamImpl forkedRenderBuffer = null;
        // A timed-out forked portlet writes nothing for this request. If no result is found,
        // renderControl stays true and the control renders inline.
        if(root.isForkRender() && !root._isCached) {
            ControlRenderQueue renderQueue = jspContext.getRenderQueue();
            if(renderQueue != null) {
                if(renderQueue.isPortletTimedOut(root.getUniqueId())) {
                    NetUIxLoggerFactory.getLogger().forkedRenderPortletTimedOut(root.getUniqueId());
                    jspContext.teardownRenderContext(root);
                    return;
                }
                forkedRenderBuffer = (ServletOutputStreamImpl) renderQueue.getRenderResult(root);
                if(forkedRenderBuffer != null) {
                    outStrm = forkedRenderBuffer;
                    renderFromBuffer = true;
                    renderControl = false;
                    // Forked output is stored in the cache only when caching is on and the control
                    // is cacheable.
                    if(enableCaching && root.isRenderCacheable()) {
                        updateCache = true;
                    } else {
                        updateCache = false;
                    }
                }
            }
        }

        // False only when output comes from the cache or from a forked result. In that case no
        // visitor method runs for this control or its subtree.
        if (renderControl) {
            updateCache = true;
            if(controlVisitor != null) {
                if(root.getRunLifecycleAsRoot()) {
                    // Root-lifecycle calls receive the original context, while other calls receive
                    // childContext, which is the buffered one when buffering.
                    processChildren = controlVisitor.visitRoot(root, context);
                } else {
                    processChildren = controlVisitor.visit(root, childContext);
                }
            }
            if (processChildren && root.hasControls()) {
                List controls = root.getControls();
                int size = controls.size();
                for (int i = 0; i < size; i++) {
                    UIControl child = (UIControl) controls.get(i);
                    walkRecursiveRender(vt, child, childContext);
                }
            }
            if (controlVisitor != null) {
                if(root.getRunLifecycleAsRoot()) {
                    controlVisitor.postVisitRoot(root, context);
                } else {
                    controlVisitor.postVisit(root, childContext);
                }
            }
        }

        // Don't need to flush & get data if rendering from cache
        if(renderFromBuffer) {
            // Both flags are true only on the buffering path, so uiCon is set here. The writer is
            // flushed before the stream is read so that pending characters reach the byte buffer.
            if (renderControl) {
                try {
                    uiCon.getWriter().flush();
                } catch (IOException ioe) {
                    NetUIxLoggerFactory.getLogger().ioExceptionFlushingBufferedWriter(ioe);
                }
                try {
                    outStrm = (ServletOutputStreamImpl) uiCon.getServletResponse().getOutputStream();
                } catch (IOException ioe) {
                    NetUIxLoggerFactory.getLogger().ioExceptionGettingBufferedOutputStream(ioe);
                }
            }
            // Don't update the cache if caching is off for the control.
            if(enableCaching && updateCache && root.getCacheExpires() != IRenderCache.CACHING_OFF) {
                long t1 = System.currentTimeMillis();
                // Whole seconds, truncated: for example, 2500 ms becomes 2.
                int duration = (int)((t1 - t0)/1000);

                IRenderCache renderCache = ((UIContext)((ObjectContainer)context).getObject()).getRenderCache();
                if(debug.ON) debug.out("Updating cache");

                renderCache.setCachedContent(root, outStrm.toByteArray(), root.getCacheExpires(), duration);
                renderCache.release();
            }
        }

        if(renderFromBuffer) {
            if(debug.ON) debug.out("Rendering from buffer");
            // Between child process and our render we may have set the context elsewhere.
            //  Might also have set it equal to our passed context.
            jspContext = (UIContext)((ObjectContainer)context).getObject();
            try {
                if(debug.ON) {
                    debug.out("=========== Render Buffer contents: ======================");
                    HttpServletResponse response = jspContext.getServletResponse();

                    String debugBuf = outStrm.toString(response.getCharacterEncoding());
                    debug.out(debugBuf);
                    debug.out("===========================================================");
                }
                // The buffer is copied to the outer context's stream, not to the buffer it was
                // captured in.
                outStrm.writeTo(jspContext.getOutputStream());
                jspContext.getOutputStream().flush();
            } catch (IOException e) {
                NetUIxLoggerFactory.getLogger().ioExceptionWritingBufferToResponse(e);
            }
        }

        if(jspContext != null) {
            // The original context is restored only if it was swapped above. Teardown pairs with
            // setupRenderContext.
            if(setupBufferedRenderContext) {
                root.setNewContext(jspContext);
            }
            jspContext.teardownRenderContext(root);
        }
    }


    /**
     * Walks the control tree using the VisitorType, collecting forked controls into the
     * pre-render and render queues.
     *
     * @param vt the vt currently being walked
     * @param root the root control to start the walk
     * @param context the NetUIx ObjectContainer containing the UIContext used for rendering
     * @param renderFlag whether cached controls are skipped
     * @param inPreRenderQueue whether fork pre-render controls are added to the pre-render queue
     * @param inRenderQueue whether fork render controls are added to the render queue
     * @throws UIControlException if something goes wrong
     */
    public void walkRecursivePreRender(VisitorType vt, UIControl root, Object context, boolean renderFlag, boolean inPreRenderQueue, boolean inRenderQueue) throws UIControlException {
        // These are local copies, so clearing them affects only this control's descendants.
        boolean collectForkPreRenderTags = inPreRenderQueue;
        boolean collectForkRenderTags = inRenderQueue;

        if (root == null) {
            NetUIxLoggerFactory.getLogger().nullUIControl();
            return;
        }

        // Once a control is queued, its descendants are not queued for pre-render themselves. The
        // flag is cleared only if a queue exists.
        if(collectForkPreRenderTags && root.isForkPreRender()) {
            if(debug.ON) debug.out("Adding a control to preRenderQueue");

            UIContext jspContext = root.getContext();
            ControlPreRenderQueue renderQueue = jspContext.getPreRenderQueue();
            if(renderQueue != null) {
                renderQueue.addControl(root);
                collectForkPreRenderTags = false;
            }
        }

        boolean processChildren = true;
        ControlVisitor controlVisitor = root.getVisitorForLifecycle(vt);
        // This check comes after pre-render queuing, so a suspended control may already sit in the
        // pre-render queue.
        if (controlVisitor == SUSPEND_VISITOR) {
            return;
        }
        // Cached forked controls are not queued, because render replays their cache instead.
        if(collectForkRenderTags && root.isForkRender() && !root._isCached) {
            if(debug.ON) debug.out("Adding a control to renderQueue");

            UIContext jspContext = root.getContext();
            ControlRenderQueue renderQueue = jspContext.getRenderQueue();
            if(renderQueue != null) {
                renderQueue.addControl(root);
                collectForkRenderTags = false;
            }
        }
        // A fork pre-render control that was just queued, or that timed out in the queue, is
        // neither visited nor descended into here.
        if(root.isForkPreRender()) {
            UIContext jspContext = root.getContext();
            ControlPreRenderQueue renderQueue = jspContext.getPreRenderQueue();
            if(renderQueue != null) {
                if(inPreRenderQueue || renderQueue.isPortletTimedOut(root.getUniqueId())) {
                    return;
                }
            }
        }

        if (controlVisitor != null) {
            if(root.getRunLifecycleAsRoot()) {
                processChildren = controlVisitor.visitRoot(root, context);
            } else {
                processChildren = controlVisitor.visit(root, context);
            }
        }

        if (processChildren && root.hasControls()) {
            List controls = root.getControls();
            int size = controls.size();
            for (int i = 0; i < size; i++) {
                UIControl child = (UIControl) controls.get(i);
                walkRecursivePreRender(vt, child, context, renderFlag, collectForkPreRenderTags, collectForkRenderTags);
            }
        }

        if (controlVisitor != null) {
            if(root.getRunLifecycleAsRoot()) {
                controlVisitor.postVisitRoot(root, context);
            } else {
                controlVisitor.postVisit(root, context);
            }
        }
    }
}
