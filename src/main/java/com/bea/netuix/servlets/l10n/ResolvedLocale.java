package com.bea.netuix.servlets.l10n;

import java.io.Serializable;
import java.util.Locale;

/**
 * Holds onto the information required to store both the original and the
 * resolved URI of any resource that has been translated during localization.
 * 
 */
public class ResolvedLocale implements Serializable {

	/**
	 * When no candidate locale matches, localizedUri is left null and the locale field holds the
	 * last candidate tried, not a match.
	 */
	private String originalUri;
	private String localizedUri;
	private Locale resolvedLocale;

	public ResolvedLocale() {

	}

	public ResolvedLocale(String uri, String resolvedUri, Locale locale) {
		originalUri = uri;
		localizedUri = resolvedUri;
		resolvedLocale = locale;
	}

	public String getOriginalUri() {
		return originalUri;
	}

	public void setOriginalUri(String uri) {
		originalUri = uri;
	}

	public String getLocalizedUri() {
		return localizedUri;
	}

	public void setLocalizedUri(String uri) {
		localizedUri = uri;
	}

	public Locale getLocale() {
		return resolvedLocale;
	}

	public void setLocale(Locale locale) {
		resolvedLocale = locale;
	}
}
