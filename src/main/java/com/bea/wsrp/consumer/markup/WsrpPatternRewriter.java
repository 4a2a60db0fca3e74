package com.bea.wsrp.consumer.markup;

import com.bea.p13n.management.ServerConfiguration;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.GenericURL;
import com.bea.portlet.GenericURL.URLTemplateFactory;
import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.util.Constants;
import com.bea.wsrp.util.HttpUtils;
import com.bea.wsrp.util.QueryString;

import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.beehive.netui.core.urltemplates.URLTemplate;

import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

/**
 * An implementation of the PatternRewriter for the WSRP consumer.
 */
public class WsrpPatternRewriter implements PatternRewriter {
    private static final Debug debug = Debug.getInstance(WsrpPatternRewriter.class);
	
    final ServletContext servletContext;
    final HttpServletRequest httpRequest;
    final HttpServletResponse httpResponse;
    final String windowLabel;
    final String namespacePrefix;
    final boolean encodeSession;
    
    /**
     * The kernel identity is fetched once when the class loads and is used only to read this
     * server's listen ports.
     */
    private static final AuthenticatedSubject kernelId = (AuthenticatedSubject) java.security.AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());
    
	public WsrpPatternRewriter(ServletContext servletContext, HttpServletRequest httpRequest, HttpServletResponse httpResponse, 
			String windowLabel, String namespacePrefix, boolean encodeSession) {
		this.servletContext = servletContext;
        this.httpRequest = httpRequest;
        this.httpResponse = httpResponse;
		this.windowLabel = windowLabel;
		this.namespacePrefix = namespacePrefix;
		this.encodeSession = encodeSession;
	}

	/**
	 * Rewrites the contents of a wsrp_rewrite? tag into a consumer URL, or a
	 * wsrp_rewrite_ tag into the namespace prefix.
	 */
	public String rewritePattern(String pattern, String contents)
		throws IllegalArgumentException
	{
		// Only the URL tag needs contents; the namespace tag ignores them, and any other pattern
		// is rejected.
		if (pattern.equals(WsrpRewritingReader.URL_REWRITE_START)) {
			if (contents == null) {
				throw new IllegalArgumentException(
					ConsumerExceptionTextFormatter
					.getInstance()
					.nullArgument("contents", "rewritePattern", WsrpPatternRewriter.class));
			}

			QueryString sourceQueryString = new QueryString(contents);
			String urlType = sourceQueryString.getParameterValue("wsrp-urlType", "UTF-8");
			String secureUrl = sourceQueryString.getParameterValue("wsrp-secureURL", "UTF-8");

			if (debug.ON) {
				debug.out("urlType: " + urlType + "     secureUrl: " + secureUrl);
			}

			// Only the exact string "true" selects a secure URL; a missing or different value
			// gives http.
			boolean isSecure = "true".equals(secureUrl);

			if (urlType == null || urlType.equals("namespace")) {
				// if no urlType is specified in the string passed, or it is "namespace",
				// then default to the current contents.
				return contents;
			} else {
				
				InternalURLTemplate urlTemplate = new InternalURLTemplate();
        		// Installs urlTemplate as the request's template factory, so getUrlTemplate builds
        		// its template into it. The finally restores the previous factory, or removes the
        		// attribute when there was none, even if the lookup throws.
        		URLTemplateFactory savedURLTemplateFactory = setURLTemplateFactory(httpRequest, urlTemplate);
        		GenericURL url;
        		try {
        		    url = 
        		        ProducerRegistry
    		            .getInstance(servletContext)
        				.getUrlTemplate(urlType, isSecure, httpRequest, httpResponse);
        		} finally {
        		    setURLTemplateFactory(httpRequest, savedURLTemplateFactory);
        		}
                
				// Add the _windowLabel in
				if (this.windowLabel != null) {
					url.addParameter( "_windowLabel", this.windowLabel);
				}
				
				// add the additional parameters from the contents of the wsrp_rewrite? tag
                Iterator iterator = sourceQueryString.iterator();
                while (iterator.hasNext()) {
                    QueryString.Parameter p = (QueryString.Parameter) iterator.next();
                    String name = p.getName();
                    // The decoded name picks the branch; ordinary parameters are added with their
                    // raw name and raw value.
                    String nameDecoded = p.getName("UTF-8");
                    String value = p.getValue();
                    
                    // urlType was decoded when read, so it is encoded again before it goes into
                    // the template.
                    if ("wsrp-urlType".equals(nameDecoded)) {
                        value = HttpUtils.encodeString(urlType,"UTF-8");
                        urlTemplate.substitute('{'+nameDecoded+'}', value);
                    } else if (isWsrpUrlToken(nameDecoded)) {
                        // if the attribute being added is a WSRP token replace the corresponding
                        // part in the URL template instead
                        urlTemplate.substitute('{'+nameDecoded+'}', value);
                    } else if ("wlp-passthru".equals(nameDecoded)) {
                        // "wlp-passthru" is treated as a special parameter name
                        // which holds a URL encoded set of other parameters
                        QueryString passthruQueryString = new QueryString(p.getValue("UTF-8"));
                        // Each parameter inside the decoded passthru value is added to the URL on
                        // its own.
                        for (QueryString.Parameter pthru : passthruQueryString) {
                            url.addParameter(pthru.getName(), pthru.getValue(), false);
                        }
                    } else {
                        // treat the attribute as a name/value pair
                        url.addParameter(name, value, false);
                    }
				}
				
				// Port and scheme come from this server's configured listeners, not from the
				// incoming request: the SSL port with https, the plain port with http.
				url.setEncodeSession(encodeSession);
				if (isSecure) {
					url.setSecurePort(ServerConfiguration.getServer(kernelId).getSSL().getListenPort());
			        url.setScheme("https");
                } else {
			        url.setPort(ServerConfiguration.getServer(kernelId).getListenPort());
			        url.setScheme("http");
	        	}
            
				String urlChunk = url.toString();

				return urlChunk;
			}
		} else if (pattern.equals(WsrpRewritingReader.NAMESPACE_REWRITE)) {
			return this.namespacePrefix;
		} else {
			// unknown directive found
			throw new IllegalArgumentException(ConsumerExceptionTextFormatter
					.getInstance()
					.consumerUrlRewriterUnknownPattern(pattern));
		}		
	}
	
	/**
	 * Returns true if the attribute name corresponds to one of the special WSRP templates (used to
	 * override the query parameters of the generated URL), and false otherwise.
	 */
	private boolean isWsrpUrlToken(String name) {
	    // Membership in Constants.UrlTokens.values decides whether a parameter fills a {name}
	    // placeholder instead of being appended.
	    return Constants.UrlTokens.values.contains(name);	
	}
	
    private static URLTemplateFactory setURLTemplateFactory(
            final HttpServletRequest request,
            final URLTemplateFactory urlTemplateFactory) {
        // Returns the factory set before, possibly null, so the caller can restore it.
        URLTemplateFactory savedURLTemplateFactory = (URLTemplateFactory)request.getAttribute("com.bea.portlet.GenericURL#urlTemplateFactory");
        if (urlTemplateFactory == null) {
            request.removeAttribute("com.bea.portlet.GenericURL#urlTemplateFactory");
		} else {
		    request.setAttribute("com.bea.portlet.GenericURL#urlTemplateFactory", urlTemplateFactory);
		}
		return savedURLTemplateFactory;
	}

	/**
	 * Acts as its own factory: createURLTemplate loads the template text into this same object and
	 * returns it. Substitutions made after getUrlTemplate therefore land on the template the
	 * caller holds. "<null>" is only a placeholder until then.
	 */
	private static final class InternalURLTemplate extends URLTemplate
        implements URLTemplateFactory {
		private static final long serialVersionUID = -7199671214143824839L;
		
		InternalURLTemplate() {
			super("<null>");
		}
		
		public URLTemplate createURLTemplate(final String template) {
			setTemplate(template);
			return this;
		}
	}
}
