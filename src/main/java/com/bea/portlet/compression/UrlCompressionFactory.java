package com.bea.portlet.compression;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;

/**
 * Factory class used to obtain implementation of
 * {@link com.bea.portlet.compression.IUrlCompression} interface. Provides a
 * default implementation of {@link com.bea.portlet.compression.IUrlCompression}
 * , which is only used if no other has been specified. Only one implementation
 * of the interface may be registered at a time.
 * 
 * @see com.bea.portlet.compression.IUrlCompression
 *  
 */
public class UrlCompressionFactory
{
    /**
     * default implementation of the IUrlCompression interface. Used
     * when no implementation has been registered.
     */
    private final static IUrlCompression DEFAULT_INSTANCE = new NoopUrlCompression();
    /** log formatter */
    protected static final INetUIxExceptionTextFormatter formatter = NetUIxExceptionTextFormatterFactory
            .getFormatter();
    
    /** current implementation */
    private static IUrlCompression instance = null;

    /** Only allow static usage */
    protected UrlCompressionFactory()
    {
    }

    /**
     * used internally when initializing the implementation
     * 
     * @throws UrlCompressionException
     *             if there was a problem loading or creating the
     *             implementation, or one is already registered
     *  
     */
    public static void setImplementation(String urlCompressionClass)
            throws UrlCompressionException
    {
        // The class needs an accessible no-argument constructor. Loading and instantiation
        // failures are wrapped in UrlCompressionException. A class that does not implement
        // IUrlCompression fails the cast with an unwrapped ClassCastException.
        try
        {
            Class clazz = Class.forName(urlCompressionClass);
            IUrlCompression tinstance = (IUrlCompression) clazz.newInstance();
            handleImplementation(tinstance);
        } catch (ClassNotFoundException e)
        {
            throw new UrlCompressionException(e);
        } catch (InstantiationException e)
        {
            throw new UrlCompressionException(e);
        } catch (IllegalAccessException e)
        {
            throw new UrlCompressionException(e);
        }
    }

    /**
     * used to set IUrlCompression to specific instance.
     * 
     * @throws UrlCompressionException
     *             if an implementation is already registered
     *  
     */
    public static void setImplementation(IUrlCompression implementation)
            throws UrlCompressionException
    {
        handleImplementation(implementation);
    }

    /**
     * clears the registered implementation; all users of this class fall
     * back to the default implementation.
     */
    public synchronized static void reset()
    {
        // After reset, a later setImplementation call can succeed again. The servlet calls this
        // from destroy.
        instance = null;
    }

    /**
     * Synchronized so the check and the assignment happen as one step. A second registration fails
     * until reset is called, even when it uses the same class.
     */
    protected synchronized static void handleImplementation(
            IUrlCompression implementation) throws UrlCompressionException
    {
        /*
         * make sure that only one implementation is registered
         */
        if (instance == null)
        {
            instance = implementation;
        } else
        {
            throw new UrlCompressionException(formatter
                    .onlyOneUrlCompressionAllowed(instance.getClass().getName(),
                            implementation.getClass().getName()));
        }
    }

    /**
     * obtain the current url compression mechanism
     * 
     * @return an IUrlCompression instance
     *  
     */
    public static IUrlCompression getInstance()
    {
        // Falls back to the shared no-op instance when nothing is registered.
        return (instance != null) ? instance : DEFAULT_INSTANCE;
    }
}
