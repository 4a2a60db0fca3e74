package com.bea.netuix.servlets.controls.window;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.controls.NetUIxControl;
import com.bea.netuix.servlets.controls.application.laf.features.DirectFeature;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for NetUIX controls that are children of Window NetUIX controls. 
 */
public class AbstractWindowChild extends NetUIxControl implements Cloneable{
	
	protected static final INetUIxExceptionTextFormatter formatter =
		NetUIxExceptionTextFormatterFactory.getFormatter();

    private static final Debug debug = Debug.getInstance(AbstractWindowChild.class);

	/** 
	 * @see NetUIxControl#getUniqueIdPrefix()
	*/
	private static final String UNIQUEID_PREFIX = "C_";
	
	/**
	 * Cached enclosing Window, found lazily by getWindow or set directly.
	 */
	private Window window;

	/**
	 * Gets the Window NetUIX control that controls the rendering of this control.
	 */
	public final Window getWindow() {
		// A null result is not cached, so each call repeats the walk until a Window appears among
		// the parents.
		if (window == null) {
			UIControl parent = getParent();
			while (parent != null) {
				if (debug.ON) debug.out("Parent: "+parent.getClass().getName());
				if (parent instanceof Window) {
					window = (Window) parent;
					break;
				}
				
				parent = parent.getParent();
			}
		}
		if (debug.ON) {
			if (window == null) {
				debug.out("Can't find window.");
			} else {
				debug.out("Found parent window: "+window.getLabel());
			}
		}
		return window;
	}

	/**
	 * Set the parent Window outer control
	 * @param window the parent Window
	 */
	public void setWindow(Window window) {
		this.window = window;
	}
	


	/**
	 * Get the unique id for this control.
	 */
    public String getUniqueId() {
    	// A uniqueId already held by the superclass wins. Otherwise the prefix is put in front of
    	// the window's id, e.g. window id "w1" gives "C_w1".
    	uniqueId = super.getUniqueId();
    	if (uniqueId==null) {
	        if (getWindow()!=null) {
	        	Window window = getWindow();
	        	uniqueId = getUniqueIdPrefix() + window.getUniqueId();
	        } else {
	        	// With no enclosing Window, a fresh id from createUniqueId is used.
	        	uniqueId = getUniqueIdPrefix() + createUniqueId(); 
	        }
    	}
    	return uniqueId;
	}

	/**
	 * @see NetUIxControl#getUniqueIdPrefix()
	*/	
	public String getUniqueIdPrefix() {
		return UNIQUEID_PREFIX ;
	}
        
        /**
	* Returns a new instance of this control's class.
        */
        public Object clone() throws CloneNotSupportedException{
           // Returns a new default-constructed instance of the runtime class; no field values are
           // copied, and subclasses need an accessible no-arg constructor. If instantiation fails,
           // the error is logged and null is returned.
           try {
                return getClass().newInstance();
            } catch (InstantiationException e) {
                NetUIxLoggerFactory.getLogger().logTaskException("clone", this.getClass().getName(), e);
            } catch (IllegalAccessException e) {
                NetUIxLoggerFactory.getLogger().logTaskException("clone", this.getClass().getName(), e);
            }
        return null;
        }


	protected HttpServletRequest getRequest() {
    UIContext context = getContext();
    HttpServletRequest request = context.getServletRequest();
    return request;
    }

    protected HttpServletResponse getResponse(HttpServletRequest request) {
        UIContext context = getContext();
        HttpServletResponse response = context.getServletResponse();
        return response;
    }

    /**
     * Fallback source URI used by raiseThrowable when the caller passes null; subclasses override
     * it to name their content.
     */
    protected String getSourceUri() {
        return null;
    }

    private String errorUri;

    public String getErrorUri() {
        return errorUri;
    }

    public void setErrorUri(String errorUri) {
        this.errorUri = errorUri;
    }

    /**
     * Shorthand that exposes the error cause.
     */
    protected void raiseThrowable(final String sourceUri, final String errorMessage,
                                  final Throwable errorCause)
        throws java.io.IOException, UIControlException {
        raiseThrowable(sourceUri, errorMessage, errorCause, true);
    }

