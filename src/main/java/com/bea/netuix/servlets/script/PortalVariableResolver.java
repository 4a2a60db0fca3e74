package com.bea.netuix.servlets.script;

import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.wlw.netui.script.el.CompatContextFactory;
import com.bea.wlw.netui.script.el.util.PageContextAttributeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

/**
 * Provides portal-related variable resolving customizations for JSP-based
 * scripting EL.
 */
public class PortalVariableResolver
{
    /**
     * Only the request is kept from the page context; skin lookups read from it on each call.
     */
    private HttpServletRequest _request = null;
    
    /**
     * Creates a PortalVariableResolver from the page context resolved through
     * the given variable resolver.
     */
    public static class PortalContextFactory extends CompatContextFactory
    {
        /**
         * Expects "pageContext" to resolve to a PageContextAttributeMap wrapping a PageContext.
         * Any other type fails with an uncaught ClassCastException.
         */
        public Object getInstance(VariableResolver vr)
        {
            try
            {
                Object o = vr.resolveVariable("pageContext");
                PageContextAttributeMap pageContextAttributeMap = (PageContextAttributeMap)o;
                PageContext pageContext = (PageContext)pageContextAttributeMap.unwrap();
                return new PortalVariableResolver(pageContext);
            }
            catch (javax.servlet.jsp.el.ELException el)
            {
                // An ELException is rethrown unchecked, with the original as its cause, so that
                // getInstance keeps no checked throws clause.
                String msg = NetUIxExceptionTextFormatterFactory.getFormatter().elExpression("pageContext");
                RuntimeException re = new RuntimeException(msg);
                re.initCause(el);
                throw re;
            }
        }
    }
    
    /**
     * pageContext must not be null. Its request is cast to HttpServletRequest, so a non-HTTP
     * request fails here.
     */
    public PortalVariableResolver(PageContext pageContext) 
    {
        _request = (HttpServletRequest)pageContext.getRequest();
        
    }
    
    /**
     * Provides access to the skin context. See ScriptableSkinContext.
     *
     * @return the ScriptableSkinContext for the current request.
     */
    public Object getSkin()
    {
        // Each call builds a new wrapper, and the skin path is only resolved when
        // getCurrentSkinPath is called.
        return new ScriptableSkinContext(_request);
    }

    /**
     * Exposes the current skin context through a relatively narrow, read-only
     * interface to the EL.
     */
    public static class ScriptableSkinContext
    {
        private HttpServletRequest _request = null;
        
        public ScriptableSkinContext(HttpServletRequest request)
        {
            _request = request;
        }

        /**
         * Obtains the base skin path of the current skin context.
         *
         * @return the current skin context's skin path prefix
         */
        public Object getCurrentSkinPath()
        {
            // Evaluated on every call, so it reflects the request's skin state at that moment
            // rather than when the wrapper was built.
            return LookAndFeel.getCurrentBaseSkinPath(_request);
        }
    }
}
