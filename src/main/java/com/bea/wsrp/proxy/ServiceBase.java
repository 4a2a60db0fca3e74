package com.bea.wsrp.proxy;

import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;
import com.bea.wsrp.wsdl.WsdlInfo;

import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

/**
 * A proxy for one of a producer's WSRP services. The producer's WSDL tells which operations it
 * offers in which WSRP version, and where; an endpoint URL configured for the service wins over
 * the WSDL's address.
 */
public abstract class ServiceBase extends ProxyBase {
    private final ServletContext servletContext;

    private final URL base;

    /**
     * @param servletContext the consumer web application, whose WSDL pool is used
     * @param base           the URL relative endpoint addresses are resolved against, or null
     */
    protected ServiceBase(ProducerInfoProxy producer, ServletContext servletContext, URL base) {
        super(producer);
        this.servletContext = servletContext;
        this.base = base;
    }

    /**
     * The namespace of the highest WSRP version in which the producer offers the operation
     * (e.g. urn:oasis:names:tc:wsrp:v1:types for getMarkup of a WSRP 1.0 producer); never null.
     *
     * @param operationName the local name of the operation's body element, e.g. getMarkup
     * @throws IOException when the WSDL cannot be read or does not offer the operation
     */
    public String getMaxNSforOperation(String operationName) throws IOException {
        // A null namespace means no WSRP version of the WSDL has the operation.
        String namespace = getWsdlInfo().getMaxNamespace(operationName);
        if (namespace == null) {
            throw new IOException(getProducer() + " does not offer " + operationName);
        }
        return namespace;
    }

    /**
     * The URL the operation is sent to: the service URL configured for the producer, else the
     * SOAP address of the WSDL port that offers the operation.
     *
     * @param operation the qualified name of the operation's body element
     * @throws IOException when the WSDL cannot be read or names no address for the operation
     */
    public String getEndpointAddress(QName operation) throws IOException {
        // A configured URL wins, and the WSDL is then not consulted for the address.
        String address = getConfiguredPortUrl();
        if (address == null) {
            address = getWsdlInfo().getEndpointAddress(operation);
        }
        if (address == null || address.length() == 0) {
            throw new IOException(getProducer() + " has no address for " + operation);
        }
        return base == null ? address : new URL(base, address).toExternalForm();
    }

    /**
     * The endpoint URL configured in the registry for this service, or null to take the WSDL's.
     */
    protected abstract String getConfiguredPortUrl();

    protected WsdlInfo getWsdlInfo() throws IOException {
        return getProducer().getWsdlInfo(servletContext);
    }

    /**
     * Sends the message, whose body content must be the operation of the given local name, to
     * that operation's endpoint with its SOAP action.
     *
     * @throws MessageException when the body holds another operation
     */
    protected Message invoke(String operationName, Message request)
        throws MessageException, IOException {
        org.w3c.dom.Element content = request.getSoapPart().getBodyContentAsElement();
        // Checked before prepare, so a wrong body fails before the message is changed or anything
        // is sent.
        if (!operationName.equals(content.getLocalName())) {
            throw new MessageException("body holds " + content.getLocalName() + ", not "
                + operationName);
        }
        // Uses the element's own namespace, so the WSDL picks the address and action of that WSRP
        // version.
        QName operation = new QName(content.getNamespaceURI(), content.getLocalName());
        // Runs after the operation is read from the body, since prepare may remove elements from
        // it.
        prepare(request);
        return call(getEndpointAddress(operation), getWsdlInfo().getSoapAction(operation),
                    request);
    }

    /**
     * Last changes to a message before it is sent; nothing by default.
     */
    protected void prepare(Message request) throws MessageException {
    }
}
