package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.NetUIxLoggerFactory;
import com.bea.netuix.nf.UIContext;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.nf.state.ControlState;
import com.bea.netuix.nf.state.ControlStateReader;
import com.bea.netuix.nf.state.ControlStateWriter;
import com.bea.netuix.servlets.controls.content.backing.JspBacking;
import com.bea.netuix.servlets.controls.content.backing.JspBackingFileFactory;
import com.bea.netuix.servlets.controls.portlet.Portlet;
import com.bea.netuix.servlets.controls.window.Window;
import com.bea.netuix.servlets.controls.window.WindowCapabilities;
import com.bea.netuix.servlets.l10n.ResolvedLocale;
import com.bea.netuix.servlets.manager.AppContext;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import com.bea.netuix.servlets.services.FilenameEncoder;
import com.bea.p13n.util.debug.Debug;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for rendering any text content
 * including HTML fragments, plain text, javascript, etc. It
 * can also render JSP pages, both standalone pages and those
 * containing inline NetuiX tags.
 *
 */
public class JspContent extends AbstractJspContent {

	private static final Debug debug = Debug.getInstance(JspContent.class);

	private String backingFile;

	private boolean threadsafe;

	private String _currentContentUri;

	private ControlState initialControlState;

	private JspContentContext _jspContentContext = null;

	private JspBacking _jspBacking;

	private Throwable errorCause;

	private boolean isClientRequest = false;


	/**
	 * Constructs a new instance of JSPContent.
	 */
	public JspContent() {
		super();
		this.setViewStateEnabled(true);
	}

	/**
	 * If there is a backingfile then initialize it if it's not null.
	 */
	@Override
	protected void init() {
		super.init();
		getUniqueId();

		if (debug.ON) {
			debug.out("Init for content: " + this.backingFile);
		}
		
		this._jspContentContext = new JspContentContext(this);
		
		if ((this.backingFile != null) && (this.backingFile.length() > 1)) {
			HttpServletRequest request = (HttpServletRequest) getContext().getServletRequest();
			HttpServletResponse response = (HttpServletResponse) getContext().getServletResponse();
			request = createInternalRequest(request, true);
			HttpServletResponseImpl iResponse = createInternalResponse(response);

			this._jspContentContext.setJspContentContextInRequest(request);

			
			this._jspBacking = JspBackingFileFactory.getBackingFile(this.backingFile, threadsafe);
			if (this._jspBacking != null)
				this._jspBacking.init(request, iResponse);
		}
		
		Window parent = getWindow();
		if (parent instanceof Portlet) {
			isClientRequest = ((Portlet)parent).isReturnContentToCaller();
		}
		
		saveInitialState();
	}

	private void saveInitialState() {
		if(getWindow() == null && !isClientRequest) {
			// Grab initial state
			if(this.initialControlState == null) {
				this.initialControlState = new ControlState.ControlStateImpl();
			} else {
				this.initialControlState.clear();
			}
			this.initialControlState.addStateElement(this._currentContentUri);
		}
	}

	@Override
	public void saveCurrentState(ControlState currentControlState) {
		if(getWindow() == null && !isClientRequest) {
			assert currentControlState != null;
			currentControlState.addStateElement(this._currentContentUri);
		}
	}

	@Override
	public ControlState getInitialState() {
		if(getWindow() == null) {
			return this.initialControlState;
		}
		return null;
	}

	@Override
	protected void loadState(ControlStateReader reader) {
		super.loadState(reader);
		if(getWindow() == null) {
			String savedUri = reader.readString();
			this.setCurrentContentUri(savedUri.equals("null") || savedUri.trim().length() == 0 ? null : savedUri);
			if(debug.ON) {
				debug.out(this.getUniqueId() + " Current content set to: " + getCurrentContentUri());
			}
			saveInitialState();
		}
	}

	@Override
	public void saveState(ControlStateWriter writer) {
		super.saveState(writer);
		if(getWindow() == null) {
			writer.writeString(this.getCurrentContentUri() == null ? "null" : this.getCurrentContentUri());
			if(debug.ON) {
				debug.out(this.getUniqueId() + " Current content written as: " + this.getCurrentContentUri());
			}
		}
	}

