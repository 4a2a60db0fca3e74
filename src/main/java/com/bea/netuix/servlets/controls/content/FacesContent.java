package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.events.internal.faces.FacesEventData;
import com.bea.netuix.events.internal.faces.FacesEventsData;
import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.container.jsp.BufferedJspContext;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.AbstractWindowChild;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.controls.window.WindowMode;
import com.bea.netuix.util.FrameworkContext;
import com.bea.netuix.util.FrameworkUrlConstants;
import com.bea.p13n.util.debug.Debug;
import com.bea.portlet.WindowURL;
import com.bea.portlet.adapter.PageFlowActionHandler;
import com.bea.portlet.adapter.PageFlowActionHandlerContext;
import com.bea.portlet.adapter.faces.FacesAdapterFactory;
import com.bea.portlet.adapter.faces.FacesContentStub;
import com.bea.portlet.adapter.faces.FacesRequest;
import com.bea.portlet.adapter.faces.FacesResponse;
import com.bea.portlet.adapter.faces.context.FacesContextImpl;
import com.bea.portlet.adapter.scopedcontent.ActionException;
import com.bea.portlet.adapter.scopedcontent.ActionLookupFailedException;
import com.bea.portlet.adapter.scopedcontent.AdapterFactory;
import com.bea.portlet.adapter.scopedcontent.NoResolverException;
import com.bea.portlet.adapter.scopedcontent.PersistedRequestAttributes;
import com.bea.portlet.adapter.scopedcontent.ScopedContentStub;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.Application;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.beehive.netui.core.urls.MutableURI;
import org.apache.beehive.netui.core.urls.URIContext;
import org.apache.beehive.netui.core.urls.URLRewriter;
import org.apache.beehive.netui.core.urls.URLType;
import org.apache.beehive.netui.pageflow.PageFlowUtils;
import org.apache.beehive.netui.pageflow.internal.InternalUtils;
import org.apache.beehive.netui.pageflow.scoping.ScopedRequest;
import org.apache.beehive.netui.pageflow.scoping.ScopedResponse;

/**
 * Faces (JSF) content control hosted inside a portal window.
 */
public class FacesContent extends AbstractWindowChild
{
    private static final long serialVersionUID = 1L;
    private static final Debug debug = Debug.getInstance(FacesContent.class);

    /**
     * One shared instance serves both the Faces stub and the scoped content stub; the class keeps
     * no per-request state.
     */
    private static final URLRewriter URL_REWRITER = new FacesURLRewriter();
    // parameter used to store current view id
    private static final String VIEW_ID_PARAMETER = "_nffvid";

    /**
     * Configured start page; init resets the current page to it.
     */
    private String contentUri;
    /**
     * Page currently shown; changed by actions and by the page flow forward.
     */
    private String currentContentURI;
    protected static final INetUIxExceptionTextFormatter formatter =
        NetUIxExceptionTextFormatterFactory.getFormatter();

    /**
     * Handed to the page flow handler through getPersistedRequestAttributesStrategy.
     */
    private PersistedRequestAttributes.Strategy requestAttrPersistence = new PersistedRequestAttributes.Strategy();

    /**
     * Error from the action or render phase, reported in beginRender.
     */
    private Throwable exception;

    /* (non-Javadoc)
     * @see com.bea.netuix.nf.UIControl#init()
     */
    public void init()
    {
        // reset to the configured start page
        setCurrentContentUri(contentUri);
    }

    public String getRequestAttrPersistence()
    {
        return requestAttrPersistence.getStrategyName();
    }

    public void setRequestAttrPersistence(String strategy)
    {
        requestAttrPersistence = new PersistedRequestAttributes.Strategy(strategy);
    }

    public String getContentUri()
    {
        return contentUri;
    }

    public void setContentUri(String contentUri)
    {
        this.contentUri = contentUri;
    }

    public String getCurrentContentUri()
    {
        return currentContentURI;
    }

