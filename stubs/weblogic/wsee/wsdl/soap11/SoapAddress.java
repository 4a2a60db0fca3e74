/*
 * Stand-in for the application server's SOAP 1.1 address model, which no registry serves: the
 * soap:address of a WSDL port.
 */
package weblogic.wsee.wsdl.soap11;

/**
 * The endpoint URL a SOAP 1.1 port is reached at.
 */
public class SoapAddress {
    /**
     * Namespace of the SOAP 1.1 binding elements of WSDL 1.1.
     */
    public static final String NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";

    private final String location;

    public SoapAddress(String location) {
        this.location = location;
    }

    /**
     * The location attribute of the soap:address element.
     */
    public String getLocation() {
        return location;
    }
}
