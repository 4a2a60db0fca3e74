package com.bea.netuix.servlets.controls.portlet.events;

import com.bea.netuix.events.Event;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.servlets.controls.page.Book;
import com.bea.netuix.servlets.controls.page.Page;
import com.bea.netuix.servlets.controls.portlet.Portlet;

public class FireActivatePageEventDecorator extends FireEventDecorator {
  public FireActivatePageEventDecorator(FireActivatePageEvent fireEvent) {
  }

  public void handleEvent(Event e) {
    try {
      if (!canHandleEvent()) {
        return;
      }
      // The page change is made only while state changes are allowed. Otherwise the event is
      // logged and ignored.
      if (parent.getContext().isStateChangesAllowed()) {
        // Assumes the parent window is a Portlet. Any other Window throws ClassCastException, and
        // raiseThrowable records nothing for a non-Portlet parent.
        Portlet thisPortlet = (Portlet) parent;
        /*We invalidate the cache so that if there is some javascript in the label, it will
                evaluate
                */
        thisPortlet.invalidateCache();
        Page parentPage = thisPortlet.getParentPage();
        if (parentPage != null) {
          Book parentBook = parentPage.getBook();
          if (parentBook != null) {
            // Setup a pageChange event in the book for the parentPage
            parentBook.setupPageChangeEvent(parentPage.getLabel());
            // The change is first set up for the parent page and then raised. A portlet with no
            // parent page or book changes nothing.
            parentBook.raiseChangeEvents();
          }
        }
      }
      else {
        NetUIxLoggerFactory.getLogger().eventCantBeCalledInRender(parent.getLabel());
      }
    }
    catch (Throwable e2) {
      raiseThrowable(e2);
    }
  }
}