    public void setCurrentContentUri( String _currentContentURI ) {
        currentContentURI = _currentContentURI;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bea.netuix.nf.Control#handlePostbackData(java.lang.String)
     */
    public boolean handlePostbackData(final String value)
    {
        boolean raiseEvents = false;
        // only process this request if it targets our window
        final HttpServletRequest request = this.getContext().getServletRequest();
        boolean requestForUs = false;
        final Window window = (Window) getWindow();
        if( window != null ) {
            // Every window on the page sees the same postback; only the one whose label matches
            // "_windowLabel" processes it.
            String label = request.getParameter("_windowLabel");
            if( label != null && label.equals(getWindow().getLabel()) ){
                requestForUs = true;
            }
        }
        if( requestForUs ) {
            debug.out( "Request is for us: " );
            debug.out( "Window label: ", window.getLabel() );
            String url = request.getParameter( VIEW_ID_PARAMETER );
            // The view id arrives with the context path added by rewriteActionURL, e.g.
            // "/app/faces/next.faces". It must become "/faces/next.faces" before the path check
            // and before it is stored as the content URI.
            url = stripContextPath( url, request );
            // A rejected view id becomes null. raiseFacesAction then leaves the current content
            // URI and the window untouched, and no events are raised.
            if( url != null && !isWebContentPath( url ) ) {
                debug.out( "Ignoring view id outside of the web content: ", url );
                url = null;
            }
            raiseEvents = raiseFacesAction( url, raiseEvents );
        }
        return raiseEvents;
    }

    /**
     * Runs the Faces action phase for uri and returns true when events should be raised. A null
     * uri changes nothing and returns raiseEvents as passed.
     */
    public boolean raiseFacesAction( String uri, boolean raiseEvents ) {
        boolean _raiseEvents = raiseEvents;
        if( uri != null ) {
            // got a uri, set it on the model
            setCurrentContentUri( uri );
            _raiseEvents = true;
            if( getWindow() != null ) {
                // The window's cached markup belongs to the previous view and must not be reused.
                getWindow().invalidateCache();
            }
            FacesContentStub facesContentStub =
                FacesAdapterFactory.getFacesContentStub( URL_REWRITER );
            FacesRequest facesRequest =
                facesContentStub.getFacesRequest( getContext().getServletRequest(),
                                                  getCurrentContentUri(),
                                                  getWindow().getLabel(),
                                                  isClientRequest() );
            FacesResponse facesResponse =
                facesContentStub.getFacesResponse( getContext().getServletContext(),
                                                   facesRequest,
                                                   getContext().getServletResponse() );
            facesContentStub
                    .registerFacesEventMappings( getDefinedFacesEvents() );
            try{
                // check for an action event
                facesContentStub.processAction( getContext().getServletContext(),
                                                facesRequest,
                                                facesResponse,
                                                new NavigationHandlerRequestDispatcherImpl() );
                // Errors are stored rather than thrown so beginRender can report them. This
                // assignment also clears an error left by an earlier action.
                exception = facesResponse.getExceptionCause();

                if( facesResponse.getRedirectURL() != null ) {
                    // On redirect the rest of the portal lifecycle is aborted and no change events
                    // are raised; only the redirect goes to the client.
                    getContext().setAbortLifecycle( true );
                    _raiseEvents = false;
                    getContext().getServletResponse()
                        .sendRedirect( facesResponse.getRedirectURL() );
                }
                else {
                    // A ".do" navigation may have replaced the content URI in the forward handler,
                    // so adopt the page the request ended on.
                    setCurrentContentUri( facesRequest.getContentURI() );
                }
            }
            catch( Throwable cause ) {
                // Any failure, runtime errors included, is kept for beginRender instead of
                // breaking the postback phase.
                exception = cause;
            }
        }

        return _raiseEvents;
    }

    /**
     * Uses only the first FacesEventsData child and returns null when there is none. Each action
     * maps to its event name; if two entries share an action, the later one wins.
     */
    private Map getDefinedFacesEvents()
    {
        Iterator controlDataIt = getControlDataChildrenIterator();

        FacesEventsData definedEvents = null;
        while( controlDataIt.hasNext() )
        {
            final UIControlData eventsData = (UIControlData) controlDataIt
                    .next();

            if( eventsData instanceof FacesEventsData )
            {
                definedEvents = (FacesEventsData) eventsData;
                break;
            }
        }

        Map definedEventsMap = null;
        if( definedEvents != null )
        {
            definedEventsMap = new HashMap();
            Iterator definedEventIt = definedEvents.getChildrenIterator();
            while( definedEventIt.hasNext() )
            {
                final FacesEventData eventData = (FacesEventData) definedEventIt
                        .next();
                definedEventsMap.put( eventData.getAction(), eventData
                        .getEventName() );
            }
        }

        return definedEventsMap;
    }

    /**
     * Accepts a view id only if no path segment is "..", "WEB-INF" or "META-INF", the last two in
     * any case. The query and fragment are cut off first. The rest is URL-decoded once,
     * backslashes count as slashes and ";" path parameters are dropped. So "/a/%2e%2e/x",
     * "/a\..\x" and "/WEB-INF;x=1/web.xml" are all refused, and so is input that is not valid
     * percent-encoding.
     */
    private static boolean isWebContentPath( String uri )
    {
        String path = uri;
        final int query = path.indexOf( '?' );
        if( query >= 0 ) {
            path = path.substring( 0, query );
        }
        final int fragment = path.indexOf( '#' );
        if( fragment >= 0 ) {
            path = path.substring( 0, fragment );
        }
        try {
            path = URLDecoder.decode( path, "UTF-8" );
        }
        catch( UnsupportedEncodingException e ) {
            return false;
        }
        catch( IllegalArgumentException e ) {
            return false;
        }
        for( String segment : path.replace( '\\', '/' ).split( "/" ) ) {
            final int param = segment.indexOf( ';' );
            if( param >= 0 ) {
                segment = segment.substring( 0, param );
            }
            if( segment.equals( ".." )
                    || segment.equalsIgnoreCase( "WEB-INF" )
                    || segment.equalsIgnoreCase( "META-INF" ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes a leading context path; null and URLs without it are returned unchanged.
     */
    private String stripContextPath( String url, HttpServletRequest request )
    {
        if( url != null )
        {
            String contextPath = request.getContextPath();
            if( contextPath != null && url.startsWith( contextPath ) )
            {
                url = url.substring( contextPath.length() );
                assert ( url.equals( "" ) || url.startsWith( "/" ) ) : url;
            }
        }
        return url;
    }

    /**
     * Get a unique id from the content's window, suitable as a key word for
     * AdapterFactory calls.
     * 
     * @return Content unique id.
     */
    protected String getPortletId()
    {
        final Window window = (Window) getWindow();
        String portletId;
        if( window != null )
        {
            // If the window is in a secondary WindowMode, we
            // need to alter the scope key - otherwise, we'll
            // pick up the scoped content from the previous WindowMode.
            final WindowMode wMode = window.getWindowMode();
            // Outside VIEW mode the mode name is appended, e.g. label "w1" in edit mode gives
            // "w1_edit", so each mode keeps its own scoped content.
            if( wMode.getName().equals( WindowCapabilities.VIEW.getName() ) )
            {
                portletId = getWindow().getLabel();
            }
            else
            {
                // If we're not in the standard WindowMode, append the
                // WindowMode name
                portletId = window.getLabel() + "_" + wMode.getName();
            }
        }
        else
        {
            // Without a window, the control's own unique id is the key.
            portletId = getUniqueId();
        }
        return portletId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bea.netuix.nf.UIControl#raiseChangeEvents()
     */
    public void raiseChangeEvents()
    {
        if( getWindow() != null )
        {
            getWindow().fireEvents();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bea.netuix.nf.UIControl#beginRender(java.io.Writer)
     */
    public boolean beginRender(final Writer writer) throws IOException,
            UIControlException
    {
        // Built from the current content URI, so a page chosen in the action phase is the one
        // rendered.
        final FacesContentStub facesContentStub = FacesAdapterFactory
                .getFacesContentStub( URL_REWRITER );
        final FacesRequest facesRequest = facesContentStub.getFacesRequest(
                getContext().getServletRequest(), getCurrentContentUri(),
                getWindow().getLabel(), isClientRequest() );
        FacesResponse facesResponse = facesContentStub.getFacesResponse(
                getContext().getServletContext(), facesRequest, getContext()
                        .getServletResponse() );

        // expose the current request under the GenericURL request attribute
        // while rendering, and restore the previous value afterwards
        final HttpServletRequest servletRequest = getContext()
                .getServletRequest();
        final Object previousRequest = servletRequest
                .getAttribute( "com.bea.portlet.GenericURL.request" );

        try{
            // An error from the action phase is reported instead of rendering. The finally block
            // still runs on this return.
            if( exception != null ) {
                // we got an exception before the render so throw it now
                final Throwable pending = exception;
                exception = null;
                raiseThrowable( getSourceUri(), pending.getMessage(),
                                pending );
                return false;
            }
            else {
                servletRequest.setAttribute( "com.bea.portlet.GenericURL.request",
                                            servletRequest );
                facesContentStub.render( getContext().getServletContext(),
                                        facesRequest, facesResponse );
            }
        }
        catch( Throwable cause ) {
            exception = cause;
        }
        finally{
            // Restore the earlier value, or remove the attribute if there was none, so a window
            // rendered later in the same request does not see this one.
            if( previousRequest != null) {
                servletRequest.setAttribute( "com.bea.portlet.GenericURL.request",
                        previousRequest );
            } else {
                servletRequest.removeAttribute( "com.bea.portlet.GenericURL.request" );
            }
        }
        // Also covers failures thrown by render itself.
        if( exception != null ) {
            final Throwable pending = exception;
            exception = null;
            raiseThrowable( getSourceUri(), pending.getMessage(), pending );
            return false;
        }
        return true;
    }

    public void destroy()
    {
    }

    protected String getSourceUri()
    {
        return getContentUri();
    }

    /**
     * Tells us whether a client has requested that the content of this Faces
     * Content control be returned to the caller instead of being rendered in
     * the containing window.
     *
     * @return True if content should be returned to the caller, false otherwise.
     */
    private boolean isClientRequest()
    {
        boolean isClientRequest = false;
        // Only a Portlet window can ask for the content to be returned to the caller.
        if( getWindow() != null && getWindow() instanceof Portlet )
        {
            isClientRequest = ( ( Portlet ) getWindow() )
                    .isReturnContentToCaller();
        }
        return isClientRequest;
    }

    /**
     * The UrlRewriter for this control
     */
    private static class FacesURLRewriter extends URLRewriter {
        public String getNamePrefix( ServletContext servletContext,
                                     ServletRequest request,
                                     String name )
        {
            // Don't double-prefix
            String namePrefix = "";
            // Reserved framework parameters are read without a scope, so they keep an empty
            // prefix. Other names get the scope key of the Faces request; any other request type
            // gets no prefix.
            if( !FrameworkUrlConstants.getAllReservedParameters().contains(
                    name )
                    && request instanceof FacesRequest )
            {
                final FacesRequest facesRequest = ( FacesRequest ) request;
                namePrefix = facesRequest.getScopeKey();
            }
            return namePrefix;
        }

        public void rewriteURL( ServletContext servletContext,
                                ServletRequest request,
                                ServletResponse response,
                                MutableURI url,
                                URLType type,
                                boolean secure )
        {
            // Only Faces request/response pairs are rewritten; any other pair is left alone
            // entirely.
            if( request instanceof FacesRequest
                    && response instanceof FacesResponse )
            {
                try
                {
                    // only deal with action or resource URLs
                    if( type.equals( URLType.ACTION ) )
                    {
                        rewriteActionURL( servletContext, ( FacesRequest ) request,
                                          ( FacesResponse ) response, url,
                                          secure );
                    }
                    else if( type.equals( URLType.RESOURCE ) )
                    {
                        rewriteResourceURL( servletContext, ( FacesRequest ) request,
                                            ( FacesResponse ) response, url,
                                            secure );
                    }
                }
                catch( URISyntaxException ignored )
                {
                    // A malformed URL is left as it is, but the other rewriters below still run.
                    debug.out( "ignored", ignored );
                }

                // run the other URL rewriters
                UpdateURLContextImpl updateURLContext = new UpdateURLContextImpl( url );
                FrameworkContext.updateURL( request, updateURLContext );
                // Committed only after the other rewriters have run, so their changes reach the
                // url.
                updateURLContext.commit();
            }
        }

        /**
         * Rewrites the passed in URL into a window URL that carries the
         * original URL as the view id parameter.
         *
         * @param servletContext The ServletContext
         * @param facesRequest The faces servlet request object
         * @param facesResponse The faces servlet response object
         * @param url The URL object
         * @param secure True if the returned url should use the https protocol
         * @throws URISyntaxException If the url is malformed in some way
         */
        protected void rewriteActionURL( ServletContext servletContext,
                                         FacesRequest facesRequest,
                                         FacesResponse facesResponse,
                                         MutableURI url,
                                         boolean secure ) throws URISyntaxException
        {
            // absolute URLs are left as they are
            if( !url.isAbsolute() )
            {
                // Example: with request URI "/app/faces/a/page.faces", the relative action
                // "next.faces" becomes "/app/faces/a/next.faces". The whole URL, query included,
                // is sent back as the "_nffvid" parameter of a window URL scoped to this window,
                // and handlePostbackData later strips the context path.
                final HttpServletRequest httpRequest = ( HttpServletRequest ) facesRequest.getRequest();
                url.setPath(extendPath( url.getPath(), facesRequest ));
                final WindowURL windowURL = WindowURL.createWindowURL(
                                                            httpRequest,
                                                            facesResponse,
                                                            facesRequest.getScopeKey());
                windowURL.addParameter( VIEW_ID_PARAMETER, url
                        .getURIString( MutableURI.getDefaultContext() ) );
                // encodeURL lets the response add session tracking to the window URL.
                url.setURI( facesResponse.encodeURL( windowURL.toString() ), true );
            }

        }

        /**
         * Rewrite URL's for css, js, etc links.
         *
         * @param servletContext
         *            The ServletContext
         * @param facesRequest
         *            The faces servlet request object
         * @param facesResponse
         *            The faces servlet response object
         * @param url
         *            The URL object
         * @param secure
         *            True if the returned url should use the https protocol
         * @throws URISyntaxException If the url is malformed in some way
         */
        protected void rewriteResourceURL( ServletContext servletContext,
                                           FacesRequest facesRequest,
                                           FacesResponse facesResponse,
                                           MutableURI url,
                                           boolean secure ) throws URISyntaxException
        {

            final String path = url.getPath();

            // A relative ".faces" link is a view, not a file, so it becomes a window action URL
            // and navigation stays inside this window.
            if( !url.isAbsolute() && path != null && path.endsWith(".faces"))
            {
                rewriteActionURL( servletContext, facesRequest, facesResponse,
                                  url, secure );
            }
            else if( !url.isAbsolute() )
            {
                // just get the standard behavior
                final URIContext uriContext =
                    MutableURI.getDefaultContext();
                // Writes "&" rather than "&amp;" between query parameters before encoding.
                uriContext.setUseAmpEntity( false );
                url.setURI( facesResponse.encodeURL( url
                                                             .getURIString( uriContext ) ),
                            true );
            }

        }

        /**
         * Add the path to the file name in the resource URL. The 'path' is
         * calculated by getting the request URI and then removing the
         * 'filename' so everything between /context and the 'file name' is kept
         *
         * @param path
         *            The file name and part of the path relative to the file
         *            name
         *            
         * @param httpRequest
         * @return Full path to file, the path is appended to the file name.
         */
        private String extendPath( String path, HttpServletRequest httpRequest )
        {
            // Paths beginning with "/" and null pass through unchanged; only relative paths get
            // the directory of the request URI in front.
            String returnPath = path;
            // this only needs to occur with local paths, absolute URL's can
            // pass through
            if( returnPath != null && !returnPath.startsWith( "/" ) )
            {
                // get the request URI that was included in the request
                String requestURI = (String)httpRequest.getAttribute("javax.servlet.include.request_uri");
                // When the page is rendered through an include, the include attribute holds the
                // page's own URI; otherwise the request's own URI is used.
                if (requestURI == null) {
                    requestURI = httpRequest.getRequestURI();
                }
                // get the String for everything up to and including the last
                // /
                String prefix = null;
                final int indexOfSlash = requestURI.lastIndexOf( '/' );
                if( indexOfSlash >= 0 )
                {
                    prefix = requestURI.substring( 0, indexOfSlash + 1 );
                }

                // A URI with no "/" leaves the path as given.
                if( prefix != null )
                {
                    returnPath = prefix + path;
                }
            }
            return returnPath;
        }
    }

    /**
     * The handler for navigation specific forward requests needing to hook into
     * the ScopedPageFlow system.
     */
    private final class NavigationHandlerRequestDispatcherImpl implements
            FacesContentStub.ExecuteRequestDispatcher,
            PageFlowActionHandlerContext
    {
        /**
         * Set per forward. contentUri and currentContentUri point at the page flow, and
         * inProgressUri is set by the page flow handler.
         */
        private PageFlowActionHandler pageFlowActionHandler;
        private String contentUri;
        private String currentContentUri;
        private String inProgressUri;

        // contains the redirection url
        private String redirectURL;

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.faces.FacesContentStub.ExecuteRequestDispatcher#forward(javax.faces.context.FacesContext,
         *      javax.servlet.RequestDispatcher, java.lang.String,
         *      javax.servlet.ServletRequest, javax.servlet.ServletResponse)
         */
        public void forward( FacesContext facesContext,
                             RequestDispatcher requestDispatcher, String uri,
                             ServletRequest request, ServletResponse response )
            throws ServletException, IOException
        {
            // need to catch all .do URI's here
            if( uri != null && uri.endsWith( ".do" ) )
            {
                // always set the response complete to false so the rendering
                // phase can actually render the new content.
                if( ( Object ) facesContext instanceof FacesContextImpl )
                {
                    ( ( FacesContextImpl ) ( Object ) facesContext ).setResponseComplete(false);
                }
                // call into the ScopeAdapter to process
                debug.out( "URI: ", uri );
                debug.out( "Current content uri: ",
                        FacesContent.this.getCurrentContentUri() );
                // Only ".do" URIs reach here. They run as page flow actions through the scoped
                // page flow handler instead of a servlet forward. The casts assume the stub passes
                // its own Faces request and response.
                final FacesRequest facesRequest = (FacesRequest) request;
                final FacesResponse facesResponse = (FacesResponse) response;
                // handleRedirect sets this during raiseScopedAction. It is cleared first so a
                // redirect from an earlier forward is not reused.
                redirectURL = null;

                // split the action name out of the uri
                String actionURI = uri;
                // default navigation mapping
                if (actionURI.length() == 0) 
                {
                    actionURI = "begin.do";
                }
                // Drops the trailing ".do", e.g. "next.do" gives the action "next".
                final String actionName = actionURI.substring( 0, actionURI
                        .length() - 3 );

                //
                // now join the uri with the current content uri.
                // construct the currentcontenturi's part of the uri that leads
                // up to the last
                // '/'
                if( actionURI.charAt( 0 ) != '/' )
                {
                    // check to see if the current uri is null, if so,
                    // default to an empty prefix
                    String servletPath = FacesContent.this.getCurrentContentUri();
                    if( servletPath == null )
                    {
                        servletPath = "";
                    }
                    else
                    {
                        // Keeps the current page's directory, e.g. "/flows/a/page.faces" with
                        // "next.do" gives "/flows/a/next.do". Without a current page the relative
                        // URI is used as it is.
                        servletPath = servletPath.substring( 0, servletPath
                                .lastIndexOf( '/' ) + 1 );
                    }
                    actionURI = servletPath + actionURI;
                }

                // get the controller name and slap on the .jpf
                final String modulePath = PageFlowUtils.getModulePathForRelativeURI( actionURI );
                // Example: if the controller class for the module is "flows.a.Controller",
                // pageFlowURI is "flows/a/Controller.jpf" and npageFlowURI is "flows/a/" followed
                // by the original uri.
                final String pageFlowClassName = InternalUtils
                        .getFlowControllerClassName( modulePath, request,
                                FacesContent.this.getContext().getServletContext() );
                final String pageFlowURI = pageFlowClassName.replace( '.', '/' )
                        + ".jpf";
                final String npageFlowURI = pageFlowURI.substring( 0,
                                                                   pageFlowURI
                                                                           .lastIndexOf( '/' ) + 1 )
                                               + uri;
                
                // call into the PageFlowActionHandler to process the action
                facesRequest.setUpForForward( "/" + npageFlowURI );

                // set the content uri here as well so the jpf lookup is
                // performed against the page flow
                // @see FacesContent.raiseFacesAction
                contentUri = "/" + pageFlowURI;
                // The page flow handler reads these through getContentUri and
                // getCurrentContentUri, so the action is looked up against the page flow, not the
                // Faces page.
                currentContentUri = "/" + pageFlowURI;

                UIControlException exception = null;
                // This object is the handler's context; it receives redirects, header transfers
                // and the in-progress URI during the call.
                this.pageFlowActionHandler = new PageFlowActionHandler( this );
                try
                {
                    pageFlowActionHandler.raiseScopedAction( actionName, null,
                            FacesContent.this.getContext().getDesktopUniqueId(), true, true,
                            null, this.getServletContext(),
                            false );
                }
                catch( IOException ioe )
                {
                    // Each failure becomes a UIControlException on the response. raiseFacesAction
                    // reads it back through getExceptionCause and beginRender reports it.
                    exception = new UIControlException( ioe.getMessage() );
                }
                catch( NoResolverException nre )
                {
                    /*
                     * This would happen if we embedded a link to an unplaced
                     * JPF, and/or a Faces page inside JPF that didn't exist.
                     */
                    exception = new UIControlException( formatter
                            .noJpfForUri( this.getPortletId(), nre.getUri() ) );
                }
                catch( ActionLookupFailedException alfe )
                {
                    // log the failed lookup and report it as a UIControlException
                    NetUIxLoggerFactory.getLogger().logTaskException(
                            "handlePostbackData",
                            this.getClass().getName(), alfe );
                    exception = new UIControlException(
                            formatter.couldNotDoJpfLookup(
                                    this.getPortletId(), alfe.getAction(),
                                    alfe.getUri() ), alfe );
                }
                catch( ActionException ae ) {
                    String msg = NetUIxExceptionTextFormatterFactory
                        .getFormatter()
                        .facesNetuiResponseSendError(ae.getErrorCode(),
                            ae.getErrorMessage());
                    exception =  new UIControlException(msg);
                }
                
                if( exception != null ) {
                    facesResponse.setExceptionCause( exception );
                }
                
                // A redirect requested by the page flow wins over rendering; raiseFacesAction
                // sends it to the client.
                if( redirectURL != null ) {
                    facesResponse.setRedirectURL( redirectURL );
                }
                else {
                    debug.out( "Content URI: ", contentUri );
                    debug.out( "Current Content URI: ", currentContentUri );
                    debug.out( "In-progress URI: ", inProgressUri );
                    // The in-progress URI set through setInProgressUri becomes the new content URI
                    // and the new view id, so the render phase shows the page the action chose.
                    facesRequest.setContentURI( inProgressUri );

                    // update the faces context with the new page
                    // create a new viewID and pass it off
                    final Application application = facesContext.getApplication();
                    final ViewHandler viewHandler = application.getViewHandler();
                    final UIViewRoot newRoot = viewHandler.createView(facesContext,
                        inProgressUri);
                    facesContext.setViewRoot(newRoot);
                }
            }
            else
            {
                // Any other URI uses the plain servlet forward.
                requestDispatcher.forward( request, response );
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.faces.FacesContentStub.ExecuteRequestDispatcher#include(javax.faces.context.FacesContext,
         *      javax.servlet.RequestDispatcher, java.lang.String,
         *      javax.servlet.ServletRequest, javax.servlet.ServletResponse)
         */
        public void include( FacesContext facesContext,
                             RequestDispatcher requestDispatcher, String uri,
                             ServletRequest request, ServletResponse response )
                throws ServletException, IOException
        {
            // can't really join URIs in this case
            requestDispatcher.include( request, response );
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getServletContext()
         */
        public ServletContext getServletContext()
        {
            return FacesContent.this.getContext().getServletContext();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getHttpRequest()
         */
        public HttpServletRequest getHttpRequest()
        {
            return FacesContent.this.getContext().getServletRequest();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getHttpResponse()
         */
        public HttpServletResponse getHttpResponse()
        {
            return FacesContent.this.getContext().getServletResponse();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getPortletId()
         */
        public String getPortletId()
        {
            return FacesContent.this.getPortletId();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getScopeKey()
         */
        public String getScopeKey()
        {
            return getPortletId();
        }

        /* (non-Javadoc)
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getScopeKey(java.lang.String)
         */
        public String getScopeKey( String label )
        {
            // The label is used as the scope key unchanged.
            return label;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getListenTo()
         */
        public ArrayList getListenTo()
        {
            // A new empty list on each call, so this content listens to no other windows.
            return new ArrayList();
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getAction()
         */
        public String getAction()
        {
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#getRefreshAction()
         */
        public String getRefreshAction()
        {
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#getPersistedRequestAttributesStrategy()
         */
        public PersistedRequestAttributes.Strategy getPersistedRequestAttributesStrategy()
        {
            return requestAttrPersistence;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#setPerformedAction(boolean)
         */
        public void setPerformedAction( boolean performedAction )
        {

        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#getContentUri()
         */
        public String getContentUri()
        {
            return this.contentUri;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#setCurrentContentUri(java.lang.String)
         */
        public void setCurrentContentUri( String uri )
        {
            this.currentContentUri = uri;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#getCurrentContentUri()
         */
        public String getCurrentContentUri()
        {
            // While an action is running, the in-progress URI takes precedence over the current
            // one.
            if( this.inProgressUri != null )
            {
                return this.inProgressUri;
            }
            else
            {
                return this.currentContentUri;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#getInProgressUri()
         */
        public String getInProgressUri()
        {
            return this.inProgressUri;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.TargetContextAdapter#setInProgressUri(java.lang.String)
         */
        public void setInProgressUri( String uri )
        {
            this.inProgressUri = uri;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.bea.portlet.adapter.scopedcontent.ScopedContextAdapter#transferHeaders(java.util.Map)
         */
        public void transferHeaders( Map headers )
        {
            // Values are added, not set, so several values under one name all reach the response.
            // Each map value must be a List. Entries are written by type: String, Integer, Date as
            // milliseconds, or Cookie. Any other type is skipped. A Cookie is added whatever key
            // it is listed under.
            HttpServletResponse response =
                FacesContent.this.getContext().getServletResponse();
            if( headers != null )
            {
                Set headerKeys = headers.keySet();
                for( Object aHeaderKey : headerKeys )
                {
                    String name = (String) aHeaderKey;
                    List values = (List) headers.get( name );
                    if( values != null )
                    {

                        for( Object headerValue : values )
                        {
                            if( headerValue instanceof String )
                            {
                                response.addHeader( name, ( String ) headerValue );
                            }
                            else if( headerValue instanceof Integer )
                            {
                                response.addIntHeader( name, ( Integer ) headerValue );
                            }
                            else if( headerValue instanceof Date )
                            {
                                long time = ( ( Date ) headerValue ).getTime();
                                response.addDateHeader( name, time );
                            }
                            else if( headerValue instanceof Cookie )
                            {
                                response.addCookie( ( Cookie ) headerValue );
                            }
                        }
                    }
                }
            }
        }

        /* (non-Javadoc)
         * @see com.bea.portlet.adapter.PageFlowActionHandlerContext#handleRedirect(java.lang.String)
         */
        public void handleRedirect( String uri )
        {
            redirectURL = uri;
        }

        /* (non-Javadoc)
         * @see com.bea.portlet.adapter.PageFlowActionHandlerContext#getScopedContentStub()
         */
        public ScopedContentStub getScopedContentStub() {
            // Uses the same rewriter as the Faces stub, so page flow URLs are also rewritten into
            // this window.
            return AdapterFactory.getInstance( URL_REWRITER );
        }

        /* (non-Javadoc)
         * @see com.bea.portlet.adapter.PageFlowActionHandlerContext#getUpdatedRequest(javax.servlet.http.HttpServletRequest, org.apache.beehive.netui.pageflow.scoping.ScopedRequest, javax.servlet.ServletContext)
         */
        public HttpServletRequest getUpdatedRequest( HttpServletRequest realRequest, ScopedRequest scopedRequest, ServletContext servletContext ) {
            if ( realRequest instanceof BufferedJspContext.BufferedRequest ) {
                // scoped pageflow identified - request is already wrapped but we need to set the real request in the buffered request to
                // perform the registration of the var writer
                HttpServletRequestWrapper wrappedScopedRequest = ( HttpServletRequestWrapper ) scopedRequest;
                wrappedScopedRequest.setRequest( realRequest );
                // register the page context out variable since it will be accessed via the intercepted request wrapper
                scopedRequest.registerOuterAttribute("javax.servlet.jsp.PageContext.out");
            }
            // A request that is not buffered gets the scoped request back unchanged.
            return scopedRequest;
        }

        /* (non-Javadoc)
         * @see com.bea.portlet.adapter.PageFlowActionHandlerContext#getUpdatedResponse(javax.servlet.http.HttpServletResponse, org.apache.beehive.netui.pageflow.scoping.ScopedResponse, javax.servlet.http.HttpServletRequest)
         */
        public HttpServletResponse getUpdatedResponse( HttpServletResponse realResponse, ScopedResponse scopedResponse, HttpServletRequest request ) {
            if ( realResponse instanceof BufferedJspContext.BufferedResponse ) {
                // scoped pageflow identified - response is already wrapped but we need to set the real response in the buffered response
                HttpServletResponseWrapper wrappedScopedResponse = ( HttpServletResponseWrapper ) scopedResponse;
                wrappedScopedResponse.setResponse( realResponse );
            }
            // A response that is not buffered gets the scoped response back unchanged.
            return scopedResponse;
        }
    }

}