	/**
	 * Picks up a requested content change and passes postback data
	 * on to the backing file instance for callouts.
	 *
	 * @param newValue The new value on postback.
     * @see com.bea.netuix.servlets.controls.content.backing.JspBacking#handlePostbackData(HttpServletRequest, HttpServletResponse)
	 * @return Whether the backing file asks for events to be raised.
	 */
	@Override
	protected boolean handlePostbackData(String newValue) {
		boolean raiseEvents = false;

		HttpServletRequest request =	(HttpServletRequest) getContext().getServletRequest();
		HttpServletResponse response =	(HttpServletResponse) getContext().getServletResponse();
		boolean requestForUs = false;
		String controlParam = request.getParameter("_cuid");
		if ((controlParam != null) && controlParam.equals(this.getUniqueId())) {
			requestForUs = true;
		} else if (getWindow() != null) {
			String label = request.getParameter("_windowLabel");
			if ((label != null) && label.equals(getWindow().getLabel())) {
				requestForUs = true;
			}
			if (debug.ON) {
				debug.out("Request Param [" + label + "]"
						+ " window label [" + getWindow().getLabel() + "]"
						+ " request for us: " + requestForUs);
			}
		}
		
		if (requestForUs) {
			if(debug.ON) {
				debug.out("Request is for us: ");
				if(getWindow() != null) {
					debug.out("Window label: " + getWindow().getLabel());
				}
			}
			String url = request.getParameter("_jspcc");
			if (url != null && isInContentFolder(url)) {
				this.setCurrentContentUri(url);
				if(debug.ON) {
					debug.out("Setting content to: " + url);
				}
			}
			if (getWindow() != null) {
				getWindow().invalidateCache();
			}
		}
		
		if(debug.ON) {
			debug.out("Will attempt to handle callout to backing file: " + this.backingFile);
			debug.out("jspBacking: " + this._jspBacking);
		}
		
		if (this._jspBacking == null && this.backingFile != null && this.backingFile.length() > 1) {
			this._jspBacking = JspBackingFileFactory.getBackingFile(this.backingFile, false);
		}
		
		if (this._jspBacking != null) {
			
			if(debug.ON) {
				debug.out("BackingFile not null: " + this.backingFile);
			}
			
			request = createInternalRequest(request, false);
			HttpServletResponseImpl iResponse = createInternalResponse(response);

			if (_jspContentContext == null) {
			   _jspContentContext = new JspContentContext(this);
		   }
			
			_jspContentContext.setJspContentContextInRequest(request);
			
			raiseEvents = this._jspBacking.handlePostbackData(request, iResponse);

			UIContext context  = getContext();
			transferHeaders(iResponse.getHeaders(),
				context.getServletResponse());

			if (_jspContentContext.getSendRedirectPath() != null) {
				try {
					if(debug.ON) {
						debug.out("Current response type is: " + response.getClass().getName());
						debug.out("Redirecting to " + _jspContentContext.getSendRedirectPath());
					}
					response.sendRedirect(_jspContentContext.getSendRedirectPath());
					getContext().setAbortLifecycle(true);
				} catch (IOException ioe) {
					this.errorCause = ioe;
				}
			}
		}
		
		return raiseEvents;
	}

	/**
	 * A requested content change stays in the folder of the portlet's content URI, so that a
	 * request names no page outside the portlet.
	 */
	private boolean isInContentFolder(String url) {
		String contentUri = getContentUri();
		String folder = contentUri == null ? "/" : contentUri.substring(0, contentUri.lastIndexOf('/') + 1);
		return FilenameEncoder.resolveRelativeURIPath(url.replace('\\', '/')).startsWith(folder);
	}

	/**
	 * JSPContent does not raise events, it passes that instead
	 * to the parent window so that it can be handle by the
	 * listeners for the window.
	 */
	@Override
	protected void raiseChangeEvents() {
		if (getWindow() != null) {
			getWindow().fireEvents();
		}
	}

	/**
	 * During preRenderer JSPContent checks to see if there is a
	 * backing file in place.  If there is one then it calls into
	 * the preRender method in that backing class, which decides
	 * whether this content is visible.
	 */
	@Override
	protected void preRender() {
	  super.preRender();
	  if(debug.ON) {
			if (getWindow() != null) {
			   debug.out("Parent Window: " + getWindow().getLabel());
			}
			
			if(debug.ON) {
				debug.out("Backing File: " + this.backingFile);
				if (this._jspBacking == null) {
					debug.out("JSP Backing null");
				} else {
					debug.out("JSP Backing: " + this._jspBacking.getClass().getName());
				}
			}
		}

		if (this._jspBacking != null) {
			HttpServletRequest request = (HttpServletRequest) getContext().getServletRequest();
			request = createInternalRequest(request, true);
			HttpServletResponse response = (HttpServletResponse) getContext().getServletResponse();
			_jspContentContext.setJspContentContextInRequest(request);
			boolean render = this._jspBacking.preRender(request, response);
			setVisible(render);
		}
	}

