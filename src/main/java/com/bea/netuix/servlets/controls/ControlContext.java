package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.services.ContainerServicesFactory;
import java.util.Stack;
import com.bea.p13n.util.debug.Debug;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The ControlContext provides a uniform way for one control to access
 * the contexts associated with other controls on the page.
 *
 */
public abstract class ControlContext implements Serializable
{
	protected static Debug debug = Debug.getInstance(ControlContext.class);
	
	private UIControl mControl;

	/**
	 * Request attribute holding the per-request map of cloned stacks. While it is present, lookups
	 * go through the map.
	 */
	private static final String CLONED_CONTEXTS = "wlp_bea_cloned_control_contexts";

	protected ControlContext()
	{
	}

	/**
	 * Constructor.
	 *
	 * @param control the control to which this context is bound
	 */
	protected ControlContext(UIControl control)
	{
		// Contexts built with this constructor must have a control. Only the protected no-argument
		// constructor leaves it null.
		assert control != null;
		mControl = control;
	}

	/**
	 * Obtain the control associated with this context. This method should
	 * be used by internal classes requiring access to the control's
	 * functionality.
	 *
	 * @return the control associated with this context
	 */
	protected UIControl getControl()
	{
		return mControl;
	}

	/**
	 * Gets the unique id for this control, creating it if necessary.
	 */
	public String getUniqueId()
	{
		String uniqueId = mControl.getUniqueId();
		// The id is created only on first request.
		if(uniqueId == null)
		{
			uniqueId = mControl.createUniqueId();
		}
		return uniqueId;
	}
	
	/**
	 * Pushes the given context onto the stack of contexts kept in the
	 * request under the context's key, creating the stack if needed.
	 *
	 * @param	context the control context
	 * @param	request the servlet request
	 */
	public static void setContextInRequest
	( 
		ControlContext context, 
		HttpServletRequest request 
	)
	{
		assert context != null;
		assert request != null;

		if( debug.ON )
		{
			debug.out("Putting context ["
					+context.getClass().getName()
					+"] in request with key ["
					+context.getContextKey()
					+"]"
			);
		}
		
		// One stack per key lets nested controls of the same context type each see their own
		// context while active. Every push must be matched by one removeContextFromRequest.
		Stack<ControlContext> stack = getControlContextStack( context.getContextKey(), request, true );

		stack.push( context );
	}
	
	/**
	 * Pops the top context from the stack of contexts kept in the request
	 * under the given context's key.
	 *
	 * @param	context the control context
	 * @param	request the servlet request
	 */
	public static void removeContextFromRequest( ControlContext context,
	                                             HttpServletRequest request )
	{
		assert context != null;
		assert request != null;

		if( debug.ON )
		{
			debug.out("Removing context ["
					+context.getClass().getName()
					+"] in request with key ["
					+context.getContextKey()
					+"]"
			);
		}

		// Only the key of the given context is used. The top entry is popped whether or not it is
		// that context.
		Stack<ControlContext> stack = getControlContextStack( context.getContextKey(), request, false );

		assert stack != null;

		stack.pop();
	}
	
	/**
	 * Retrieves the top context of the stack kept in the given request
	 * under the name of the given class.
	 *
	 * @param	clazz the key
	 * @param	request the servlet request
	 * @return	the appropriate control context, or null if there is none.
	 */
	public static <T extends ControlContext> T getContextFromRequest
	( 
		Class<T> clazz, 
		HttpServletRequest request 
	)
	{
		assert clazz != null;
		assert request != null;

		// The class name is the key, which matches the default getContextKey. Subclasses that
		// override the key must be looked up with the String variant.
		Stack<ControlContext> stack = getControlContextStack( getRequestKey( clazz ), request, false );

		if( stack == null )
		{
			return null;
		}

		if( stack.isEmpty() )
		{
			return null;
		}

		return (T) stack.peek();
	}

