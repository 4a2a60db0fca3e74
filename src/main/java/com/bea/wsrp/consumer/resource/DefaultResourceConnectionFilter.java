package com.bea.wsrp.consumer.resource;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.util.Constants;
import com.bea.wsrp.wsdl.WsdlInfo;
import com.bea.wsrp.wsdl.WsdlPool;
import org.apache.xmlbeans.XmlException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;

import javax.xml.namespace.QName;

import weblogic.wsee.WseeException;
import weblogic.wsee.ws.WsPort;
import weblogic.wsee.wsdl.WsdlUtils;
import weblogic.wsee.wsdl.soap11.SoapAddress;

/**
 * Default resource connection filter for the ResourceProxyServlet.  This
 * implementation will only allow resources to be connected to when the
 * resource hosts match hosts from registered producers.
 */
public class DefaultResourceConnectionFilter implements ResourceConnectionFilter
{
    private static final Debug debug =
            Debug.getInstance(DefaultResourceConnectionFilter.class);

    public DefaultResourceConnectionFilter()
    {
    }

    /**
     * Allows the URL only when its host resolves to at least one IP address that the getMarkup
     * port host of some registered producer also resolves to. Scheme, port and path are never
     * compared. Returns false when there are no producers, when none match, or when every lookup
     * fails.
     */
    public boolean allowedURL(String url)
    {
        boolean isAllowed = false;
        try
        {
            Map<String, ProducerInfo> producers = ProducerRegistry.getInstance().getAllProducers();
            for (ProducerInfo producer : producers.values())
            {
                try
                {
                    // using a try/catch here so that any errors in looking up
                    // the producers/portlets will not hamper finding a matching
                    // resourceUrl within any of the producers
                    URL markupPortUrl = getMarkupPortUrl(producer);
                    // The URL is parsed inside the loop, so a malformed url throws for every
                    // producer and the result stays false.
                    URL resourceUrl = new URL(url);
                    // Get the list of IP addresses for the
                    // hostname pointed to by the resource URL
                    InetAddress[] resourceUrlIps =
                            InetAddress.getAllByName(resourceUrl.getHost());
                    // Get the list of IP addresses for the
                    // hostname pointed to by the registered producer markup URL
                    InetAddress[] producerUrlIps =
                            InetAddress.getAllByName(markupPortUrl.getHost());
                    // If any of the IP addresses in the first list match any
                    // of the IP Addresses in the second list, then the hosts
                    // are the same and we can allow them to be connected to.
                    // Allowing any matching IP address to be valid allows for different
                    // DNS lookups on the same host to succeed.
                    for (InetAddress resourceUrlIp : resourceUrlIps)
                    {
                        for (InetAddress producerUrlIp : producerUrlIps)
                        {
                            if (producerUrlIp.equals(resourceUrlIp))
                            {
                                isAllowed = true;
                                break;
                            }
                        }
                        if (isAllowed) break;
                    }
                    // The first matching producer ends the search; later producers are not
                    // resolved at all.
                    if (isAllowed) return isAllowed;
                }
                catch (Throwable t)
                {
                    if (debug.ON)
                        debug.out(t);
                    //ignore errors here in case a producer was removed, modified,
                    //or the producer is unavailable at this time
                }
            }
        }
        catch (Throwable t)
        {
            if (debug.ON)
                t.printStackTrace();
            // A failure outside the per-producer block, such as the registry lookup, denies the
            // URL.
            isAllowed = false;
        }
        return isAllowed;
    }

    /**
     * Reads the SOAP address of the port bound to getMarkup in the producer's WSDL. That address's
     * host is the only one counted as the producer's.
     */
    private URL getMarkupPortUrl(ProducerInfo producer)
            throws WseeException, IOException, XmlException
    {
        WsdlPool wsdlPool = WsdlPool.Factory.getInstance();
        WsdlInfo wsdlInfo =
                wsdlPool.getWsdlInfo(producer.getWsdlUrl(), producer.getProducerHandle());
        QName portName =
                wsdlInfo.getPortName(Constants.Operations.getMarkup);
        WsPort wsPort = wsdlInfo.getBaseWsPort(portName, false);
        SoapAddress addr = WsdlUtils.getSoapAddress(wsPort.getWsdlPort());
        URL markupPortUrl = new URL(addr.getLocation());
        return markupPortUrl;
    }
}
