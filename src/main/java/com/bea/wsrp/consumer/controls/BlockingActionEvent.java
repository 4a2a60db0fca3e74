/*
 * Carries a ProxyPortlet as the payload of a UI event. The nested Manager, built by either static
 * factory from a control or from a source object plus context, delivers such an event to each
 * listener in its inherited list.
 */
package com.bea.wsrp.consumer.controls;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.events.UIEvent;
import com.bea.netuix.nf.events.UIEventManager;

import java.util.Iterator;

/**
 * The BlockingActionEvent class
 *
 */
public class BlockingActionEvent
        extends UIEvent
{
    private ProxyPortlet proxyPortlet;
    
    public BlockingActionEvent( ProxyPortlet portlet )
    {
        this.proxyPortlet = portlet;
    }
    
    public ProxyPortlet getProxyPortlet()
    {
        return this.proxyPortlet;
    }

    public static Manager getEventManager( UIControl c )
    {
        return new Manager( c );
    }

    public static Manager getEventManager( Object sourceObject, UIContext uiContext )
    {
        return new Manager( sourceObject, uiContext );
    }

    public static class Manager
            extends UIEventManager
    {
        public Manager( UIControl c )
        {
            super( c );
        }

        public Manager( Object sourceObject, UIContext uiContext )
        {
            super( sourceObject, uiContext );
        }

        public void fireEvent( BlockingActionEvent event )
        {
            // Every listener entry is cast to BlockingActionEventListener and receives the
            // manager's source object along with the event, in list order.
            Iterator iterator = _listeners.iterator();
            while ( iterator.hasNext() )
            {
                ( (BlockingActionEventListener) iterator.next() ).handleEvent( _sourceObject, event );
            }
        }
    }
}