    /**
     * Logs the error, then renders an error page: the configured errorUri if set, otherwise the
     * "error" direct feature. With showErrorCause false, the cause stays out of the log call, the
     * page attributes and the response.
     */
    protected void raiseThrowable(final String sourceUri, final String errorMessage,
                                  final Throwable errorCause, final boolean showErrorCause)
        throws java.io.IOException, UIControlException {
        if(errorCause==null || !showErrorCause){
        	NetUIxLoggerFactory.getLogger().exceptionRenderingContent2(sourceUri, errorMessage);
        }else{
        	NetUIxLoggerFactory.getLogger().exceptionRenderingContent(sourceUri, errorMessage, errorCause);
        }
        if (errorCause != null)
        {
            if (debug.ON){
                debug.out("============================================");
                debug.out("errorCauseMessage: "+errorCause.getMessage());
            }
            // Nothing after this point runs for an IO cause, so no error page is rendered for it.
            if (errorCause instanceof IOException) {
             // IO failures are reported as a reset connection
                if (debug.ON) debug.out("=====squelching exception: "+errorCause.getMessage());
                     throw new IOException(formatter.connectionResetByPeer());
        }
        }
        // Ensures logs and the error page get a URI even when the caller passed null.
        String sourceUri2 = sourceUri;
        if(sourceUri2==null){
                sourceUri2 = getSourceUri();
        }
        NetUIxLoggerFactory.getLogger().contentUri500(sourceUri2);

        final UIContext uiContext = getContext();

        //Get the current request and response objects
        final HttpServletRequest request = getRequest();
        HttpServletResponse response = getResponse(request);
        //Lookup the current error page for this object
        String path = getErrorUri();
        //Check if there is an error URI present
        if (path != null) {

            //Resolve this path using the resource manager.
            path = uiContext.getL10nResourceManager().resolve(path, request);

            //Get the request dispatcher for this resolved URI
            RequestDispatcher requestDispatcher = request.getRequestDispatcher(path);
            // include, not forward, inserts the error page into the current response; forward
            // would fail on an already committed response.
            if (requestDispatcher != null) {
                try {
                    if(showErrorCause){
                        //Set the exception throwable in the request
                        request.setAttribute("portlet.error.cause", errorCause);
                    }
                    //Set the error message in the request
                    request.setAttribute("portlet.error.message", errorMessage);
                    //Set the source uri in the request
                    request.setAttribute("portlet.error.source.uri", sourceUri2);
                    //Pass this request to the error page
                    requestDispatcher.include(request, response);
                }
                catch (Throwable t) {
                    // When the error page itself fails, a cause whose message starts with
                    // "Connection reset by peer" becomes an IOException chained to that failure.
                    // Otherwise the cause's stack trace may be written directly to the response,
                    // and the failure is logged as a 500.
                    if (debug.ON)
                        NetUIxLoggerFactory.getLogger().logTaskException("raiseThrowable", this.getClass().getName(), t);
                    if (errorCause != null) {
                	String errorCauseMessage = errorCause.getMessage();
                	if(errorCauseMessage != null && errorCauseMessage.startsWith("Connection reset by peer")){
                		IOException ioe = new IOException(formatter.connectionResetByPeer());
                                ioe.initCause(t);
                                throw ioe;
                	    }
                        if(showErrorCause){
                            errorCause.printStackTrace(response.getWriter());
                        }
                    }
                    NetUIxLoggerFactory.getLogger().contentUri500(path);
                }
            }
            else {
                // Only logged; nothing is written to the response.
                NetUIxLoggerFactory.getLogger().contentUri404(path);
            }
        }
        else {
            //Default to a direct rendering of the content
            final DirectFeature feature = new DirectFeature("error");
            if(showErrorCause){
                feature.addVariable("portlet.error.cause", errorCause);
            }
            //Set the error message in the request
            feature.addVariable("portlet.error.message", errorMessage);
            //Set the source uri in the request
            feature.addVariable("portlet.error.source.uri", sourceUri2);
            // A false result means no error markup was produced, so the cause's stack trace is the
            // only output.
            boolean success = feature.render(this);
            if (!success) {
                //Render the error cause if one has been set
                try {
                    if (errorCause != null) {
                        String errorCauseMessage = errorCause.getMessage();
                		if(errorCauseMessage != null && errorCauseMessage.startsWith("Connection reset by peer")){
                        	throw new IOException(formatter.connectionResetByPeer());
            	        }
                        if(showErrorCause){
                            errorCause.printStackTrace(response.getWriter()); // May throw an IOException
                        }
                    }
                } catch(IOException ioe){
                    // Both the reset IOException thrown above and a write failure from
                    // printStackTrace arrive here and are rethrown.
                    if (debug.ON){
                        debug.out("Could not write the error");
                        NetUIxLoggerFactory.getLogger().logTaskException("raiseThrowable", this.getClass().getName(), ioe);
                    }
                    // If this exception has bubbled up, then rethrow it
                    throw ioe;
                }
            }
        }
    }

}
