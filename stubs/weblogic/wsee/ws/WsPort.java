/*
 * Stand-in for the application server's runtime web service port, which no registry serves:
 * here it only leads to the port of the WSDL it was made from.
 */
package weblogic.wsee.ws;

import weblogic.wsee.wsdl.WsdlPort;

/**
 * A port of a web service, as described by its WSDL.
 */
public class WsPort {
    private final WsdlPort wsdlPort;

    public WsPort(WsdlPort wsdlPort) {
        this.wsdlPort = wsdlPort;
    }

    public WsdlPort getWsdlPort() {
        return wsdlPort;
    }
}
