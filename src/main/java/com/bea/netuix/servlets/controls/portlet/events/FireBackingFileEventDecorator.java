package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.controls.Backable;
import com.bea.netuix.servlets.controls.content.backing.JspBacking;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A FireBackingFileEventDecorator
 */
public class FireBackingFileEventDecorator extends FireEventDecorator {
  /**
   *
   * @param fireEvent the event to decorate
   */
  public FireBackingFileEventDecorator(FireBackingFileEvent fireEvent) {
    this.fireEvent = fireEvent;
  }

  public void handleEvent(Event event) {
    try {

      if (canHandleEvent() == false) {
        return;
      }

      /*We invalidate the cache so that if there is some javascript in the label, it will 
      evaluate
      */
      parent.invalidateCache();

      // get the backing file
      JspBacking jspBacking = parent.getJspBacking();
      // Null means no backing instance is available for the configured backing file, so the
      // failure is logged and the event skipped.
      if (jspBacking == null) {
        NetUIxLoggerFactory.getLogger().backingFileClassNotFound(parent.getBackingFile());
        return;
      }

      // attempt to find the method
      Method method = getBackingMethod(jspBacking.getClass(), fireEvent.method);
      // Makes this window's context available in the request while the backing method runs. The
      // finally below removes it after the invoke.
      Backable.Impl.setContextInRequest(parent);
      if (method == null) {
        NetUIxLoggerFactory.getLogger().backingMethodNotFound(fireEvent.method, parent.getBackingFile());
        return;
      }

      // invoke the method
      Object[] args =
        new Object[]{parent.getContext().getServletRequest(), parent.getContext().getServletResponse(),
          event};
      try {
        method.invoke(jspBacking, args);
      }
      catch (IllegalAccessException iae) {
        raiseThrowable(iae);
      }
      catch (InvocationTargetException ite) {
        // Records the exception thrown by the backing method itself rather than its reflection
        // wrapper.
        raiseThrowable(ite.getCause());
      }
      finally {
        Backable.Impl.removeContextFromRequest(parent);
      }
    }
    catch (Throwable e) {
      raiseThrowable(e);
    }
  }

  /**
   * Gets the backing method
   *
   * @param cl the JspBacking
   * @param methodName the method name
   * @return the Method
   */
  private static Method getBackingMethod(Class cl, String methodName) {
    // getMethods lists public methods only, inherited ones included. A match needs the name, a
    // void return and exactly (HttpServletRequest, HttpServletResponse, Event). Parameter types
    // are compared by class identity, so subtypes or supertypes do not match.
    Method[] methods = cl.getMethods();
    Class[] args;
    for (int i = methods.length - 1; i >= 0; --i) {
      if (methods[i].getName().equals(methodName)) {
        if (methods[i].getReturnType() == Void.TYPE) {
          args = methods[i].getParameterTypes();
          if (args.length == 3 && args[0] == HttpServletRequest.class &&
            args[1] == HttpServletResponse.class && args[2] == Event.class) {
            return methods[i];
          }
        }
      }
    }
    return null;
  }

  private FireBackingFileEvent fireEvent;

}
