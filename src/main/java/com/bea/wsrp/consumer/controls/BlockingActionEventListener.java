package com.bea.wsrp.consumer.controls;

/**
 * An object which listens for {@link BlockingActionEvent}'s.
 *
 */
public interface BlockingActionEventListener
{
    /**
     * Handles the blocking action event.
     *
     * @param sourceObject The object associated with the event
     * @param event the event triggered by the source
     */
    public void handleEvent( Object sourceObject, BlockingActionEvent event );

}
