package com.bea.wsrp.wsdl;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The producers' WSDLs, each read once and kept by producer handle. A WSDL is read again when
 * the producer's WSDL URL changes, or after {@link #remove}.
 */
public class WsdlPool {
    /**
     * Milliseconds to wait for a connection to the producer when reading its WSDL.
     */
    public static final int CONNECT_TIMEOUT = 10000;

    /**
     * Milliseconds to wait for the WSDL's data.
     */
    public static final int READ_TIMEOUT = 30000;

    private final ConcurrentMap<String, WsdlInfo> byHandle =
        new ConcurrentHashMap<String, WsdlInfo>();

    protected WsdlPool() {
    }

    /**
     * The WSDL of the producer, read now unless it was read before from the same URL.
     *
     * @param wsdlUrl        the producer's WSDL URL
     * @param producerHandle the producer's handle in the registry
     * @throws IOException when the WSDL cannot be read
     */
    public WsdlInfo getWsdlInfo(String wsdlUrl, String producerHandle) throws IOException {
        if (wsdlUrl == null) {
            throw new IOException("producer " + producerHandle + " has no WSDL URL");
        }
        URL url = toUrl(wsdlUrl);
        // Without a handle the URL text is the key, so producers with no handle share one entry
        // per URL.
        String key = producerHandle == null ? url.toExternalForm() : producerHandle;
        WsdlInfo info = byHandle.get(key);
        // A cached WSDL is reused only if it was read from the same URL text; a changed URL reads
        // it again and replaces the entry.
        if (info != null && info.getWsdlUrl().equals(url.toExternalForm())) {
            return info;
        }
        info = new WsdlInfo(url, CONNECT_TIMEOUT, READ_TIMEOUT);
        byHandle.put(key, info);
        return info;
    }

    /**
     * Forgets the WSDL of the producer, so that the next request reads it again.
     */
    public void remove(String producerHandle) {
        // ConcurrentHashMap takes no null key, so a null handle throws NullPointerException.
        byHandle.remove(producerHandle);
    }

    /**
     * The URL the WSDL is read from.
     *
     * @throws IOException when the text is no URL
     */
    protected URL toUrl(String wsdlUrl) throws IOException {
        return new URL(wsdlUrl);
    }

    /**
     * Hands out the pool of this class loader.
     */
    public static class Factory {
        /**
         * Created once, when Factory is first used; every caller in this class loader shares it.
         */
        private static final WsdlPool INSTANCE = new WsdlPool();

        private Factory() {
        }

        public static WsdlPool getInstance() {
            return INSTANCE;
        }
    }
}
