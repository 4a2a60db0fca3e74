/*
 * Wraps an interceptor class, identified by a name and a class, and calls its optional callbacks
 * by reflection. The constructor resolves up to four public methods once; each call method then
 * creates or reuses an instance and maps a missing method, a missing instance or a failed call to
 * CONTINUE_CHAIN. callPreInvoke makes a new instance and stores it in the request context under
 * the interceptor's name, so later callbacks for the same request reuse that object and see any
 * state it kept. Without a preInvoke method nothing is stored here, and later callbacks build a
 * fresh instance unless the context already holds one under that name.
 */
package com.bea.wsrp.consumer.interceptor;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.markup.BaseRequestContext;
import com.bea.wsrp.consumer.markup.BaseResponseContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class represents an Interceptor and its associated information.
 * <p/>
 * The Interceptor is a class, which may contain 1 or more of the following methods:
 * <p/>
 * public PreInvoke preInvoke( IGetMarkupRequestContext getMarkupContext ) {};<br>
 * public PostInvoke postInvoke( IGetMarkupRequestContext getMarkupRequestContext,
 * IGetMarkupResponseContext getMarkupResponseContext ) {};
 * <br>
 * public OnFault onFault( IGetMarkupRequestContext getMarkupRequestContext,
 * IGetMarkupResponseContext getMarkupResponseContext,
 * Throwable t ) {};
 * <p/><br>
 * <p/>
 * public OnIOFailure onIOFailure( IGetMarkupRequestContext getMarkupRequestContext,
 * IGetMarkupResponseContext getMarkupResponseContext,
 * Throwable t ) {};
 */
public class Interceptor {
    private static final Debug DEBUG = Debug.getInstance(Interceptor.class);
    /**
     * Order matters: indexes here are the slots of methods, and the call methods read slot 2 for
     * onIOFailure and slot 3 for onFault, so reordering this array swaps the callbacks.
     */
    private static final String[] INTERCEPTOR_METHOD_NAMES = {"preInvoke", "postInvoke", "onIOFailure", "onFault"};

    private String name;
    private Class interceptorClass;
    /**
     * One resolved Method per name above, in the same order; a null slot means the class lacks
     * that callback, and the matching call method returns CONTINUE_CHAIN without creating an
     * instance.
     */
    private Method methods[] = new Method[4];

    public Interceptor(String name, Class interceptorClass, Class requestContextType, Class responseContextType) {
        this.name = name;
        this.interceptorClass = interceptorClass;
        // The context types fix the parameter signatures searched for, so the same class can be
        // wrapped for different request kinds.
        initializeMethods(interceptorClass, requestContextType, responseContextType);
    }

    /**
     * getMethod finds public methods only, with exact parameter types. A failed lookup leaves
     * only its own slot null; the other callbacks are still looked up. The failure shows only
     * with debug on.
     */
    private void initializeMethods(Class interceptorClass, Class requestContextType, Class responseContextType) {
        Method m;
        try {
            m = interceptorClass.getMethod(INTERCEPTOR_METHOD_NAMES[0], new Class[]{requestContextType});
            methods[0] = m;
        } catch (NoSuchMethodException e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
        }

        try {
            m = interceptorClass.getMethod(INTERCEPTOR_METHOD_NAMES[1],
                                           new Class[]{requestContextType, responseContextType});
            methods[1] = m;
        } catch (NoSuchMethodException e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
        }

        try {
            m = interceptorClass.getMethod(INTERCEPTOR_METHOD_NAMES[2],
                                           new Class[]{requestContextType, responseContextType, Throwable.class});
            methods[2] = m;
        } catch (NoSuchMethodException e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
        }

        try {
            m = interceptorClass.getMethod(INTERCEPTOR_METHOD_NAMES[3],
                                           new Class[]{requestContextType, responseContextType, Throwable.class});
            methods[3] = m;
        } catch (NoSuchMethodException e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
        }
    }

