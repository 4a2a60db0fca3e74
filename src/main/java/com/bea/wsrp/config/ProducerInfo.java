package com.bea.wsrp.config;

import com.bea.wsrp.model.IServiceDescription;
import com.bea.wsrp.types.CookieProtocol;

import java.io.Serializable;

/**
 * A producer the consumer knows, as configured in the producer registry: its handle, where its
 * WSDL and service ports are, the consumer's registration with it, and whether it needs
 * initCookie.
 */
public class ProducerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String producerHandle;

    private String description;

    private String vendor;

    private String wsdlUrl;

    private String serviceDescriptionPortUrl;

    private String markupPortUrl;

    private String portletManagementPortUrl;

    private String registrationPortUrl;

    private String registrationHandle;

    private byte[] registrationState;

    private boolean requiresRegistration;

    private boolean storeRegistrationProperties;

    private boolean enabled = true;

    /**
     * Kept as its name; the schema enumeration value is not serializable.
     */
    private String cookieProtocol = CookieProtocol.NONE.toString();

    public String getProducerHandle() {
        return producerHandle;
    }

    public void setProducerHandle(String producerHandle) {
        this.producerHandle = producerHandle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * The WSDL URL with each <code>${name}</code> replaced by the system property of that name, read
     * now, so that e.g. <code>http://localhost:${netuix.http.port}/producer/wsdl</code> names the
     * port the server listens on. A token whose property is not set stays as it is.
     */
    public String getWsdlUrl() {
        return resolve(wsdlUrl);
    }

    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }

    /**
     * The URL of the service description port, when configured instead of taken from the WSDL.
     */
    public String getServiceDescriptionPortUrl() {
        // Returned as set; tokens are not replaced, unlike in the WSDL and markup URLs.
        return serviceDescriptionPortUrl;
    }

    public void setServiceDescriptionPortUrl(String serviceDescriptionPortUrl) {
        this.serviceDescriptionPortUrl = serviceDescriptionPortUrl;
    }

    /**
     * The URL of the markup port, when configured instead of taken from the WSDL; tokens are
     * replaced as in {@link #getWsdlUrl}.
     */
    public String getMarkupPortUrl() {
        return resolve(markupPortUrl);
    }

    public void setMarkupPortUrl(String markupPortUrl) {
        this.markupPortUrl = markupPortUrl;
    }

    public String getPortletManagementPortUrl() {
        // Returned as set; tokens are not replaced, unlike in the WSDL and markup URLs.
        return portletManagementPortUrl;
    }

    public void setPortletManagementPortUrl(String portletManagementPortUrl) {
        this.portletManagementPortUrl = portletManagementPortUrl;
    }

    public String getRegistrationPortUrl() {
        // Returned as set; tokens are not replaced, unlike in the WSDL and markup URLs.
        return registrationPortUrl;
    }

    public void setRegistrationPortUrl(String registrationPortUrl) {
        this.registrationPortUrl = registrationPortUrl;
    }

    public String getRegistrationHandle() {
        return registrationHandle;
    }

    public void setRegistrationHandle(String registrationHandle) {
        this.registrationHandle = registrationHandle;
    }

    public byte[] getRegistrationState() {
        // The array is kept as passed and returned as it is, so a caller's later change to it
        // shows here.
        return registrationState;
    }

    public void setRegistrationState(byte[] registrationState) {
        this.registrationState = registrationState;
    }

    public boolean isRequiresRegistration() {
        return requiresRegistration;
    }

    public void setRequiresRegistration(boolean requiresRegistration) {
        this.requiresRegistration = requiresRegistration;
    }

    public boolean isStoreRegistrationProperties() {
        return storeRegistrationProperties;
    }

    public void setStoreRegistrationProperties(boolean storeRegistrationProperties) {
        this.storeRegistrationProperties = storeRegistrationProperties;
    }

    /**
     * A disabled producer is not called; its portlets are suspended. Producers are enabled unless
     * set otherwise.
     */
    public boolean isEnabled() {
        // Defaults to true, so a producer is enabled unless it is turned off.
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public CookieProtocol.Enum getCookieProtocol() {
        return CookieProtocol.Enum.forString(cookieProtocol);
    }

    /**
     * Sets whether the producer needs initCookie; null means it does not (none).
     */
    public void setCookieProtocol(CookieProtocol.Enum cookieProtocol) {
        // Stored as a name; null falls back to NONE, never to a missing value.
        this.cookieProtocol = cookieProtocol == null ? CookieProtocol.NONE.toString()
            : cookieProtocol.toString();
    }

    /**
     * The cookie protocol as the markup services use it.
     */
    public IServiceDescription.CookieProtocol getCookieProtocolVal() {
        // Relies on the stored schema name also being a name in
        // IServiceDescription.CookieProtocol.
        return IServiceDescription.CookieProtocol.valueOf(cookieProtocol);
    }

    /**
     * The text with each <code>${name}</code> replaced by the system property of that name.
     */
    static String resolve(String text) {
        // Null, and any text without a token, are returned unchanged.
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        StringBuilder resolved = new StringBuilder(text.length());
        int i = 0;
        // Each search starts just after the previous token, so text between tokens is copied once.
        for (int start; (start = text.indexOf("${", i)) >= 0;) {
            int end = text.indexOf('}', start);
            // An unclosed "${" ends the scan. The final append copies it and the rest of the text
            // as they are.
            if (end < 0) {
                break;
            }
            // The name is the text between "${" and "}". For example, "a${p}b" with p set to 8080
            // gives "a8080b".
            String value = System.getProperty(text.substring(start + 2, end));
            resolved.append(text, i, start)
                .append(value == null ? text.substring(start, end + 1) : value);
            // Replacement values are not scanned again, so a value that contains "${...}" is
            // inserted literally.
            i = end + 1;
        }
        return resolved.append(text.substring(i)).toString();
    }

    public String toString() {
        // Shows the configured wsdlUrl, with its tokens unreplaced.
        return "ProducerInfo[" + producerHandle + ", " + wsdlUrl + ']';
    }
}
