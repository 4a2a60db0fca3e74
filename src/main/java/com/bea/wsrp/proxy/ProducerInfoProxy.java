package com.bea.wsrp.proxy;

import com.bea.wsrp.config.ProducerInfo;
import com.bea.wsrp.wsdl.ContainerAwareWsdlPool;
import com.bea.wsrp.wsdl.WsdlInfo;

import java.io.IOException;

import javax.servlet.ServletContext;

/**
 * The producer a service proxy talks to: its registry entry and its WSDL.
 */
public class ProducerInfoProxy {
    private final ProducerInfo producerInfo;

    public ProducerInfoProxy(ProducerInfo producerInfo) {
        // Checked here, so a missing registry entry fails at construction rather than on the first
        // call.
        if (producerInfo == null) {
            throw new IllegalArgumentException("no producer");
        }
        this.producerInfo = producerInfo;
    }

    public ProducerInfo getProducerInfo() {
        return producerInfo;
    }

    public String getProducerHandle() {
        return producerInfo.getProducerHandle();
    }

    /**
     * The markup port URL configured in the registry, or null when it comes from the WSDL.
     */
    public String getMarkupPortUrl() {
        String url = producerInfo.getMarkupPortUrl();
        // Trimmed, and blank counts as unset: "  " gives null, so the WSDL's address is used.
        return url == null || url.trim().length() == 0 ? null : url.trim();
    }

    /**
     * The producer's WSDL, from the web application's WSDL pool.
     *
     * @throws IOException when the WSDL cannot be read
     */
    public WsdlInfo getWsdlInfo(ServletContext servletContext) throws IOException {
        return ContainerAwareWsdlPool.Factory.getInstance(servletContext)
            .getWsdlInfo(producerInfo.getWsdlUrl(), producerInfo.getProducerHandle());
    }

    /**
     * Used in IOException messages, e.g. "producer h does not offer getMarkup".
     */
    public String toString() {
        return "producer " + getProducerHandle();
    }
}
