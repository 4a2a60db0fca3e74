/*
 * Defines the operations a WSRP consumer uses to read and save proxy portlet state, and a nested
 * Factory that picks and caches one implementation for the whole class. On its first call,
 * getInstance loads the class named by the AppDescriptor's proxy portlet state manager SPI
 * setting. If no name is configured, it tries a fixed default class name, and it uses the
 * in-memory implementation when that class cannot be loaded. Later calls return the cached object.
 */
package com.bea.wsrp.consumer.management.portlet;

import com.bea.netuix.application.identifier.PortletInstanceId;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.PortletStateChange;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public interface IProxyPortletStateManager
{
    PortletStateChange getPortletStateChange(String portletDescriptorXML, String portletHandle, PortletInstanceId portletInstanceId, String defaultPortletHandle, HttpServletRequest httpRequest, ServletContext servletContext)
            throws ProxyPortletManagerException;

    byte[] getPortletState(String portletDescriptorXML, String portletHandle, PortletInstanceId portletInstanceId, String portletStateHandle, HttpServletRequest httpRequest, ServletContext servletContext)
            throws ProxyPortletManagerException;

    String getPortletHandle(String portletDescriptorXML, String portletHandle, String targetPortletHandle, HttpServletRequest httpRequest, ServletContext servletContext);

    PortletInstanceId updatePortletState(String portletDescriptorXML, String portletHandle, PortletInstanceId portletInstanceId, IPortletContext oldPortletContext,
                                         IPortletContext portletContext, HttpServletRequest httpRequest, ServletContext servletContext)
            throws ProxyPortletManagerException;

    /**
     * Holds the one manager returned to all callers; it has only static members.
     */
    final class Factory
    {
        private static final Debug DEBUG = Debug.getInstance(IProxyPortletStateManager.class);

        private static final String DB_DEFAULT = "com.bea.wsrp.consumer.management.DefaultProxyPortletStateManagerImpl";

        /**
         * Stays null until getInstance creates an implementation and is never reset. This is why
         * getInstance retries on its next call after a configured class failed to load.
         */
        private static IProxyPortletStateManager instance;

        public static IProxyPortletStateManager getInstance()
        {
            // The lazy check takes no lock, so the first calls made together may each build an
            // instance, and the last one assigned is kept.
            if (instance == null)
            {

                // A configured SPI class always wins over the default, and a failure with it is
                // not softened by falling back.
                String className = AppDescriptor.getInstance().getProxyPortletStateManagerSpiClass();

                if (className != null)
                {
                    try
                    {
                        // Class.forName plus newInstance needs a loadable class with an accessible
                        // no-argument constructor. The cast throws ClassCastException when the
                        // class does not implement this interface.
                        Class clazz = Class.forName(className);
                        instance = (IProxyPortletStateManager) clazz.newInstance();
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                        DEBUG.out(cnfe);
                        // Each of the four failures is rethrown as an unchecked
                        // IllegalArgumentException that keeps the cause, so a bad configured name
                        // fails the caller's request instead of silently using another manager.
                        IllegalArgumentException iae = new IllegalArgumentException(cnfe.getMessage(), cnfe);
                        throw iae;
                    }
                    catch (InstantiationException ie)
                    {
                        DEBUG.out(ie);
                        IllegalArgumentException iae = new IllegalArgumentException(ie.getMessage(), ie);
                        throw iae;
                    }
                    catch (IllegalAccessException iare)
                    {
                        DEBUG.out(iare);
                        IllegalArgumentException iae = new IllegalArgumentException(iare.getMessage(), iare);
                        throw iae;
                    }
                    catch (ClassCastException cce)
                    {
                        DEBUG.out(cce);
                        IllegalArgumentException iae = new IllegalArgumentException(cce.getMessage(), cce);
                        throw iae;
                    }
                }
                else
                {
                    try
                    {
                        // The default class is optional: each failure below is only logged, which
                        // leaves instance null.
                        Class clazz = Class.forName(DB_DEFAULT);
                        instance = (IProxyPortletStateManager) clazz.newInstance();
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                        /*
                           * unlike the AppDescriptor case, there is no need to
                           * throw an exception if the default is not found we
                           * can proceed without it
                           */
                        DEBUG.out(cnfe);
                    }
                    catch (InstantiationException ie)
                    {
                        DEBUG.out(ie);
                    }
                    catch (IllegalAccessException iare)
                    {
                        DEBUG.out(iare);
                    }
                    catch (ClassCastException cce)
                    {
                        DEBUG.out(cce);
                    }
                    // didn't find the default, so use the memory impl
                    if (instance == null)
                    {
                        // Reached only when the default class could not be loaded, cast or
                        // instantiated, so getInstance never returns null on this path.
                        instance = new MemProxyPortletStateManagerImpl();
                    }
                }
            }
            // Returns the cached manager, or the one just created.
            return instance;

        }

    }


}
