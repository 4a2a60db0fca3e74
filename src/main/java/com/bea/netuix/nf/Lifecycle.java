/*
 * Drives a control tree through ordered arrays of visitor passes: a postback that is not yet
 * outbound runs the inbound stages first, then the context is switched to outbound and an outbound
 * array runs, then a cleanup array. processLifecycles walks each array in order with one shared
 * walker, records the stage on the context, and stops once the context reports an abort, unless
 * the stage overrides it. A non-postback request uses an outbound array that begins with init and
 * load. lifecycleCatchup and the static run take a single control through chosen stages outside
 * that request flow.
 */
package com.bea.netuix.nf;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.concurrency.IControlTreeWalkerPool;
import com.bea.netuix.util.NetuixStatistics;
import com.bea.netuix.util.StatisticsCollector;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Provides a means to run the lifecycle of a container and all its children.
 */
public class Lifecycle
{
    private static final Debug DEBUG = Debug.getInstance(Lifecycle.class);

    /**
     * One walker instance, used by every Lifecycle and by the static run; all stage walks in
     * processLifecycles go through it.
     */
    private static final ControlTreeWalker CONTROL_TREE_WALKER_INSTANCE = new ControlTreeWalker();

    /**
     * These four hold the arrays given at construction by reference, not copies, so changing an
     * element of a shared static array changes every Lifecycle built from it.
     */
    private VisitorType[] _inboundLifecycle;
    private VisitorType[] _outboundLifecycle;
    private VisitorType[] _outboundNewLifecycle;
    private VisitorType[] _cleanupLifecycle;

    /**
     * Runs only for a postback, before the context becomes outbound. Its length, 4, is what
     * lifecycleCatchup subtracts to turn a combined stage number into an outbound index.
     */
    public static final VisitorType[] inboundLifecycle = new VisitorType[] {
        VisitorType.initVisitorType, VisitorType.loadStateVisitorType, VisitorType.loadVisitorType,
        VisitorType.raiseEventsVisitorType,
    };
    /**
     * Outbound stages for a postback, where init and load already ran inbound; preRender precedes
     * saveState, which precedes render.
     */
    public static final VisitorType[] outboundLifecycle = new VisitorType[] {
        VisitorType.preRenderVisitorType, VisitorType.saveStateVisitorType,
        VisitorType.renderVisitorType,
    };
    /**
     * Outbound stages for a tree that skipped inbound, so it starts with init and load itself; it
     * has no loadState or raiseEvents pass.
     */
    public static final VisitorType[] outboundNewTreeLifecycle = new VisitorType[] {
        VisitorType.initVisitorType, VisitorType.loadVisitorType,
        VisitorType.preRenderVisitorType, VisitorType.saveStateVisitorType,
        VisitorType.renderVisitorType,
    };
    /**
     * Resource variant: a resource pass takes the place of render and sits between preRender and
     * saveState.
     */
    public static final VisitorType[] outboundResourceLifecycle = new VisitorType[] {
        VisitorType.preRenderVisitorType, VisitorType.resourceVisitorType,
        VisitorType.saveStateVisitorType,
    };
    public static final VisitorType[] outboundNewTreeResourceLifecycle = new VisitorType[] {
        VisitorType.initVisitorType, VisitorType.loadVisitorType,
        VisitorType.preRenderVisitorType, VisitorType.resourceVisitorType,
        VisitorType.saveStateVisitorType,
    };
    /**
     * A single dispose pass; processLifecycles still times this one-element array, unlike other
     * single-stage arrays.
     */
    public static final VisitorType[] cleanupLifecycle = new VisitorType[] {
        VisitorType.disposeVisitorType,
    };

    /**
     * Shares the inbound and cleanup arrays with baseLifecycle but uses the resource outbound
     * arrays.
     */
    public static final Lifecycle resourceLifecycle = new Lifecycle(
            Lifecycle.inboundLifecycle, Lifecycle.outboundResourceLifecycle,
            Lifecycle.outboundNewTreeResourceLifecycle, Lifecycle.cleanupLifecycle
    );
    public static final Lifecycle baseLifecycle = new Lifecycle();