	/**
	 * During the render time the JSPContent resolves the localized
	 * content path and includes it through the request dispatcher
	 * to evaluate the JSPX pages and tags.
	 *
	 * @param writer Writer the content is rendered to.
	 * @exception  IOException If an I/O error occurs.
	 * @exception  UIControlException If a control error occurs.
	 * @return  If rendering is successful return true else false.
	 */
	@Override
	public boolean beginRender(Writer writer) throws IOException, UIControlException {
		if(debug.ON) {
			debug.out("Begin Render: ");
			if (getWindow() != null) {
				debug.out("PArent Window: " + getWindow().getLabel());
			}
		}
		if (this.errorCause != null) {
			super.raiseThrowable(getCurrentContentUri(),
					this.errorCause.getMessage(), this.errorCause);
			return false;
		}
		Throwable throwable = getErrorInProcessing();
		if (throwable != null) {
			super.raiseThrowable(getCurrentContentUri(),
					throwable.getMessage(), throwable);
			return false;
		}
		
		HttpServletRequest request = (HttpServletRequest) getContext().getServletRequest();
		_jspContentContext.setJspContentContextInRequest(request);

		if (!super.beginRender(writer)) {
			return false;
		}

		String url = getCurrentContentUri();
		if (url == null) {
			if(debug.ON) {
				debug.out("Current content is null default");
			}
			url = getContentUri();
		}
		UIContext uiContext = getContext();
		ResolvedLocale rLocale = new ResolvedLocale();
		String l10nPath = uiContext.getL10nResourceManager().resolve(
				url, (HttpServletRequest) uiContext.getServletRequest(),
				rLocale);

		if(debug.ON) {
			debug.out(url + " resolved to " + l10nPath
				+ " for locale " + uiContext.getServletRequest().getLocale());
		}

		ServletContext servletContext = uiContext.getServletContext();
		HttpServletRequest request2 =
			getUpdatedRequest(
			(HttpServletRequest) uiContext.getServletRequest(), servletContext);
		HttpServletResponse response = getUpdatedResponse(
				(HttpServletResponse) uiContext.getServletResponse(),
				request2);

		request = createInternalRequest(request2, true);

        if(l10nPath != null && l10nPath.startsWith("/") == false) {
            AppContext appCtx = AppContext.getAppContext(request);
            if( appCtx.isDotPortal() ) {
	            NetUIxLoggerFactory.getLogger().logJSPMustBeginWithSlash(l10nPath);
		    }
            else {
				String errorMessage = formatter.relativePathMustStartWithSlash(l10nPath);
                this.errorCause = new ContentNotFoundException(l10nPath, errorMessage);
                super.raiseThrowable(url, errorMessage, this.errorCause);
            	return false;
            }
        }

		RequestDispatcher requestDispatcher = request.getRequestDispatcher(l10nPath);

        Throwable errorCause = null;
        String errorMessage = null;
        if(requestDispatcher != null) {
			try {
				if(debug.ON) {
					Enumeration tmp = uiContext.getServletRequest().getAttributeNames();
					while (tmp.hasMoreElements()) {
						String name = (String)tmp.nextElement();
						Object value = uiContext.getServletRequest().getAttribute(name);
						if (name.indexOf("overrideRequest") != -1) {
							debug.out("original request param name: " + name + " value: "
								+ value);
						}
					}
				}
				if(debug.ON) {
					Enumeration tmp = request.getAttributeNames();
					while (tmp.hasMoreElements()) {
						String name = (String)tmp.nextElement();
						Object value = request.getAttribute(name);
						if (name.indexOf("overrideRequest") != -1) {
							debug.out("wrapper request param name: " + name + " value: "
								+ value );
						}
					}
				}
				if (_jspContentContext != null) {
					if(debug.ON) {
						if (getWindow() != null) {
						   debug.out("Adding JSPX Context to the request: " + getWindow().getTitle());
						}
						debug.out("UID of JSPContentContext: " + _jspContentContext.getUniqueId());
						debug.out("UID of JSPContent: " + getUniqueId());
					}
					_jspContentContext.setResolvedLocale(rLocale.getLocale());
					_jspContentContext.setJspContentContextInRequest(request);
					
				} else {
					if(debug.ON) {
						if (getWindow() != null) {
						   debug.out("NOT ADDING: JSPX Context to the request: " + getWindow().getTitle());
						}
						debug.out("NOT ADDING: UID of JSPContent: " + getUniqueId());
					 }
				}

				 // Take the Instance ID for the parent window from the request.
				 if(getWindow() != null) {
					 getWindow().setInstanceId(
						 (String) request.getAttribute(
						"com.bea.portlet.window.instance_id"));
				 }

				requestDispatcher.include(request, response);
			} catch (Throwable t) {
				String compileErrorMessage = ContainerServicesFactory.getContainerServices().
								getWebappServices().reportJspCompileError(t);

				if (compileErrorMessage != null) {
					String htmlErrorMsg = compileErrorMessage;
					writer.write(htmlErrorMsg);
				}
				if(debug.ON) {
					   debug.out("Error here");
					   NetUIxLoggerFactory.getLogger().logTaskException("beginRender", this.getClass().getName(), t);
				}
                errorCause = t;
                errorMessage = t.getMessage();
			}
		}
        else {
            if(debug.ON) {
                debug.out("RequestDispatcher is null for " + l10nPath);
            }
            errorMessage = formatter.contentUri404(l10nPath);
            errorCause = new ContentNotFoundException(l10nPath, errorMessage);
        }

        if (errorCause != null || errorMessage != null) {
            super.raiseThrowable(url, errorMessage, errorCause);
            return false;
        }

		return true;
	}


