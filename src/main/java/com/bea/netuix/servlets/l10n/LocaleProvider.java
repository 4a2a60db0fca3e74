package com.bea.netuix.servlets.l10n;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

/**
 * This interface represents an object that provides a series of candidate
 * locales to use when rendering NetUIx content for a servlet request.
 */
public interface LocaleProvider {
	/**
	 * Returns the locales which will be used to render a servlet request;
	 * higher-priority locales should come earlier. The locales returned
	 * represent 'best guesses' and can be treated like a series of
	 * Accept-Language headers sent by a client browser.
	 * 
	 * @param request
	 *            the servlet request to find locales for
	 * @param context
	 *            the servlet context
	 * @return the candidate locales
	 */
	Enumeration getLocales(ServletRequest request, ServletContext context);
}
