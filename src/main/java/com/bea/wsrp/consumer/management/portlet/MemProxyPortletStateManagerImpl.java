/*
 * Keeps proxy portlet state in a JVM-wide map from a key to the portlet's IPortletContext. The key
 * is the portlet handle, or the descriptor XML when the handle is null. updatePortletState
 * replaces the stored entry, and the getters read it back, checking the handle key before the
 * descriptor key. A stored context makes state changes readWrite and supplies the handle and state
 * bytes. Without one, callers get cloneBeforeWrite, the target handle and null state.
 */
package com.bea.wsrp.consumer.management.portlet;

import com.bea.netuix.application.identifier.PortletInstanceId;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.PortletStateChange;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class MemProxyPortletStateManagerImpl implements IProxyPortletStateManager
{
    /**
     * Static, so every instance of this class sees the same entries. The synchronized wrapper
     * makes each single get, put or remove atomic.
     */
    static Map<String, IPortletContext> portletState = Collections.synchronizedMap(new HashMap<String, IPortletContext>());

    public MemProxyPortletStateManagerImpl()
    {
    }

    /**
     * Removes at most one entry. The descriptor-XML entry is dropped only when nothing was stored
     * under the handle, so a handle entry and a descriptor entry never both go in one call.
     */
    private void remove(String portletDescriptorXML, String portletHandle)
    {
        IPortletContext portletContext = portletState.remove(portletHandle);
        if (portletContext == null)
        {
            portletContext = portletState.remove(portletDescriptorXML);
        }
    }

    public String getPortletHandle(String portletDescriptorXML, String portletHandle, String targetPortletHandle, HttpServletRequest httpRequest, ServletContext servletContext)
    {
        String rVal;
        IPortletContext portletContext = lookup(portletDescriptorXML, portletHandle);
        // Falls back to the target handle both when nothing is stored and when the stored context
        // has a null handle. For example, with no entry for "h1", the target handle "t" is
        // returned.
        rVal = portletContext == null ? targetPortletHandle : portletContext.getPortletHandle();
        //I don't think there is a case where stateHandles should be empty Strings
        //when something is stored...null should suffice
        rVal = rVal == null ? targetPortletHandle : rVal;
        return rVal;
    }

    public byte[] getPortletState(String portletDescriptorXML, String portletHandle, PortletInstanceId portletInstanceId, String portletStateHandle, HttpServletRequest httpRequest,
                                  ServletContext servletContext) throws ProxyPortletManagerException
    {
        byte[] rVal = null;
        IPortletContext portletContext = lookup(portletDescriptorXML, portletHandle);
        if (portletContext != null)
        {
            // Gives the state bytes of the stored context, or null when no context is stored under
            // either key.
            rVal = portletContext.getPortletState();
        }
        return rVal;
    }

    public PortletStateChange getPortletStateChange(String portletDescriptorXML, String portletHandle, PortletInstanceId portletInstanceId, String portletStateHandle, HttpServletRequest httpRequest,
                                                    ServletContext servletContext) throws ProxyPortletManagerException
    {
        // Returns readWrite when a context is stored under either key, and cloneBeforeWrite
        // otherwise.
        IPortletContext portletContext = lookup(portletHandle, portletDescriptorXML);
        if (portletContext != null)
        {
            return PortletStateChange.readWrite;
        }
        else
        {
            return PortletStateChange.cloneBeforeWrite;
        }
    }

    public PortletInstanceId updatePortletState(String portletDescriptorXML, String portletHandle, PortletInstanceId portletInstanceId, IPortletContext oldPortletContext, IPortletContext portletContext,
                                                HttpServletRequest httpRequest, ServletContext servletContext) throws ProxyPortletManagerException
    {
        // Locking the map makes the remove and the put one step against other updates, which take
        // the same lock through the synchronized wrapper.
        synchronized (portletState)
        {
            remove(portletDescriptorXML, portletHandle);
            // A non-null handle moves the entry from a descriptor-XML key to the handle key. For
            // example, a first save with a null handle is stored under the XML, and a later save
            // with "h1" removes it and stores under "h1".
            portletState.put(portletHandle != null ? portletHandle : portletDescriptorXML, portletContext);
        }
        // Always returns null: this store never assigns a new portlet instance id.
        return null;
    }

    private IPortletContext lookup(String portletDescriptorXML, String portletHandle)
    {

        // HashMap accepts a null key, so a null handle just misses here and the lookup moves on to
        // the descriptor XML.
        IPortletContext portletContext = portletState.get(portletHandle);
        portletContext = portletContext == null ? portletState.get(portletDescriptorXML) : portletContext;
        return portletContext;
    }


}
