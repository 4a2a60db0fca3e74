/*
 * Pairs each control lifecycle stage with the ControlVisitor that runs it and a display name, and
 * exposes one shared constant per stage. Each constant takes its visitor from ControlLifecycle and
 * its stage from LifecycleStage, and callers read them back through the getters.
 */
package com.bea.netuix.nf;

public class VisitorType {

    public static final VisitorType initVisitorType = new VisitorType("UIControl.init",
            ControlLifecycle.initVisitor, LifecycleStage.INIT);

    public static final VisitorType loadStateVisitorType = new VisitorType(
            "UIControl.loadState", ControlLifecycle.loadStateVisitor, LifecycleStage.LOAD_STATE);

    public static final VisitorType loadVisitorType = new VisitorType("UIControl.load",
            ControlLifecycle.loadVisitor, LifecycleStage.LOAD);

    public static final VisitorType raiseEventsVisitorType = new VisitorType(
            "UIControl.raiseChangeEvents", ControlLifecycle.raiseEventsVisitor,
            LifecycleStage.RAISE_EVENTS);

    public static final VisitorType preRenderVisitorType = new VisitorType("UIControl.preRender",
            ControlLifecycle.preRenderVisitor, LifecycleStage.PRE_RENDER);

    public static final VisitorType saveStateVisitorType = new VisitorType("UIControl.saveState",
            ControlLifecycle.saveStateVisitor, LifecycleStage.SAVE_STATE);

    public static final VisitorType renderVisitorType = new VisitorType("UIControl.render",
            ControlLifecycle.renderVisitor, LifecycleStage.RENDER);

    public static final VisitorType resourceVisitorType = new VisitorType("UIControl.resource",
            ControlLifecycle.resourceVisitor, LifecycleStage.RESOURCE);

    /**
     * Dispose is the only built-in constant created with overrideAbort set to true; all the others
     * use the three-argument constructor.
     */
    public static final VisitorType disposeVisitorType = new VisitorType("UIControl.dispose",
            ControlLifecycle.disposeVisitor, LifecycleStage.DISPOSE, true);

    private String type;
    private ControlVisitor controlVisitor;
    private LifecycleStage stage;
    /**
     * Defaults to false, so only the four-argument constructor can make it true.
     */
    private boolean overrideAbort = false;

    public VisitorType(String type, ControlVisitor controlVisitor, LifecycleStage stage) {
        this.type = type;
        this.controlVisitor = controlVisitor;
        this.stage = stage;
    }

    /**
     * Delegates to the three-argument constructor first and then sets the flag, so both
     * constructors fill in the name, visitor and stage the same way.
     */
    public VisitorType(String type, ControlVisitor controlVisitor, LifecycleStage stage,
                       boolean overrideAbort) {
        this(type, controlVisitor, stage);
        this.overrideAbort = overrideAbort;
    }

    @Override
    public String toString() {
        // The type string is prefixed, so disposeVisitorType prints as "Lifecycle:
        // UIControl.dispose".
        return "Lifecycle: " + type;
    }

    public ControlVisitor getControlVisitor() {
        return this.controlVisitor;
    }

    /**
     * Replaces the visitor on this instance. Called on one of the static constants, the change is
     * seen by every caller that shares that constant.
     */
    public void setControlVisitor(ControlVisitor controlVisitor) {
        this.controlVisitor = controlVisitor;
    }

    public LifecycleStage getLifecycleStage() {
        return this.stage;
    }

    public boolean getOverrideAbort() {
        return overrideAbort;
    }

}
