package com.bea.netuix.events.manager;

import com.bea.netuix.events.Event;
import com.bea.netuix.events.internal.EventInternal;
import com.bea.netuix.events.internal.EventType;
import com.bea.netuix.events.internal.GenericEventImpl;
import com.bea.netuix.events.internal.GenericEventType;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.util.Pair;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An event manager does just what its name says, manages events.
 * Each request has a single event manager.
 * Events are fired into the event manager and queued; when the queue
 * is fired, each event is handed to the listeners whose subscriptions match it.
 * Subscriptions are added to the event manager together with the
 * listener that receives the matching events.
 */
public class EventManager {

    protected static Debug debug = Debug.getInstance(EventManager.class);
    private static GenericEventType genericEventType = GenericEventType.getInstance();
    
    /**
     * Counts listener deliveries, not queued events, across every fireEvents and fireCurrentEvents
     * call on this manager. The count is incremented before delivery and checked against this
     * limit, so at most 999 handleEvent calls happen per request.
     */
    private static final int MAX_EVENTS_PER_REQUEST = 1000;
    
    /**
     * The event queue. Each event is an EventInternal.
     * Events added to eventsToProcess list at anytime during the
     * event processing will be processed.
     */
    protected List eventsToProcess;

    /**
     * The list of subscriptions, belonging to specific EventListeners, 
     * to be fired by the matching EventType.
     */
    private HashMap subsByClass;

    /**
     * For performance reasons, we keep track if there are any generic subscriptions
     * registered.
     */
    private boolean hasGenericEventSubs = false;
    
    /**
     * For performance reasons, we keep track if there are any 
     * external subscriptions (GenericEventType is not "external").
     */
    private boolean hasExternalEventSubs = false;
    
    /**
     * Keeps track of how many events we've handled per request.
     */
    private int numEventsHandled;
    
    /**
     * We keep a single EventManager associated with each request.  The
     * key is used to store and retrieve the EventManager from the request.
     */
    public static final String KEY = "netuix:event_manager";

    /**
     * Add to the list of subscribers.
     */
    public void subscribe(Subscription sub, EventListener listener) {
        if (debug.ON)
            debug.out("\n - subscribing event: \n" 
                    + sub.getEventType() 
                    + " - for listener = " 
                    + listener.getClass().getName());

        // Subscriptions are bucketed by EventType, so EventType equals and hashCode decide which
        // bucket an event looks in. Entries are never de-duplicated.
        List subs = (List)subsByClass.get(sub.getEventType());
        if (subs == null) {
            subs = new ArrayList();
            subsByClass.put(sub.getEventType(), subs);
        }
        subs.add(new Pair(sub, listener));
        
        // A subscription sets at most one of these flags. Nothing in this class resets them, so
        // once set they stay set for the request.
        if (sub.getEventType().equals(genericEventType)) {
            hasGenericEventSubs = true;
        }
        else if (sub.getEventType().isExternal()) {
            hasExternalEventSubs = true;
        }
    }

    /**
     * Static accessor to get the Event Manager from the request. The Event Manager
     * associated with the request will be returned. If no Event Manager exists, then
     * one will be created and stored into the request using the KEY for later retrieval.
     */
    public static EventManager getEventManagerFromRequest(HttpServletRequest request)
    {
        // This is an assertion only. With assertions disabled, a null request fails at
        // getAttribute instead.
        assert (request != null);

        // The manager is created lazily, so every caller for the same request shares one queue and
        // one delivery count.
        Object o = request.getAttribute(KEY);
        if (o == null) {
            if (debug.ON) debug.out("creating EventManager for request " + request);
            o = new EventManager();
            request.setAttribute(KEY, o);
        }
        return (EventManager)o;
    }

    /**
     * Protected default constructor.
     */
    protected EventManager() {
        eventsToProcess = new ArrayList();
        subsByClass = new HashMap();
        numEventsHandled = 0;
    }