	/**
	 * Returns the content uri, preferring the one of a window mode
	 * other than view when it defines one.
	 * @return String containing the content uri.
	 */
	@Override
	public String getContentUri() {
		if ((getWindow() != null) &&!getWindow().getWindowMode().getName().equals(
				WindowCapabilities.VIEW.getName())
				&& getWindow().getWindowMode().getContentUri() != null) {
			return getWindow().getWindowMode().getContentUri();
		}
		return super.getContentUri();
	}
	
    /**
     * Returns the current current content uri.
     * @return String containing the current content uri.
     */
	public String getCurrentContentUri() {
		if (getWindow() != null && !isClientRequest)
			return getWindow().getWindowMode().getCurrentContentUri();
		else
			return this._currentContentUri;
	}

    /** Sets the current content uri. 
     * @param _currentContentUri
     */
	public void setCurrentContentUri(String _currentContentUri) {
		if (getWindow() != null && !isClientRequest) {
			getWindow().getWindowMode().setCurrentContentUri(_currentContentUri);
			if (debug.ON) {
				debug.out("Setting current content URI to " +
					_currentContentUri + " for mode " +
					getWindow().getWindowMode());
			}
		} else {
			if (debug.ON) {
				debug.out("No window mode. Setting current content URI to " +
						_currentContentUri);
			}
			this._currentContentUri = _currentContentUri;
		}
	}

	/**  Gets the backing file for this content.
	 * @return The fully qualified path to backing file class for this content.
	 */
	public String getBackingFile() {
		return backingFile;
	}

	/**  Sets the backing file for this content.
	 * @param backingFile The fully qualified path to backing file class for this content.
	 */
	public void setBackingFile(String backingFile) {
		this.backingFile = backingFile;
	}

	/**
	 * Gets whether a thread safe instance of the backing bean is used
	 * @return is the backing bean thread safe
	 */
	public boolean isThreadsafe() {
		return threadsafe;
	}

	/**
	 * Indicates whether a thread safe instance of the backing bean should be used
	 * @param threadsafe boolean indicates thread safety
	 */
	public void setThreadsafe(boolean threadsafe) {
		this.threadsafe = threadsafe;
	}
	
	protected HttpServletResponseImpl createInternalResponse(HttpServletResponse response) {
		HttpServletResponseImpl iResponse = new HttpServletResponseImpl(response);
		return iResponse;
	}

	protected HttpServletRequest createInternalRequest(HttpServletRequest request, boolean isPreferencesReadOnly) {

		// Add the Instance ID to the request from the parent window.
		if(getWindow() != null) {
			request.setAttribute(String.valueOf("com.bea.portlet.window.instance_id"),
				 getWindow().getInstanceId());
		}
		
		//Add the default preferences
		Window parent = getWindow();
		if (parent instanceof Portlet) {
			Map defaultPreferences = ((Portlet)parent).getDefaultPreferences();
			request.setAttribute(String.valueOf("com.bea.portlet.default_preferences"),
				 defaultPreferences);
		} 

		return request;
	}
	
	@Override
	protected void dispose() {
		if (this._jspBacking != null)
			this._jspBacking.dispose();
	}
	
	protected void transferHeaders(Map headers, HttpServletResponse response) {
		if (headers != null) {
			Iterator keys = headers.keySet().iterator();
			while(keys.hasNext()) {
				String name = (String) keys.next();
				List values = (List) headers.get(name);
				if (values != null) {
					for(int i = 0; i < values.size(); i++) {
						Object value = values.get(i);
						if (value instanceof String)
							response.addHeader(name, (String) value);
						else if (value instanceof Integer)
							response.addIntHeader(name, ((Integer)value).intValue());
						else if (value instanceof Date)
							response.addDateHeader(name, ((Date)value).getTime());
					    else if (value instanceof Cookie)
						    response.addCookie((Cookie)value);
					}
				}
			}
		}
	}
}
