package com.bea.netuix.nf.events;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.util.EmptyIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for every Event being fired by the NetUIx controls.
 */
public class UIEvent implements Serializable {
   /**
    * The WebLogic Portal private UIContext attribute ID. The attribute map referenced by this attribute ID holds
    * references to the global UIEventListeners.
    */
   private static final String GLOBAL_EVENT_LISTENERS_MAP_KEY = "com.bea.netuix.nf.events.UIEvent.Global.UIEventListeners.map";

   /**
    * Protected method to add a <code>UIEventListener</code> to be notified whenever any <code>UIEvent</code> is fired
    * from a <code>UIControl</code> so long as the <code>UIContext</code> in which the <code>UIEventListener</code> is
    * added remains live.
    * <p>
    * This UIContext-scoped global <code>UIEventListener</code>-mechanism is orthogonal to the standard
    * <code>UIControl</code>-scoped <code>UIEventListener</code>-mechanism. Each mechanism is used and implemented
    * independently from one another.
    * </p>
    * 
    * @param uiContext
    *           the <code>UIContext</code> in which to add the <code>UIEventListener</code>
    * @param globalListener
    *           the <code>UIEventListener</code> to be notified whenever any <code>UIEvent</code> is fired from a
    *           <code>UIControl</code>
    * @param key
    *           the event type identifier
    */
   protected static void addGlobalListener(UIContext uiContext, UIEventListener globalListener, Object key) {
      // All three global-listener methods reject a null context in the same way.
      if (null == uiContext) {
         INetUIxExceptionTextFormatter messageCatalog = NetUIxExceptionTextFormatterFactory.getFormatter();
         throw new IllegalArgumentException(messageCatalog.invalidUIContextPassed(uiContext));
      }

      // Global listeners are kept in a map stored as a UIContext attribute, so they last only as
      // long as that context. Each event key maps to a List in registration order. A null key is
      // allowed because the map is a HashMap.
      Map globalListenersMap = (Map) uiContext.getAttribute(GLOBAL_EVENT_LISTENERS_MAP_KEY);

      List globalListeners = null;

      // Only the first registration stores the map in the context. Later calls change the map
      // taken from getAttribute in place without storing it back, so this relies on the context
      // returning the same instance.
      if (null == globalListenersMap) {
         globalListenersMap = new HashMap();
         globalListeners = new ArrayList();
         globalListeners.add(globalListener);

         globalListenersMap.put(key, globalListeners);

         uiContext.setAttribute(GLOBAL_EVENT_LISTENERS_MAP_KEY, globalListenersMap);
      } else {
         globalListeners = (List) globalListenersMap.get(key);

         if (null == globalListeners) {
            globalListeners = new ArrayList();
            globalListeners.add(globalListener);

            globalListenersMap.put(key, globalListeners);
         } else {
            // Duplicates are not checked. Adding the same listener twice puts it in the list
            // twice.
            globalListeners.add(globalListener);
         }
      }
   }

   /**
    * Protected method to remove the <code>UIEventListener</code> from the <code>UIContext</code> so that the
    * <code>UIEventListener</code> is no longer notified whenever any <code>UIEvent</code> is fired from a
    * <code>UIControl</code>.
    * <p>
    * This UIContext-scoped global <code>UIEventListener</code>-mechanism is orthogonal to the standard
    * <code>UIControl</code>-scoped <code>UIEventListener</code>-mechanism. Each mechanism is used and implemented
    * independently from one another.
    * </p>
    * 
    * @param uiContext
    *           the <code>UIContext</code> in which to remove the <code>UIEventListener</code>
    * @param globalListener
    *           the <code>UIEventListener</code> to no longer be notified whenever any <code>UIEvent</code> is fired
    *           from a <code>UIControl</code>
    * @param key
    *           the event type identifier
    */
   protected static void removeGlobalListener(UIContext uiContext, UIEventListener globalListener, Object key) {
      if (null == uiContext) {
         INetUIxExceptionTextFormatter messageCatalog = NetUIxExceptionTextFormatterFactory.getFormatter();
         throw new IllegalArgumentException(messageCatalog.invalidUIContextPassed(uiContext));
      }

      Map globalListenersMap = (Map) uiContext.getAttribute(GLOBAL_EVENT_LISTENERS_MAP_KEY);

      if (null != globalListenersMap) {
         List globalListeners = (List) globalListenersMap.get(key);

         if (null != globalListeners) {
            // List.remove drops only the first equal entry. A list left empty stays in the map
            // under its key.
            globalListeners.remove(globalListener);
         }
      }
   }

   /**
    * Protected method to get an <code>Iterator</code> over the <code>UIEventListener</code>s to be notified whenever
    * any <code>UIEvent</code> is fired from a <code>UIControl</code> so long as the <code>UIContext</code> in which the
    * <code>UIEventListener</code> is added remains live.
    * <p>
    * This UIContext-scoped global <code>UIEventListener</code>-mechanism is orthogonal to the standard
    * <code>UIControl</code>-scoped <code>UIEventListener</code>-mechanism. Each mechanism is used and implemented
    * independently from one another.
    * </p>
    * 
    * @param uiContext
    *           the <code>UIContext</code> from which to get the <code>UIEventListener</code>s
    * @param key
    *           the event type identifier
    * @return an <code>Iterator</code> over the <code>UIEventListener</code>s registered for the key, or an empty
    *         <code>Iterator</code> if there are none
    * @throws IllegalArgumentException
    *            if the <code>UIContext</code> is <code>null</code>
    */
   protected static Iterator getGlobalListeners(UIContext uiContext, Object key) {
      if (null == uiContext) {
         INetUIxExceptionTextFormatter messageCatalog = NetUIxExceptionTextFormatterFactory.getFormatter();
         throw new IllegalArgumentException(messageCatalog.invalidUIContextPassed(uiContext));
      }

      Map globalListenersMap = (Map) uiContext.getAttribute(GLOBAL_EVENT_LISTENERS_MAP_KEY);

      List globalListeners = null;

      if (null != globalListenersMap) {
         globalListeners = (List) globalListenersMap.get(key);

         if (null != globalListeners) {
            // This is a live iterator over the stored ArrayList. Adding or removing listeners for
            // this key while it is being iterated makes it fail with
            // ConcurrentModificationException.
            return globalListeners.iterator();
         }
      }

      // A missing map or key gives the shared empty iterator, never null.
      return EmptyIterator.INSTANCE;
   }
}