    public Lifecycle()
    {
        _inboundLifecycle = inboundLifecycle;
        _outboundLifecycle = outboundLifecycle;
        _outboundNewLifecycle = outboundNewTreeLifecycle;
        _cleanupLifecycle = cleanupLifecycle;
    }

    /**
     * Creates a lifecycle; allows control over all lifecycles.
     *
     * @param inboundLifecycle
     * @param outboundLifecycle
     * @param outboundNewTreeLifecycle
     * @param cleanupLifecycle
     */
    public Lifecycle(VisitorType[] inboundLifecycle, VisitorType[] outboundLifecycle,
            VisitorType[] outboundNewTreeLifecycle, VisitorType[] cleanupLifecycle)
    {
        // The arrays are not checked; a null one throws only when its phase reads its length.
        _inboundLifecycle = inboundLifecycle;
        _outboundLifecycle = outboundLifecycle;
        _outboundNewLifecycle = outboundNewTreeLifecycle;
        _cleanupLifecycle = cleanupLifecycle;
    }

    /**
     * Run the lifecycle.
     *
     * @param context
     *            context to run the tree
     * @throws ServletException
     * @throws IOException
     */
    public void run(UIContext context) throws ServletException, IOException
    {
        run( context, null );
    }

    /**
     * Run the lifecycle.
     *
     * @param context
     *            context to run the tree
     * @param walkerPool
     *            the IControlTreeWalkerPool
     * @throws ServletException
     * @throws IOException
     */
    public void run(UIContext context, IControlTreeWalkerPool walkerPool) throws ServletException, IOException
    {
        // Example: a first GET is not a postback, so it goes straight to the new-tree outbound
        // array and cleanup; a postback runs inbound, then the postback outbound array, then
        // cleanup.
        if (context.isOutbound() || !context.isPostback())
        {
            context.setOutbound();
            runOutbound(context, walkerPool);
            runCleanup(context);
        }
        else
        {
            // runInbound logs and swallows its own UIControlException, so outbound and cleanup
            // still run after an inbound failure.
            runInbound(context);
            // The context must be outbound before the outbound pass: lifecycleCatchup reads
            // isOutbound to decide which arrays a late control must catch up through.
            context.setOutbound();
            runOutbound(context, walkerPool);
            runCleanup(context);
        }
    }

    /**
     * Walks the inbound array over the context's tree with no walker pool, updating the context
     * stage at each step.
     */
    private void runInbound(UIContext context)
    {
        UIControl root = context.getTree();
        root.setRunLifecycleAsRoot(true);

        VisitorType[] types = _inboundLifecycle;
        int i = 0;

        try
        {
            i = processLifecycles(i, types, root, null);
        }
        catch (UIControlException e)
        {
            NetUIxLoggerFactory.getLogger().errorRunningInBoundLifeCycle(root.getId(), types[ i ].toString(), e);
        }
    }

    private void runOutbound(UIContext context, IControlTreeWalkerPool walkerPool)
    {
        VisitorType[] types = null;
        UIControl root = context.getTree();

        if (!context.isPostback())
        {
            types = _outboundNewLifecycle;
            // Only the new-tree case sets the root flag here; on a postback runInbound already set
            // it on the same tree.
            root.setRunLifecycleAsRoot(true);
        }
        else
        {
            types = _outboundLifecycle;
        }
        int i = 0;

        try
        {
            i = processLifecycles(i, types, root, context, walkerPool);
        }
        catch (UIControlException e)
        {
            // An exception with code 1 ends the outbound pass without a log entry.
            if (e.getCode() != 1)
            {
                NetUIxLoggerFactory.getLogger().errorRunningLifeCycle(root.getId(), types[ i ].toString(), e);
            }
        }
    }

