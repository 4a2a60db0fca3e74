/*
 * Orders the request lifecycle stages by declaration, NONE first, so every comparison method is a
 * plain ordinal comparison; reordering the constants changes each comparison and the filter ranges
 * built on ordinals.
 */
package com.bea.netuix.nf;

public enum LifecycleStage {
    NONE,
    INIT,
    LOAD_STATE,
    LOAD,
    RAISE_EVENTS,
    PRE_RENDER,
    RESOURCE,
    SAVE_STATE,
    RENDER,
    DISPOSE;

    public boolean isBefore(LifecycleStage lifecycleStage) {
        return ordinal() < lifecycleStage.ordinal();
    }

    public boolean isBeforeOrAt(LifecycleStage lifecycleStage) {
        return ordinal() <= lifecycleStage.ordinal();
    }

    public boolean isAt(LifecycleStage lifecycleStage) {
        return this == lifecycleStage;
    }

    public boolean isAfterOrAt(LifecycleStage lifecycleStage) {
        return ordinal() >= lifecycleStage.ordinal();
    }

    public boolean isAfter(LifecycleStage lifecycleStage) {
        return ordinal() > lifecycleStage.ordinal();
    }

    @Override
    public String toString() {
        // Only the display text changes; name() and valueOf still use LOAD_STATE.
        if (this == LifecycleStage.LOAD_STATE) {
            return "HANDLE_POSTBACK_DATA";
        } else {
            return name();
        }
    }
}
