package com.bea.wsrp.proxy;

import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The proxy of a producer's markup service: one method per operation, each sending the
 * message built by the caller (its body content is the operation element) and returning the
 * producer's answer.
 */
public class MarkupService extends ServiceBase {
    private final boolean offerExtensions;

    /**
     * Built through Factory. offerExtensions decides whether prepare strips extensions elements
     * before each call.
     */
    protected MarkupService(ProducerInfoProxy producer, ServletContext servletContext, URL base,
                            boolean offerExtensions) {
        super(producer, servletContext, base);
        this.offerExtensions = offerExtensions;
    }

    /**
     * Each operation name must equal the local name of the request's body element, or invoke
     * throws before anything is sent.
     */
    public Message getMarkup(Message request) throws MessageException, IOException {
        return invoke("getMarkup", request);
    }

    public Message performBlockingInteraction(Message request)
        throws MessageException, IOException {
        return invoke("performBlockingInteraction", request);
    }

    public Message handleEvents(Message request) throws MessageException, IOException {
        return invoke("handleEvents", request);
    }

    public Message getResource(Message request) throws MessageException, IOException {
        return invoke("getResource", request);
    }

    public Message getRenderDependencies(Message request) throws MessageException, IOException {
        return invoke("getRenderDependencies", request);
    }

    public Message initCookie(Message request) throws MessageException, IOException {
        return invoke("initCookie", request);
    }

    /**
     * Sends releaseSessions.
     */
    public Message releaseSession(Message request) throws MessageException, IOException {
        return invoke("releaseSessions", request);
    }

    /**
     * Whether calls reach the producer inside this server without HTTP. This transport always
     * uses HTTP, also for a producer in the same server, so uploads are always sent in the
     * message.
     */
    public boolean isLocal() {
        return false;
    }

    /**
     * A blank registry URL counts as unset (see ProducerInfoProxy), so the WSDL's address is then
     * used.
     */
    protected String getConfiguredPortUrl() {
        return getProducer().getMarkupPortUrl();
    }

    /**
     * Without offered extensions the body is sent without its extensions elements.
     */
    protected void prepare(Message request) throws MessageException {
        // With extensions offered, the body is sent exactly as the caller built it.
        if (offerExtensions) {
            return;
        }
        Element content = request.getSoapPart().getBodyContentAsElement();
        // Matches are removed only after the walk ends. Removing a node during the walk would cut
        // its getNextSibling chain and skip the rest.
        List<Element> extensions = new ArrayList<Element>();
        // Only extensions in the operation's own namespace are dropped; an element of that name in
        // another namespace stays.
        collectExtensions(content, content.getNamespaceURI(), extensions);
        for (Element extension : extensions) {
            extension.getParentNode().removeChild(extension);
        }
    }

    /**
     * Depth-first walk over element children. An extensions element is not descended into, since
     * it is removed as a whole with everything inside it.
     */
    private static void collectExtensions(Element element, String namespace,
                                          List<Element> found) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                if ("extensions".equals(node.getLocalName())
                    && namespace.equals(node.getNamespaceURI())) {
                    found.add((Element) node);
                } else {
                    collectExtensions((Element) node, namespace, found);
                }
            }
        }
    }

    /**
     * Creates markup service proxies.
     */
    public static class Factory {
        private Factory() {
        }

        /**
         * A proxy for the producer.
         *
         * @param request            the consumer's request; endpoint addresses that are not
         *                           absolute are resolved against its URL
         * @param response           the consumer's response
         * @param localProxyEnabled  whether the registry allows calls inside the server; this
         *                           transport has only HTTP (see {@link #isLocal()})
         * @param offerExtensions    false to send bodies without extensions elements
         * @param bodyType           the operation the proxy is made for
         */
        public static MarkupService getInstance(ProducerInfoProxy producer,
                                                HttpServletRequest request,
                                                HttpServletResponse response,
                                                ServletContext servletContext,
                                                boolean localProxyEnabled,
                                                boolean offerExtensions, QName bodyType) {
            // Without a request, or with a request URL that cannot be parsed, base stays null and
            // endpoint addresses are used as given.
            URL base = null;
            if (request != null) {
                try {
                    base = new URL(request.getRequestURL().toString());
                } catch (MalformedURLException e) {
                    base = null;
                }
            }
            // A new proxy on each call. Its timeouts start at 0 (no limit) and logging and
            // encoding start unset until the caller sets them on it.
            return new MarkupService(producer, servletContext, base, offerExtensions);
        }
    }
}
