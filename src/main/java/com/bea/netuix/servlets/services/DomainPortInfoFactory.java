package com.bea.netuix.servlets.services;

import com.bea.netuix.servlets.util.DomainPortInfo;
import com.bea.p13n.management.ServerConfiguration;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the host and ports of portal URLs on the application server: the request's host name
 * with the server's configured plain and secure listen ports.
 */
public class DomainPortInfoFactory {
    /**
     * Holds no state, so one shared instance serves all requests.
     */
    private static final DomainPortInfoFactory INSTANCE = new DomainPortInfoFactory();

    public static DomainPortInfoFactory getDomainPortInfoFactory() {
        return INSTANCE;
    }

    public DomainPortInfo createDomainPortInfo(HttpServletRequest request) {
        ServerConfiguration.Server server = ServerConfiguration.getServer(null);
        DomainPortInfo dpi = new DomainPortInfo();
        // Both host names come from the request, so secure URLs keep the host the client used.
        // Only the ports come from the server's configuration.
        dpi.domain = request.getServerName();
        dpi.httpsDomain = request.getServerName();
        dpi.port = server.getListenPort();
        dpi.securePort = server.getSSL().getListenPort();
        return dpi;
    }
}