    /**
     * Returns the callback's result, or null when reflection denies access or the callback itself
     * throws; both are logged. Callers turn null into CONTINUE_CHAIN, so an exception thrown
     * inside an interceptor does not stop the chain. Other unchecked exceptions from invoke are
     * not caught here.
     */
    private Object invokeMethod(Method m, Object instance, Object[] params) {
        try {
            return m.invoke(instance, params);
        } catch (IllegalAccessException e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
            ConsumerLogger.errorInvokingInterceptorMethod(m.toString(), e);
        } catch (InvocationTargetException e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
            ConsumerLogger.errorInvokingInterceptorMethod(m.toString(), e);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public Status.PreInvoke callPreInvoke(BaseRequestContext requestContext) {
        // if method exists
        if (methods[0] != null) {
            // Always a new object here, even if the context already holds one for this name.
            Object interceptorInstance = getInstance();
            // put instance of interceptor in requestContext's bag
            requestContext.putInterceptorInstance(name, interceptorInstance);
            // If construction failed, preInvoke is skipped and the chain continues.
            if (interceptorInstance != null) {
                Object result = invokeMethod(methods[0], interceptorInstance, new Object[]{requestContext});

                // For example, a callback that throws yields null from invokeMethod and the chain
                // continues; one returning STOP_CHAIN is passed through by the cast.
                return (result != null) ? (Status.PreInvoke) result : Status.PreInvoke.CONTINUE_CHAIN;
            }
        }
        return Status.PreInvoke.CONTINUE_CHAIN;
    }

    public Status.PostInvoke callPostInvoke(BaseRequestContext requestContext, BaseResponseContext responseContext) {
        // Starts at CONTINUE_CHAIN, which stands whenever the method is absent, no instance exists
        // or the call fails.
        Status.PostInvoke status = Status.PostInvoke.CONTINUE_CHAIN;
        // if method exists
        if (methods[1] != null) {
            // Reuses the object preInvoke stored under this name, so state set before the call is
            // visible here; otherwise a new instance is made and not stored.
            Object interceptorInstance = getInstance(name, requestContext);
            if (interceptorInstance != null) {
                Object result = invokeMethod(methods[1],
                                             interceptorInstance,
                                             new Object[]{requestContext, responseContext});

                status = (result != null) ? (Status.PostInvoke) result : status;
            }
        }
        return status;
    }

    public Status.OnIOFailure callOnIOFailure(BaseRequestContext requestContext, BaseResponseContext responseContext,
                                              Throwable t) {
        // if method exists
        if (methods[2] != null) {
            Object interceptorInstance = getInstance(name, requestContext);
            if (interceptorInstance != null) {
                Object result = invokeMethod(methods[2],
                                             interceptorInstance,
                                             new Object[]{requestContext, responseContext, t});

                return (result != null) ? (Status.OnIOFailure) result : Status.OnIOFailure.CONTINUE_CHAIN;
            }
        }
        return Status.OnIOFailure.CONTINUE_CHAIN;
    }

    public Status.OnFault callOnFault(BaseRequestContext requestContext, BaseResponseContext responseContext,
                                      Throwable t) {
        // if method exists
        if (methods[3] != null) {
            // Falls back like the other callbacks, so an error hook can run even when no preInvoke
            // instance was stored.
            Object interceptorInstance = getInstance(name, requestContext);
            if (interceptorInstance != null) {
                Object result = invokeMethod(methods[3],
                                             interceptorInstance,
                                             new Object[]{requestContext, responseContext, t});

                return (result != null) ? (Status.OnFault) result : Status.OnFault.CONTINUE_CHAIN;
            }
        }
        return Status.OnFault.CONTINUE_CHAIN;
    }

    /**
     * Needs an accessible no-argument constructor; any Throwable during construction, errors
     * included, is logged and turned into null, which callers treat as skip and continue.
     */
    private Object getInstance() {
        Object interceptorInstance = null;
        try {
            // get an instance of this interceptor
            interceptorInstance = interceptorClass.newInstance();
        } catch (Throwable e) {
            if (DEBUG.ON) {
                DEBUG.out(e);
            }
            ConsumerLogger.errorCreatingInterceptorInstance(interceptorClass.toString(), e);
        }
        return interceptorInstance;
    }

    /**
     * Does not store what it creates, so two callbacks for one request without a stored instance
     * each get a separate object.
     */
    private Object getInstance(String name, BaseRequestContext requestContext) {
        Object interceptorInstance = requestContext.getInterceptorInstance(name);
        // if there is no instance of this interceptor in the context, create one
        if (interceptorInstance == null) {
            interceptorInstance = getInstance();
        }

        return interceptorInstance;
    }

    /**
     * Equality uses only name and class; the resolved methods and context types are ignored, so
     * wrappers of one class under one name compare equal even if built for different request
     * kinds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Interceptor)) return false;

        final Interceptor interceptor = (Interceptor) o;

        if (interceptorClass != null ? !interceptorClass.equals(interceptor.interceptorClass)
                                     : interceptor.interceptorClass != null)
            return false;
        if (name != null ? !name.equals(interceptor.name) : interceptor.name != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (name != null ? name.hashCode() : 0);
        // Combines the same two fields as equals with multiplier 29, so equal wrappers always get
        // equal hash codes.
        result = 29 * result + (interceptorClass != null ? interceptorClass.hashCode() : 0);
        return result;
    }
}
