/*
 * Adds a callback for listeners that need work after a fired batch.
 */
package com.bea.netuix.events.manager;

public interface BatchedEventListener extends EventListener {

    public void batchComplete();
}