    /**
     * Disposes the context's tree, then reads getTree again; if the dispose pass left a different
     * tree on the context, that tree is disposed as well.
     */
    private void runCleanup(UIContext context)
    {
        int i = 0;
        VisitorType[] types = _cleanupLifecycle;
        UIControl root = context.getTree();
        try
        {
            if (root != null)
            {
                root.setRunLifecycleAsRoot(true);
                i = processLifecycles(i, types, root, context, null);
            }

            UIControl outbound = context.getTree();

            if (root != outbound)
            {
                // The tree changed; run the cleanup on the current tree as well.
                root = outbound;
                i = 0;
                processLifecycles(i, types, root, context, null);
            }
        }
        catch (UIControlException e)
        {
            NetUIxLoggerFactory.getLogger().errorRunningCleanUpLifeCycle(root.getId(), types[ i ].toString(), e);
        }
    }

    /**
     * This method attempts to "catch-up" all controls that should be at the same lifecycle stage as the given control.
     *
     * @param control
     */
    public void lifecycleCatchup(UIControl control, int toStage)
    {
        // The previous flag value is kept and restored at both exits, the outbound early return
        // and the method's end.
        boolean saveRoot = control.setRunLifecycleAsRoot(true);
        UIContext ctxt = control.getContext();

        // A negative lifecycle state counts as stage 0. Example: state -1 gives startStage 0, so
        // catch-up begins at the array's first stage.
        int startStage = (control.getLifecycleState() < 0) ? 0 : control.getLifecycleState();

        if (DEBUG.ON)
        {
            DEBUG.out("Start lifecycle " + startStage + " to stage " + toStage);
        }

        try
        {
            VisitorType[] types = null;
            if (ctxt.isOutbound())
            {
                // Grab this before a tree swap, if one is pending: a control of another tree has not
                // been through the inbound stages.
                boolean sameTree = ctxt.getTree() == control.getRootControl();

                // Only a postback control belonging to the current tree replays the inbound
                // stages; passing false leaves the context's own stage untouched.
                if (ctxt.isPostback() && sameTree)
                {
                    // Catch up on the inbound lifecycle first.
                    types = _inboundLifecycle;
                    processLifecycles(startStage, toStage, types, control, ctxt, null, false);
                    // toStage counts inbound and outbound stages together; subtracting the inbound
                    // length gives an outbound index. Example: toStage 6 becomes 2, render in
                    // outboundLifecycle.
                    toStage -= types.length;
                }

                // Look to finish out the outbound lifecycle; which lifecycle?
                if (ctxt.isPostback() && sameTree)
                {
                    types = _outboundLifecycle;
                }
                else
                {
                    // The tree may be different, so run new tree lifecycle and
                    // catch
                    // up as required.
                    types = _outboundNewLifecycle;
                }

                // Used for the new-tree array, which has no separate inbound phase. Example:
                // toStage 7 against its five stages becomes 3, saveState.
                if (toStage > types.length)
                {
                    toStage -= _inboundLifecycle.length;
                }

                // processLifecycles stops at the array's end or at toStage, whichever comes first,
                // so a toStage past the end just runs every remaining stage.
                processLifecycles(startStage, toStage, types, control, ctxt, null, false);
                control.setRunLifecycleAsRoot(saveRoot);
                return;
            }

            // Not yet outbound: only inbound stages apply, from startStage through toStage.
            types = _inboundLifecycle;
            processLifecycles(startStage, toStage, types, control, ctxt, null, false);
        }
        catch (Exception e)
        {
            // Any exception, not only UIControlException, is logged with the requested stage and
            // swallowed, and the root flag is still restored below.
            NetUIxLoggerFactory.getLogger().errorRunningLifeCycleCatchUp(control.getId(), toStage, e);
        }

        control.setRunLifecycleAsRoot(saveRoot);
    }

    /**
     * Run a custom lifecycle on a UIControl.
     *
     * @param control
     */
    public static void run(UIControl control, VisitorType[] types)
    {
        // Runs any stage array on one control and its subtree, with the control's own context and
        // no walker pool; the context stage is updated per step and code 1 exceptions go unlogged,
        // as in runOutbound.
        boolean saveRoot = control.setRunLifecycleAsRoot(true);
        int i = 0;

        try
        {
            i = processLifecycles(i, types, control, null);
        }
        catch (UIControlException e)
        {
            if (e.getCode() != 1)
            {
                NetUIxLoggerFactory.getLogger().errorRunningLifeCycle(control.getId(), types[ i ].toString(), e);
            }
        }

        control.setRunLifecycleAsRoot(saveRoot);
    }

