/*
 * Stand-in for the application server's WSDL port model, which no registry serves: a view
 * over the wsdl:port element of a parsed WSDL document.
 */
package weblogic.wsee.wsdl;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * A wsdl:port: its name (qualified by the WSDL's target namespace) and its element.
 */
public class WsdlPort {
    private final QName name;

    private final Element element;

    public WsdlPort(QName name, Element element) {
        this.name = name;
        this.element = element;
    }

    public QName getName() {
        return name;
    }

    /**
     * The wsdl:port element, with the address element of its binding as a child.
     */
    public Element getElement() {
        return element;
    }

    public String toString() {
        return String.valueOf(name);
    }
}
