package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.events.UIEvent;
import com.bea.netuix.nf.events.UIEventManager;
import com.bea.p13n.util.debug.Debug;

import java.util.Iterator;

/**
 *
 * Abstract class for all event types.
 *
 */
@Deprecated
public abstract class AbstractEvent extends UIEvent
{
    /**
     * Debug instance
     */
    protected static Debug debug = Debug.getInstance(AbstractEvent.class);

    /**
     * Creates the proper EventManager to register listeners and fire this event.
     *
     * @param	sourceObject the class on which these events will generate
     * @param	backingContext the backing context
     * @param	clazz the class of the subclass of Event. This is used
     *			as a key, to look up registered listeners.
     *
     * @return	the appropriate event manager
     */
    public static Manager getEventManager ( Object sourceObject, 
                                            BackingContext backingContext,
                                            Class clazz )
    {
		// Assertions may be disabled at run time; a null context then fails on the next line with
		// a NullPointerException instead.
		assert ( backingContext != null ) : "Backing context cannot be null";

		UIControl   uiControl = backingContext.getControl();

        // The manager keeps clazz as its key, and fireEvent looks up global listeners under that
        // key.
        return new Manager( sourceObject, uiControl.getContext(), clazz );
    }

    /**
     * Adds a global event listener to a scope. <em>All</em> objects
     * of the correct event type will be passed to this event.
     *
     * @param	backingContext the backing context
     * @param	l the event listener (not null)
     * @param	clazz the class to use as a scope. Often the same as the
     *		class of the backing context.
     */
    public static void addGlobalListener ( BackingContext backingContext,
											AbstractEventListener l,
											Class clazz )
    {
        assert backingContext != null : "Backing context cannot be null";

		UIControl   uiControl = backingContext.getControl();

		// The check keeps the message string from being built when debugging is off.
		if( AbstractEvent.debug.ON )
		{
			AbstractEvent.debug.out("Adding global listener: " + l.getClass().getName());
		}

        addGlobalListener(uiControl.getContext(), l, clazz);
    }

    /**
     * Removes a global event listener from a scope. This does not remove the
     * listener if it was not listening to the same scope as passed to
     * this method.
     *
     * @param	backingContext the backing context
     * @param	l the event listener (not null)
     * @param	clazz the class to use as a scope. Often the same as the
     *		class of the backing context.
     */
    public static void removeGlobalListener ( BackingContext backingContext,
											   AbstractEventListener l,
											   Class clazz )
    {
        assert backingContext != null : "Backing context cannot be null";

        UIControl   uiControl = backingContext.getControl();

        removeGlobalListener(uiControl.getContext(), l, clazz);
    }

    /**
     * This is an event manager to allow events to be registered, 
     * unregistered, checked, and fired.
     *
     * <p> Only Events of the correct type will be passed to the listeners.
     *
     */
    public static class Manager extends UIEventManager
    {
        /**
         * Global-listener lookup key. It stays null when the manager is built with the
         * single-argument constructor.
         */
        private	Class key;

        /**
         * Create a new event manager
         *
         * @param control  the managing control used to get the context.
         *
         */
        public Manager ( UIControl control )
        {
            super(control);
        }

        /**
         * Create a new event manager
         *
         * @param	sourceObject the class on which these events will generate
		 * @param	uiContext the context (req, session, etc.) used for 
				 callbacks
         * @param	clazz the class of the subclass of Event. This is used
         *			as a key, to look up registered listeners.
         *
         */
        public Manager ( Object sourceObject, UIContext uiContext, Class clazz )
        {
            super( sourceObject, uiContext );
		
			key = clazz;
        }

        /**
         * Pass all event listeners an event
         *
         * @param	event the event to pass.
         */
        public void fireEvent ( final AbstractEvent event )
        {
			if( AbstractEvent.debug.ON )
			{
				AbstractEvent.debug.out("Fire Event: " + event );
			}

			// Listeners registered on this manager are called first, then the global listeners for
			// the key. Nothing is caught, so an exception from one listener stops the rest from
			// being called.
			for
			( 
				Iterator i = _listeners.iterator();
				i.hasNext();
			)
			{
				// Every registered listener must implement AbstractEventListener, or this cast
				// throws ClassCastException.
				AbstractEventListener el = (AbstractEventListener) i.next();

				el.handleEvent( _sourceObject, event );
			}

			// Global listeners are looked up each time the event fires, so listeners added after
			// the manager was created are still reached.
			for
			( 
				Iterator i = AbstractEvent.getGlobalListeners( getContext(), key );
				i.hasNext();
			)
			{
				AbstractEventListener el = (AbstractEventListener) i.next();

				el.handleEvent( _sourceObject, event );
			}
        }
    }
}
