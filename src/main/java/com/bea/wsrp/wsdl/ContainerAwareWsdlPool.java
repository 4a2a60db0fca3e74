package com.bea.wsrp.wsdl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * The WSDL pool of one web application. Besides absolute URLs it takes a path that starts with
 * "/" (e.g. /WEB-INF/producer.wsdl), which is read from the web application's own resources.
 */
public class ContainerAwareWsdlPool extends WsdlPool {
    private final ServletContext servletContext;

    protected ContainerAwareWsdlPool(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    protected URL toUrl(String wsdlUrl) throws IOException {
        if (!wsdlUrl.startsWith("/")) {
            return super.toUrl(wsdlUrl);
        }
        URL resource;
        try {
            resource = servletContext.getResource(wsdlUrl);
        } catch (MalformedURLException e) {
            throw new IOException("not a resource path: " + wsdlUrl, e);
        }
        if (resource == null) {
            throw new IOException("no such resource: " + wsdlUrl);
        }
        return resource;
    }

    /**
     * Hands out the pool of a web application, kept as an attribute of its servlet context.
     */
    public static class Factory {
        private static final String ATTRIBUTE = ContainerAwareWsdlPool.class.getName();

        private Factory() {
        }

        public static ContainerAwareWsdlPool getInstance(ServletContext servletContext) {
            synchronized (servletContext) {
                ContainerAwareWsdlPool pool =
                    (ContainerAwareWsdlPool) servletContext.getAttribute(ATTRIBUTE);
                if (pool == null) {
                    pool = new ContainerAwareWsdlPool(servletContext);
                    servletContext.setAttribute(ATTRIBUTE, pool);
                }
                return pool;
            }
        }
    }
}
