/*
 * Stand-in for the application server's WSDL helpers, which no registry serves; reads the
 * parsed WSDL with the JDK's DOM.
 */
package weblogic.wsee.wsdl;

import weblogic.wsee.WseeException;
import weblogic.wsee.wsdl.soap11.SoapAddress;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the binding-specific parts of a WSDL.
 */
public final class WsdlUtils {
    private WsdlUtils() {
    }

    /**
     * The soap:address of the port.
     *
     * @throws WseeException when the port has no SOAP 1.1 address
     */
    public static SoapAddress getSoapAddress(WsdlPort port) throws WseeException {
        for (Node node = port.getElement().getFirstChild(); node != null;
             node = node.getNextSibling()) {
            if (node instanceof Element && SoapAddress.NAMESPACE.equals(node.getNamespaceURI())
                && "address".equals(node.getLocalName())) {
                return new SoapAddress(((Element) node).getAttribute("location"));
            }
        }
        throw new WseeException("port " + port.getName() + " has no soap:address");
    }
}