    private static int processLifecycles(int beginStage, VisitorType[] types, UIControl root,
            IControlTreeWalkerPool walkerPool)
            throws UIControlException
    {
        // The context comes from the root control; runInbound and the static run use this
        // overload.
        UIContext context = root.getContext();
        return processLifecycles(beginStage, types, root, context, walkerPool);
    }

    private static int processLifecycles(int beginStage, VisitorType[] types, UIControl root, UIContext context,
            IControlTreeWalkerPool walkerPool)
            throws UIControlException
    {
        // Runs from beginStage through the array's last index and records each stage on the
        // context.
        return processLifecycles(beginStage, types.length - 1, types, root, context, walkerPool, true);
    }

    private static int processLifecycles(int beginStage, int toStage, VisitorType[] types, UIControl root,
            UIContext context, IControlTreeWalkerPool walkerPool, boolean updateLifecycleStage)
            throws UIControlException
    {
        // Returns where it stopped: types.length if every stage ran, else the index of the first
        // stage skipped by an abort. Example: three stages, abort raised during stage 0 and none
        // overriding it: stage 0 walks, the loop breaks at 1 and returns 1.
        int i = beginStage;
        for (; i < types.length && i <= toStage; i++)
        {
            if (DEBUG.ON)
            {
                DEBUG.out("Run Life cycle stage: " + types[ i ] + " for control: " + root.getId());
            }

            long start = 0;
            // Timing covers arrays of two or more stages and a dispose-only array; other one-stage
            // arrays passed to the static run are not timed.
            if (NetuixStatistics.DEBUG.ON && (types.length > 1 || types[ 0 ] == VisitorType.disposeVisitorType))
            {
                start = System.nanoTime();
            }

            VisitorType vt = types[ i ];
            // A stage with getOverrideAbort true still runs after an abort; the first
            // non-overriding stage after an abort ends the loop, so no later stage runs at all.
            if (!context.abortLifecycle() || vt.getOverrideAbort())
            {
                // Set before the walk, so the context already names this stage while it runs;
                // catch-up passes false and skips this.
                if (updateLifecycleStage) context.setLifecycleStage(vt.getLifecycleStage());
                CONTROL_TREE_WALKER_INSTANCE.walk(types[ i ], root, walkerPool);
            }
            else
            {
                break;
            }

            if (NetuixStatistics.DEBUG.ON && (types.length > 1 || types[ 0 ] == VisitorType.disposeVisitorType))
            {
                // Nanoseconds divided by 1e9 give seconds. Example: 2,500,000 ns becomes 0.0025.
                double elapsed = (System.nanoTime() - start) / (1.0d * 1e9);

                StatisticsCollector collector = getCollectorForLifecycle(vt);
                collector.add(elapsed);
            }
        }
        return i;
    }

    /**
     * Matches the visitor type by identity to its statistics collector; a type not listed returns
     * null.
     */
    private static StatisticsCollector getCollectorForLifecycle(VisitorType vt)
    {
        NetuixStatistics stats = NetuixStatistics.getInstance();
        if (vt == VisitorType.initVisitorType)
        {
            return stats.initLcTimes;
        }
        else if (vt == VisitorType.loadVisitorType)
        {
            return stats.loadLcTimes;
        }
        else if (vt == VisitorType.loadStateVisitorType)
        {
            return stats.loadStateLcTimes;
        }
        else if (vt == VisitorType.raiseEventsVisitorType)
        {
            return stats.raiseEventsLcTimes;
        }
        else if (vt == VisitorType.preRenderVisitorType)
        {
            return stats.preRenderLcTimes;
        }
        else if (vt == VisitorType.saveStateVisitorType)
        {
            return stats.saveStateLcTimes;
        }
        else if (vt == VisitorType.renderVisitorType)
        {
            return stats.renderLcTimes;
        }
        else if (vt == VisitorType.disposeVisitorType)
        {
            return stats.disposeLcTimes;
        }
        else if (vt == VisitorType.resourceVisitorType)
        {
            return stats.resourceLcTimes;
        }
        else return null;
    }
}