    /**
     * Before an event is actually added to the queue, we do a quick check
     * to see if there are any subscribers for it. 
     * @param e
     * @return true if there are any 'direct' or 'generic' subscriptions.
     */
    private boolean hasSubscribers(Event e) {
        // if we don't have subscriptions checking turned on at the listener,
        // then we always have subscribers.
        if (!checkForSubscriptions())
            return true;

        // Any generic subscription could match any event, so the per-type lookup is not needed.
        if (hasGenericEventSubs)
            return true;
        // Every fired Event is cast to EventInternal here. Another Event type throws
        // ClassCastException when there are no generic subscriptions.
        if (   subsByClass.get(((EventInternal)e).getEventType()) != null) 
            return true;
        return false;
    }

    /**
     * Fire an event into the event queue, where it will be processed.
     */
    public void fireEvent(Event e) {
        // An event with no possible listener is dropped rather than queued.
        if (!hasSubscribers(e)) {
            return;
        }
        if (debug.ON) debug.out("++EventManager adding event of type " 
                + e.getClass() 
                + " onto the queue");

        // This locks whichever list is current. Because fireEvents swaps in a new list before
        // delivering, events fired by listeners land on the next round's list.
        synchronized(eventsToProcess) {
            eventsToProcess.add(e); // put on the queue
        }
    }
    
    /**
     * Fires events that exist outside the context of the request.  I.e.
     * events that are generated outside of requests must be generated
     * with this method in order to be fired.  An example event may be a "tick"
     * event generated by a batch job.
     * @param generators the external event generators
     **/
    public void fireExternalEvents(Collection<ExternalEventGenerator> generators) {
        // NOTE: if hasExternalEventSubs is false, then we know that there are no
        // specific subscriptions (non-generic) that match external event types.
        // so we don't check for those.  This is for performance reasons
        if (generators == null || !hasExternalEventSubs){
            return;
        }
        
        Iterator iterator = generators.iterator();
        while (iterator.hasNext()) {
            ExternalEventGenerator gen = (ExternalEventGenerator)iterator.next();
            EventType et = gen.getSubscriptionType();
            List subs = (List)subsByClass.get(et);
            if (subs != null && subs.size() > 0) {
                // The generator gets this manager, so events it fires with fireEvent are queued
                // for a later fireEvents call.
                gen.fireEvents(this, subs);
            }
        }
    }

    /**
     * Fire an event queue, where each event on it will be processed,
     * causing its listeners to be fired upon.
     *
     * This is iterated until the eventsToProcess list stops growing,
     * so any events added to it during processing will also be
     * processed.  In order to prevent this loop from running forever if
     * something goes wrong, we will give up after MAX_ITERATIONS.
     */
    public void fireEvents() {
        // This bounds the rounds of cascading events. Round 1 delivers the original queue, and
        // each later round delivers only the events queued during the previous round.
        int MAX_ITERATIONS = 50;
        int iterations = 0;

        List events = eventsToProcess;

        while (events.size() > 0) {
            if (debug.ON) debug.out("++EventManager firing " 
                    + events.size() 
                    + " events in loop " 
                    + iterations);
            // A fresh queue is swapped in before delivery, so the list being delivered never grows
            // while it is iterated.
            eventsToProcess = new ArrayList();
            doFireEvents(events);
            // The loop ends once a round queues nothing new.
            events = eventsToProcess;
            
            // After the 51st round (iterations 51 > 50), any events still queued are discarded and
            // the overflow is logged.
            if (++iterations > MAX_ITERATIONS) {
                eventsToProcess.clear();
                NetUIxLoggerFactory.getLogger().maxEventIterationsExceeded(MAX_ITERATIONS);
                break;
            }
        }
    }
    
    /**
     * Fires just the current event queue. This does *not* fire any future
     * events added to the queue while the current events are being processed.
     * This is very useful for cases where we fire a bunch of events and want
     * to be sure they are all were added before we start to process them.
     */
    public void fireCurrentEvents() {
        // Snapshot first, then clear. Events fired while these are delivered stay queued for a
        // later call instead of joining this batch.
        List events = new ArrayList(eventsToProcess);
        eventsToProcess.clear();
        if (debug.ON) debug.out("++EventManager firing " + events.size() + " events");
        doFireEvents(events);
    }

