package com.bea.netuix.servlets.controls.application.laf.genes;

import com.bea.netuix.laf.genes.MutationContext;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.servlets.controls.application.LookAndFeel;
import com.bea.netuix.servlets.controls.application.laf.ContentTypeTools;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The context created for use with mutators real-time mutating gene values.
 */
public class MutationContextImpl implements MutationContext {
    /**
     * Key value for referencing this object in the live local
     * if/when it is cached there to avoid repeated re-creation.
     */
    public static final String KEY_MUTATION_CONTEXT = "mutation-context";
    
    /**
     * The request captured here is the one later returned by getServletRequest, even when
     * getInstance hands this instance to later callers in the same cache scope.
     */
    private HttpServletRequest request;
    private ServletContext context;
    
    /**
     * Constructor.  
     * @param request the servlet request creating the mutation context
     * @param context the servlet context to use for mutation operations
     */
    public MutationContextImpl(HttpServletRequest request, ServletContext context) {
        assert request != null;
        assert context != null;
        
        this.request = request;
        this.context = context;
    }
    
    /**
     * Returns the servlet request that generated this context.
     */
    public HttpServletRequest getServletRequest() {
        return this.request;
    }
    
    /**
     * Returns the servlet context for the application rendering environment.
     */
    public ServletContext getServletContext() {
        return this.context;
    }
    
    /**
     * Returns the base content-type specified for this context.
     * @see ContentType#getBaseContentType()
     */
    public String getBaseContentType() {
        // The content type is read from the request on every call; it is not cached in this
        // object.
        return ContentTypeTools.getContentType(this.request).getBaseContentType();
    }
    
    /**
     * Returns the character set specified for this context.
     * @see com.bea.netuix.servlets.controls.application.laf.ContentType
     * @see ContentType#getCharset()
     */
    public String getCharset() {
        return ContentTypeTools.getContentType(this.request).getCharset();
    }

    /**
     * Creates or obtains a live local cached instance of this context.
     */
    public static MutationContextImpl getInstance(HttpServletRequest request) {
        // Precondition: the request must have a look and feel, because it is used without a null
        // check.
        LookAndFeel laf = LookAndFeel.getLookAndFeel(request);
        UIContext uiContext = laf.getContext();
        // At most one context is kept per scoped cache under KEY_MUTATION_CONTEXT. Later calls
        // reuse it, along with the request it was first created for.
        Map<String, Object> cache = uiContext.getScopedCache(MutationContextImpl.class);
        MutationContextImpl mci = (MutationContextImpl) cache.get(KEY_MUTATION_CONTEXT);
        if (mci == null) {
            mci = new MutationContextImpl(request, uiContext.getServletContext());
            cache.put(KEY_MUTATION_CONTEXT,  mci);
        }
        return mci;
    }
    
}
