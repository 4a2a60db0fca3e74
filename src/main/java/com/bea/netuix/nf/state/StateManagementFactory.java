/*
 * Creates control state readers and writers by reflection, from class names configured in
 * AppDescriptor. A static initializer looks up each configured class once and caches its public
 * constructor that takes a UIContext, keyed by class name. The create methods read the configured
 * name again, fetch the cached constructor and invoke it with the caller's UIContext. Lookup and
 * construction failures are wrapped in StateManagementException.
 */
package com.bea.netuix.nf.state;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.p13n.util.debug.Debug;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>Factory to provide two types of state management implementations:<br>
 * <ol>
 * <li> ControlStateReader
 * <li> ControlStateWriter
 * </ol>
 */
public class StateManagementFactory {

    private static final Debug DEBUG = Debug.getInstance(StateManagementFactory.class);
    private static final Class[] PARAMETER_TYPES = {UIContext.class};
    /**
     * Keyed by fully qualified class name. Entries are added only during static initialization and
     * are only read afterwards.
     */
    private static Map<String, Constructor> _constructorsCache = new HashMap<>();

    static {
        // Runs once when the class loads, before any create method can be called.
        initialize();
    }

    private static void initialize() {
        try {
            String readerClassName = AppDescriptor.getInstance().getControlStateReaderClassName();
            String writerClassName = AppDescriptor.getInstance().getControlStateWriterClassName();

            //cache the constructors of the provided stateReaderClass, and stateWriterClass -- for later usage
            cacheConstructor(readerClassName);
            // If caching the reader throws, this line is skipped, so the writer constructor is not
            // cached either. The exception is logged, not rethrown, so class loading still
            // succeeds.
            cacheConstructor(writerClassName);
        } catch (StateManagementException e) {
            NetUIxLoggerFactory.getLogger().stateManagement_initializationException(e);
        }
    }

    private static void cacheConstructor(String className) throws StateManagementException {
        try {
            Class clazz = Class.forName(className);
            // The class must have a public constructor whose only parameter is a UIContext.
            Constructor constructor = clazz.getConstructor(PARAMETER_TYPES);
            _constructorsCache.put(className, constructor);
        } catch (Exception e) {
            INetUIxExceptionTextFormatter message = NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new StateManagementException(message.exceptionCreatingConstructor(className), e);
        }
    }

    private static Object createInstance(String className, UIContext uiContext) throws StateManagementException {
        try {
            if (DEBUG.ON)
                DEBUG.out("Trying to create an instance for the class : " + className);
            // If this name was never cached, get returns null and newInstance throws a
            // NullPointerException, which the catch below wraps. Catching Throwable also wraps
            // errors thrown by the constructor itself.
            Constructor constructor = _constructorsCache.get(className);
            return constructor.newInstance(uiContext);
        } catch (Throwable th) {
            INetUIxExceptionTextFormatter message = NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new StateManagementException(message.exceptionCreatingNewInstance(className), th);
        }
    }

    public static ControlStateReader createControlStateReader(UIContext uiContext) throws StateManagementException {
        String className = AppDescriptor.getInstance().getControlStateReaderClassName();
        if (DEBUG.ON)
            DEBUG.out("The class name of the control state reader is (" + className + " )");
        // The cast is outside createInstance's try block, so a configured class that is not a
        // ControlStateReader raises ClassCastException unwrapped.
        return (ControlStateReader) createInstance(className, uiContext);
    }

    public static ControlStateWriter createControlStateWriter(UIContext uiContext) throws StateManagementException {
        String className = AppDescriptor.getInstance().getControlStateWriterClassName();
        if (DEBUG.ON)
            DEBUG.out("The class name of the control state writer is (" + className + " )");
        return (ControlStateWriter) createInstance(className, uiContext);
    }
}
