package com.bea.netuix.nf;

/**
 * This is the root of every control tree.
 * 
 */
public class ControlTreeRoot extends UIControl implements NamingScope {
    private int controlCounter;

    /**
     * @exclude
     */
    public ControlTreeRoot() {
    }

    /**
     * Post-increment: the first call returns 0, then 1, 2 and so on.
     */
    public int getNextUniqueId() {
        return controlCounter++;
    }
}