    /** 
     * Fires the given list of events, invoking the handleEvent() method on
     * all listeners who have subscribed to the events' types and to generic events.
     *
     * @param events The list of Event objects to fire.
     */
    private void doFireEvents(List events) {
        if (debug.ON) debug.out("Firing " + events.size() + " events");

        // we save up the batched event listeners and fire these in
        // a pass after all the events and listeners have been fired
        HashSet batchedListeners = new HashSet();
        
        // Once the per-request limit is reached, the remaining events in this list are skipped,
        // not requeued.
        for (int j = 0; j < events.size() && (numEventsHandled < MAX_EVENTS_PER_REQUEST); j++) {
            
            Object o = events.get(j);
            EventInternal e = (EventInternal)o;
            // For each event, type-specific subscriptions are delivered first, in subscription
            // order, and generic ones after.
            List subs = (List)subsByClass.get(e.getEventType());
            
            if (subs != null) {
                if (debug.ON)
                    debug.out("Found " + subs.size() + " subscriptions for event of type " + e.getClass());
                for (int i = 0; i < subs.size(); i++) {
                    Pair p = (Pair)subs.get(i);
                    Subscription sub = (Subscription)p.first;
                    EventListener listener = (EventListener)p.second;
                    if (match(sub, e)) {
                        numEventsHandled++;
                        if (numEventsHandled >= MAX_EVENTS_PER_REQUEST) {
                            // if we exceed the maximum number of events, stop firing
                            // to these subscriptions; the outer loop condition ends the rest
                            NetUIxLoggerFactory.getLogger().maxEventsExceeded(MAX_EVENTS_PER_REQUEST);
                            break;
                        }
                        
                        // An exception from a listener propagates out, skipping the remaining
                        // listeners, the remaining events and every batchComplete call.
                        listener.handleEvent(e);
                        
                        // save the event listeners requiring batching
                        if (listener instanceof BatchedEventListener)
                            batchedListeners.add(listener);
                    }
                }
            }

            // we will fire generic events in all cases except when
            // the event is itself a GenericEventImpl
            if (!(e instanceof GenericEventImpl)) {
                List genericSubs = (List)subsByClass.get(genericEventType);
                
                if (genericSubs != null) {
                    if (debug.ON)
                        debug.out("Found " + genericSubs.size() + " generic subscriptions for event of type " + e.getClass());
                
                    for (int i = 0; i < genericSubs.size(); i++) {
                        Pair p = (Pair)genericSubs.get(i);
                        Subscription sub = (Subscription)p.first;
                        EventListener listener = (EventListener)p.second;
                        if (match(sub, e)) {
                            numEventsHandled++;
                            if (numEventsHandled >= MAX_EVENTS_PER_REQUEST) {
                                // if we exceed the maximum number of events, stop firing
                                // to these subscriptions; the outer loop condition ends the rest
                                NetUIxLoggerFactory.getLogger().maxEventsExceeded(MAX_EVENTS_PER_REQUEST);
                                break;
                            }
                            
                            listener.handleEvent(e);
                            
                            // save the event listeners requiring batching
                            if (listener instanceof BatchedEventListener)
                                batchedListeners.add(listener);
                            
                        }
                    }
                }
            }
        }
        
        // we allow listeners implementing Batched event listener
        // a chance to do work after all events have been fired
        Iterator iterator = batchedListeners.iterator();
        // This runs even when the delivery limit cut the pass short.
        while (iterator.hasNext()) {
            BatchedEventListener listener = (BatchedEventListener)iterator.next();
            listener.batchComplete();
        }
    }

    /**
     * Return true if the event and subscription match.
     */
    private boolean match(Subscription sub, EventInternal e) {
        if (debug.ON) {
            // allow events to queue up
            try { Thread.sleep(100); } catch (Exception excp) { }
            
            debug.out("matching sub " + sub + " and event " + e);
            debug.out("  match is ? " + e.match(sub)); 
        }
        // Whether a subscription applies is decided by the event's match method.
        return e.match(sub);
    }

    /**
     * This method is used by subclasses to control special processing that
     * involves checking subscriptions prior to processing events/actions
     * on the listener.
     */
    protected boolean checkForSubscriptions() {
        // An override returning false makes fireEvent queue every event, even when nothing
        // subscribes to it.
        return true;
    }
}
