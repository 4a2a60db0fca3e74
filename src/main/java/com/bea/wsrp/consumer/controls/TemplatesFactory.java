package com.bea.wsrp.consumer.controls;

import com.bea.portlet.GenericURL;
import com.bea.portlet.UrlCompressionContext;
import com.bea.wsrp.consumer.registry.ProducerRegistry;
import com.bea.wsrp.model.markup.UrlTemplates;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Encapsulates some logic to setup the various WSRP URL templates.
 *
 */
public class TemplatesFactory
{
    /**
     * Create a set of WSRP URL templates suitable for use by a producer endpoint.
     *
     * @param httpRequest the request currently being processed
     * @param httpResponse the response currently being prepared
     * @param servletContext the servlet context of the web app where the portlet belongs
     * @param windowLabel the portlet instance being used
     */
    public static UrlTemplates createTemplates(HttpServletRequest httpRequest,
                                               HttpServletResponse httpResponse,
                                               ServletContext servletContext,
                                               String windowLabel)
    {
        // Disable URL compression when computing the templates so that
        // they apply to any URL without having to take compression into
        // account.
        UrlCompressionContext.push(httpRequest).setUrlCompressionDisabled(true);
        // The try begins only after the push, so the finally pops exactly the context pushed here,
        // even if building a template throws.
        try
        {
            // The registry is fetched for the given servlet context on every call. Nothing here is
            // cached between calls.
            ProducerRegistry registry = ProducerRegistry.getInstance(servletContext);
            UrlTemplates templates = new UrlTemplates();
            GenericURL template;
    
            // The http and https schemes are hardcoded here rather than
            // taken from the incoming request.
            template = registry.getUrlTemplate("default", httpRequest, httpResponse);
            // Every template, secure or not, carries the same _windowLabel parameter, set to
            // windowLabel.
            template.addParameter("_windowLabel", windowLabel);
            // Each plain template is forced to http and each secure one to https. Proxies or host
            // ports in the request do not change the scheme.
            template.setScheme("http");
            templates.setDefaultTemplate(template.toString(false));
    
            template = registry.getUrlTemplate("blockingAction", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("http");
            templates.setBlockingActionTemplate(template.toString(false));
    
            template = registry.getUrlTemplate("render", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("http");
            templates.setRenderTemplate(template.toString(false));
    
            template = registry.getUrlTemplate("resource", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("http");
            templates.setResourceTemplate(template.toString(false));
    
            // The secure templates differ from the plain ones only in the registry key and the
            // https scheme.
            template = registry.getUrlTemplate("secureDefault", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("https");
            templates.setSecureDefaultTemplate(template.toString(false));
   
            template = registry.getUrlTemplate("secureBlockingAction", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("https");
            templates.setSecureBlockingActionTemplate(template.toString(false));

            template = registry.getUrlTemplate("secureRender", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("https");
            templates.setSecureRenderTemplate(template.toString(false));
   
            template = registry.getUrlTemplate("secureResource", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("https");
            templates.setSecureResourceTemplate(template.toString(false));

            // The standalone pair follows the same rule: "standalone" gets http and
            // "secureStandalone" gets https.
            template = registry.getUrlTemplate("standalone", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("http");
            templates.setStandaloneTemplate(template.toString(false));

            template = registry.getUrlTemplate("secureStandalone", httpRequest, httpResponse);
            template.addParameter("_windowLabel", windowLabel);
            template.setScheme("https");
            templates.setSecureStandaloneTemplate(template.toString(false));
    
            // Ten templates are set in all, so a producer gets both a plain and a secure form for
            // each of the five kinds.
            return templates;
        }
        finally
        {
            // Always restore the proper URL compression mode
            UrlCompressionContext.pop(httpRequest);
        }
    }
}