	/**
	 * Retrieves the top context of the stack kept in the given request
	 * under the given key.
	 *
	 * @param	clazzName the key
	 * @param	request the servlet request
	 * @return	the appropriate control context, or null if there is none.
	 */
	public static ControlContext getContextFromRequest
	( 
		String clazzName, 
		HttpServletRequest request 
	)
	{
		assert request != null;

		Stack<ControlContext> stack = getControlContextStack( clazzName, request, false );

		if( stack == null )
		{
			return null;
		}

		if( stack.isEmpty() )
		{
			return null;
		}

		return (ControlContext) stack.peek();
	}

	/**
	 * Returns the control context stack for the given key and current
	 * request. When cloned contexts are enabled on the request, a clone of
	 * the primary stack is kept per key in the cloned contexts map;
	 * otherwise the primary stack on the outermost request is used.
	 *
	 * @param	key a unique key to identify the desired control
	 * @param	request the current http request
	 * @param	createIfNull true to create a new stack when one is not found
	 * @return	the requested control context stack, <code>null</code> if not
	 *			found and "createIfNull" is set to <code>false</code> (otherwise
	 *			returns and initializes a new one).
	 */
	protected static Stack<ControlContext> getControlContextStack(String key, 
											HttpServletRequest request,
											boolean createIfNull)
	{
		Stack<ControlContext> stack;

		// While cloned contexts are enabled, each key gets a clone of the primary stack the first
		// time it is accessed. Later pushes, pops and lookups for that key use the clone.
		HashMap<String, Stack<ControlContext>> m = (HashMap) request.getAttribute( CLONED_CONTEXTS );

		if( m != null )
		{
			stack = m.get( key );

			if( stack == null )
			{
				Stack<ControlContext> topStack = getPrimaryControlContextStack( key, request );
                                
				if( topStack != null )
				{
					stack = (Stack) topStack.clone();

					m.put( key, stack );
				}
				else if( createIfNull )
				{
					stack = new Stack();

					m.put( key, stack );
				}
			}
		}
		else
		{
			stack = getPrimaryControlContextStack( key, request );

			if( stack == null )
			{
				if( createIfNull )
				{
					stack = new Stack();

					// The stack is stored on the outermost request, where
					// getPrimaryControlContextStack reads it, so wrapped requests share one stack.
					request = ContainerServicesFactory.getContainerServices().
					          getWebappServices().getOuterRequest( request );

					request.setAttribute( key, stack );
				}
			}
		}

		return stack;
	}


	/**
	 * Returns the primary control context stack for the given key, stored
	 * as an attribute of the outermost request.
	 *
	 * @param	key a unique key to identify the desired control
	 * @param	request the current http request
	 */
	protected static Stack<ControlContext> getPrimaryControlContextStack(String key, HttpServletRequest request)
	{
		assert request != null;

		// Wrapped requests resolve to the outermost request, so they all see the same primary
		// stacks.
		request = ContainerServicesFactory.getContainerServices().
		          getWebappServices().getOuterRequest( request );

		return (Stack) request.getAttribute( key );
	}

	/**
	 * Enables cloned control context stacks for the given request.
	 *
	 * @param 	request the current http request
	 */
	public static void setCloneContexts( HttpServletRequest request )
	{
		// This replaces any existing map, which drops clones made since the previous call.
		HashMap<String, Stack<ControlContext>> m = new HashMap<>();

		request.setAttribute( CLONED_CONTEXTS, m );
	}

	/**
	 * Disables cloned control context stacks for the given request.
	 *
	 * @param 	request the current http request
	 */
	public static void unsetCloneContexts( HttpServletRequest request )
	{
		// Afterwards, lookups return to the primary stacks, and changes made to the clones are
		// discarded.
		request.removeAttribute( CLONED_CONTEXTS );
	}


	/**
	 * Get the key used to retrieve the context from the request from its class.
	 *
	 * @param	clazz the class to retrieve with
	 * @return	the request key
	 */
	protected static String getRequestKey( Class clazz )
	{
		return clazz.getName();
	}

	/**
	 * Gets the key to associate with this context. Subclasses may need
	 * to override this method because multiple types of controls may
	 * provide the same type of context.
	 */
	protected String getContextKey()
	{
		// The default key is the runtime class name, so each concrete context class gets its own
		// stack.
		return getClass().getName();
	}
}
