package com.bea.netuix.nf.events;

import java.io.Serializable;
import java.util.EventListener;

/**
 * Interface to be implemented by classes that wish to be notified when <code>UIEvent</code>s are fired.
 */
public interface UIEventListener extends EventListener, Serializable {

}
