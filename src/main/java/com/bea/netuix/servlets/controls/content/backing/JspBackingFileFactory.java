/*
 * Builds JspBacking objects by reflection from a class name. Callers that pass threadsafe false
 * get a new object on each call. Thread-safe requests share one cached object per class name,
 * stored in a map that is guarded by synchronizing on it. A failed load is logged and returns
 * null.
 */
package com.bea.netuix.servlets.controls.content.backing;

import com.bea.netuix.logging.NetUIxLoggerFactory;

import java.util.HashMap;

/**
 * Factory for <code>JspBacking</code> instances. <p> A new instance is
 * created on each call unless the backing file is thread safe, in which case
 * a single instance per class name is cached and shared.
 * </p>
 *
 */
public class JspBackingFileFactory {
    /**
     * One instance is created when the class loads, and the static getBackingFile delegates to it.
     */
    private static JspBackingFileFactory _factory = new JspBackingFileFactory();
    private HashMap<String, JspBacking> _backings = null;

    private JspBackingFileFactory() {
        _backings = new HashMap<>();
    }

    public static JspBacking getBackingFile(String className, boolean threadsafe) {
        return _factory.getBackingFileInternal(className, threadsafe);
    }

    private JspBacking getBackingFileInternal(String className, boolean threadSafe) {
        JspBacking jspBacking;

        if (!threadSafe) {
            jspBacking = newInstance(className);
        } else {
            // Locking the map means that two threads asking for the same name at once create and
            // store only one object.
            synchronized (_backings) {
                jspBacking = _backings.get(className);
                if (jspBacking == null) {
                    jspBacking = newInstance(className);
                    // Null is not cached, so a failed load is tried again on the next call.
                    if (jspBacking != null) {
                        _backings.put(className, jspBacking);
                    }
                }
            }
        }
        return jspBacking;
    }

    private JspBacking newInstance(String className) {
        JspBacking jspBacking;

        try {
            Class clazz = Class.forName(className);
            // This needs an accessible no-argument constructor; a missing class or a wrong type
            // ends in the catch below.
            jspBacking = (JspBacking) clazz.newInstance();
        }
        catch (Exception e) {
            NetUIxLoggerFactory.getLogger().backingFileClassNotFound(className);
            NetUIxLoggerFactory.getLogger().logTaskException("newInstance", getClass().getName(), e);
            return null;
        }
        return jspBacking;
    }
}
