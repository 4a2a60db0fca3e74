package com.bea.wsrp.transport.soap;

import com.bea.wsrp.util.DomUtils;

import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The SOAP 1.1 envelope of a message, as a DOM document.
 */
public class SoapPart {
    /**
     * Namespace of the SOAP 1.1 envelope.
     */
    public static final String ENVELOPE_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";

    private final Document envelope;

    /**
     * A new envelope with an empty Header and Body.
     */
    public SoapPart() {
        envelope = DomUtils.newDocument();
        Element root = envelope.createElementNS(ENVELOPE_NAMESPACE, "soapenv:Envelope");
        envelope.appendChild(root);
        root.appendChild(envelope.createElementNS(ENVELOPE_NAMESPACE, "soapenv:Header"));
        root.appendChild(envelope.createElementNS(ENVELOPE_NAMESPACE, "soapenv:Body"));
    }

    /**
     * An envelope read from a message.
     */
    public SoapPart(Document envelope) {
        this.envelope = envelope;
    }

    public Document getEnvelope() {
        return envelope;
    }

    /**
     * The Body element, or null when the envelope has none.
     */
    public Element getBody() {
        Element root = envelope.getDocumentElement();
        return root == null ? null : DomUtils.getChildElement(root, ENVELOPE_NAMESPACE, "Body");
    }

    /**
     * Adds the body content element (the operation element, e.g. getMarkup) to the Body.
     *
     * @throws MessageException when the envelope has no Body
     */
    public Element createBodyContent(String localName, String namespaceUri)
        throws MessageException {
        Element body = getBody();
        if (body == null) {
            throw new MessageException("SOAP envelope without Body");
        }
        Element content = envelope.createElementNS(namespaceUri,
            DomUtils.getPrefixForNamespace(namespaceUri) + ':' + localName);
        body.appendChild(content);
        return content;
    }

    /**
     * The first element in the Body.
     *
     * @throws MessageException when the envelope has no Body or the Body no element
     */
    public Element getBodyContentAsElement() throws MessageException {
        Element body = getBody();
        Element content = body == null ? null : DomUtils.getFirstChildElement(body);
        if (content == null) {
            throw new MessageException("SOAP Body without content");
        }
        return content;
    }

    /**
     * The Fault element in the Body, or null when the message is no fault.
     */
    public Element getFault() {
        Element body = getBody();
        return body == null ? null : DomUtils.getChildElement(body, ENVELOPE_NAMESPACE, "Fault");
    }

    /**
     * The faultcode of a fault, resolved against the namespaces in scope of the faultcode
     * element; null when the message is no fault or the fault has no code.
     */
    public QName getFaultCode() {
        Element code = getFaultChild("faultcode");
        if (code == null) {
            return null;
        }
        String text = code.getTextContent().trim();
        int colon = text.indexOf(':');
        String prefix = colon == -1 ? null : text.substring(0, colon);
        String namespace = code.lookupNamespaceURI(prefix);
        return new QName(namespace == null ? "" : namespace, text.substring(colon + 1),
                         prefix == null ? "" : prefix);
    }

    /**
     * The faultstring of a fault, or null.
     */
    public String getFaultString() {
        Element string = getFaultChild("faultstring");
        return string == null ? null : string.getTextContent();
    }

    /**
     * The detail element of a fault, or null.
     */
    public Element getFaultDetail() {
        return getFaultChild("detail");
    }

    /**
     * Makes the message a fault: the Body holds only a Fault with the code, string and, when
     * not null, a detail element holding the detail text.
     */
    public void setFault(QName faultCode, String faultString, String detail) {
        Element body = getBody();
        while (body.getFirstChild() != null) {
            body.removeChild(body.getFirstChild());
        }
        Element fault = envelope.createElementNS(ENVELOPE_NAMESPACE, "soapenv:Fault");
        body.appendChild(fault);
        Element code = envelope.createElementNS(null, "faultcode");
        String prefix = faultCode.getPrefix() == null || faultCode.getPrefix().length() == 0
            ? "fc" : faultCode.getPrefix();
        if (faultCode.getNamespaceURI().length() > 0) {
            code.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix,
                                faultCode.getNamespaceURI());
            code.setTextContent(prefix + ':' + faultCode.getLocalPart());
        } else {
            code.setTextContent(faultCode.getLocalPart());
        }
        fault.appendChild(code);
        Element string = envelope.createElementNS(null, "faultstring");
        string.setTextContent(faultString);
        fault.appendChild(string);
        if (detail != null) {
            Element detailElement = envelope.createElementNS(null, "detail");
            detailElement.setTextContent(detail);
            fault.appendChild(detailElement);
        }
    }

    /**
     * Writes the envelope as XML in the given character encoding, with an XML declaration.
     *
     * @throws MessageException when the envelope cannot be written
     */
    public void writeTo(OutputStream out, String encoding) throws MessageException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.transform(new DOMSource(envelope), new StreamResult(out));
        } catch (TransformerException e) {
            throw new MessageException(e.getMessage(), e);
        }
    }

    /**
     * The envelope as XML text, for logging.
     */
    public String toString() {
        return envelope.getDocumentElement() == null ? "" : DomUtils.toString(envelope);
    }

    /**
     * The fault's child elements have no namespace in SOAP 1.1; a qualified one is accepted too.
     */
    private Element getFaultChild(String localName) {
        Element fault = getFault();
        if (fault == null) {
            return null;
        }
        for (org.w3c.dom.Node node = fault.getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (node instanceof Element && localName.equals(node.getLocalName() != null
                ? node.getLocalName() : node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
