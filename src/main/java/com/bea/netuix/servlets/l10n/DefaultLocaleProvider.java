package com.bea.netuix.servlets.l10n;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

/**
 * The locale provider used when the web app configures none: the locales the client asks for
 * in its Accept-Language header, best first. Without that header the container gives its
 * default locale.
 */
public class DefaultLocaleProvider implements LocaleProvider {
    public DefaultLocaleProvider() {
    }

    public Enumeration getLocales(ServletRequest request, ServletContext context) {
        // The servlet API gives at least the server's default locale here, so the enumeration is
        // never empty.
        return request.getLocales();
    }
}
