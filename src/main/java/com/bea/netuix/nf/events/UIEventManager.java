package com.bea.netuix.nf.events;

import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners (observers) registered for events fired by a source object.
 */
public class UIEventManager implements Serializable {
   private static final Debug DEBUG = Debug.getInstance(UIEventManager.class);

   /**
    * The list of observers that are interested in this Event.
    */
   protected List _listeners = new ArrayList();
   /**
    * The source of this Event.
    */
   protected Object _sourceObject;
   private UIContext _uiContext;

   /**
    * Public constructor that takes the control that is the source of this event.
    * 
    * @param source
    */
   public UIEventManager(UIControl source) {
      // The context is not set here; getContext resolves it later. This debug line therefore
      // always logs a null context.
      _sourceObject = source;

      if (DEBUG.ON) {
         DEBUG.out("The source object is : " + _sourceObject);
         DEBUG.out("The context object is : " + _uiContext);
      }
   }

   /**
    * Constructor used in the case that we use the UIEventManager as an object item in a context map and not part of a
    * UIControl.
    * 
    * @param source
    * @param uiContext
    */
   public UIEventManager(Object source, UIContext uiContext) {
      _sourceObject = source;
      _uiContext = uiContext;
   }

   /**
    * Resolves the context from the source control on first use and caches it. For a source that is
    * not a UIControl and has no context given, this returns null, and every later call tries
    * again.
    */
   protected final UIContext getContext() {
      if (null == _uiContext) {
         if (_sourceObject instanceof UIControl) {
            _uiContext = ((UIControl) _sourceObject).getContext();
         }
      }

      return _uiContext;
   }

   /**
    * The method to add the listener. One can add any type of listener - or more than one listener to this manager.
    * 
    * @param listener
    */
   public void addListener(UIEventListener listener) {
      // Duplicates and null are accepted without checks.
      _listeners.add(listener);
   }

   /**
    * The method to remove the listener.
    * 
    * @param listener
    */
   public void removeListener(UIEventListener listener) {
      // Removes only the first equal occurrence.
      _listeners.remove(listener);
   }

   /**
    * Method to notify the observers. Event dispatch is not implemented here; no listener is called.
    * 
    * @param event
    *           The Event that is to be fired for the update is passed in
    * @return always false
    */
   public boolean fireEvent(UIEvent event) {
      return false;
   }
}
