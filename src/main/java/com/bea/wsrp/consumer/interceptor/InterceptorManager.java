/*
 * Builds one shared table that maps a producer handle to interceptors grouped by interceptor
 * interface, and runs those interceptors around a request. The table is read once from the
 * consumer handler descriptor: a group with no producer handles supplies the common interceptors,
 * which are put in front of any other group that lacks some of them. Each group's names are
 * resolved to classes, sorted by the interfaces each class implements, wrapped in Interceptor
 * objects and stored under each of the group's handles, or under "all" for the common group.
 * getInterceptors looks a handle up, falling back to "all". The call methods walk the list the
 * request context supplies and stop at the first status that ends the chain.
 */
package com.bea.wsrp.consumer.interceptor;

import com.bea.p13n.descriptor.module.ConfigModuleFactory;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.config.consumer.web.handlers.InterceptorConfigBean;
import com.bea.wsrp.config.consumer.web.handlers.InterceptorGroupConfigBean;
import com.bea.wsrp.config.consumer.web.handlers.WsrpConsumerHandlerConfigBean;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.consumer.markup.BaseRequestContext;
import com.bea.wsrp.consumer.markup.BaseResponseContext;
import com.bea.wsrp.model.markup.IBlockingInteractionRequestContext;
import com.bea.wsrp.model.markup.IBlockingInteractionResponseContext;
import com.bea.wsrp.model.markup.IGetMarkupRequestContext;
import com.bea.wsrp.model.markup.IGetMarkupResponseContext;
import com.bea.wsrp.model.markup.IGetRenderDependenciesRequestContext;
import com.bea.wsrp.model.markup.IGetRenderDependenciesResponseContext;
import com.bea.wsrp.model.markup.IGetResourceRequestContext;
import com.bea.wsrp.model.markup.IGetResourceResponseContext;
import com.bea.wsrp.model.markup.IHandleEventsRequestContext;
import com.bea.wsrp.model.markup.IHandleEventsResponseContext;
import com.bea.wsrp.model.markup.IInitCookieRequestContext;
import com.bea.wsrp.model.markup.IInitCookieResponseContext;
import com.bea.wsrp.model.markup.IReleaseSessionsRequestContext;
import com.bea.wsrp.model.markup.IReleaseSessionsResponseContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class InterceptorManager
{

    /**
     * Used for tracing the chosen interceptor lists and class loading failures when debug output
     * is on.
     */
    private static final Debug DEBUG = Debug.getInstance(InterceptorManager.class);

    /**
     * Created lazily by getInstance under the class lock and never replaced afterwards.
     */
    private static InterceptorManager instance;

    /**
     * Key for the common interceptors; getClassifiedInterceptors uses it when a handle has no
     * entry of its own.
     */
    private static final String ALL_PRODUCERS = "all";

    /**
     * When false, getInterceptors returns an empty list, but the built table is kept, so setting
     * it back to true restores the same lists.
     */
    private boolean interceptorsOn = true;
    /**
     * Stays null when the descriptor is absent or has no groups, which makes every lookup return
     * an empty list; several handles of one group share the same inner map.
     */
    private Map<String, Map<Class, List<Interceptor>>> interceptors;

    private InterceptorManager(ServletContext servletContext)
    {
        initializeInterceptorsMap(servletContext);
    }

    /**
     * Only the first caller's servlet context is used to read the descriptor; contexts passed on
     * later calls are ignored.
     */
    public static InterceptorManager getInstance(ServletContext servletContext)
    {
        synchronized (InterceptorManager.class)
        {
            if (instance == null)
            {
                instance = new InterceptorManager(servletContext);
            }
        }
        return instance;
    }

    public void setInterceptorsOn(boolean value)
    {
        this.interceptorsOn = value;
    }

    /**
     * Returns the stored list for this handle and interface in configured order, or an empty list
     * when interceptors are off, nothing was configured, or neither the handle nor "all" has an
     * entry for this interface type.
     */
    public List<Interceptor> getInterceptors(String producerHandle, Class interceptorType)
    {
        // check that the interceptor type is known by contract
        assert (interceptorType.equals(IInitCookieInterceptor.class)) ||
                (interceptorType.equals(IGetMarkupInterceptor.class)) ||
                (interceptorType.equals(IGetRenderDependenciesInterceptor.class)) ||
                (interceptorType.equals(IBlockingInteractionInterceptor.class)) ||
                (interceptorType.equals(IHandleEventsInterceptor.class)) ||
                (interceptorType.equals(IReleaseSessionsInterceptor.class)) ||
                (interceptorType.equals(IGetResourceInterceptor.class));

        Map<Class, List<Interceptor>> classifiedInterceptors = null;
        // Guards getClassifiedInterceptors, which dereferences the table without a null check.
        if (interceptorsOn && interceptors != null)
        {
            classifiedInterceptors = getClassifiedInterceptors(producerHandle);

            List<Interceptor> interceptors = null;
            if (classifiedInterceptors != null)
            {
                // A missing key means no configured class implements this interface, because
                // classifyInterceptors only stores non-empty lists.
                interceptors = classifiedInterceptors.get(interceptorType);
            }

            // Prints the names as one bracketed, comma-separated line, e.g. "[A,B]", or "[]" when
            // nothing matched.
            if (DEBUG.ON)
            {
                DEBUG.out("The list of interceptors of type [" + interceptorType
                        + "] and for producer handle [" + producerHandle + "] are");
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                if (interceptors != null)
                {
                    for (int i = 0; i < interceptors.size(); i++)
                    {
                        Interceptor interceptor = interceptors.get(i);
                        stringBuilder.append(interceptor.getName());
                        if ((i + 1) < interceptors.size())
                            stringBuilder.append(",");
                    }
                }
                stringBuilder.append("]");

                DEBUG.out(stringBuilder.toString());
            }

            // The stored list itself is handed back, not a copy.
            if (interceptors != null)
                return interceptors;
        }

        // Also reached when the handle and "all" are both unmapped, so callers never get null.
        return Collections.emptyList();
    }

    /**
     * An exact handle entry wins outright and is not merged with "all"; common interceptors reach
     * such a handle only because they were put in front of its group's names while the table was
     * built.
     */
    private Map<Class, List<Interceptor>> getClassifiedInterceptors(String producerHandle)
    {
        // Called only when the table is non-null, so this lookup cannot hit a null map.
        Map<Class, List<Interceptor>> classifiedInterceptors = interceptors.get(producerHandle);
        if (classifiedInterceptors == null)
        {
            classifiedInterceptors = interceptors.get(ALL_PRODUCERS);
        }
        return classifiedInterceptors;
    }

    /**
     * Runs preInvoke in configured order and returns the first ABORT_CHAIN or
     * SKIP_REQUEST_ABORT_CHAIN; any other result moves on to the next interceptor, and an empty
     * list yields CONTINUE_CHAIN.
     */
    public Status.PreInvoke callPreInvoke(BaseRequestContext requestContext)
    {
        List<Interceptor> interceptors = requestContext.getInterceptors(this);
        // iterate in the order that the interceptors are defined
        for (int i = 0; i < interceptors.size(); i++)
        {
            Interceptor interceptor = interceptors.get(i);
            Status.PreInvoke result = interceptor.callPreInvoke(requestContext);
            if ((result == Status.PreInvoke.ABORT_CHAIN) ||
                    (result == Status.PreInvoke.SKIP_REQUEST_ABORT_CHAIN))
            {
                return result;
            }
        }

        return Status.PreInvoke.CONTINUE_CHAIN;
    }

    /**
     * Runs postInvoke in reverse order, so for a list A, B, C the pre calls go A, B, C and the
     * post calls go C, B, A; an ABORT_CHAIN skips the interceptors nearer the front of the list.
     */
    public void callPostInvoke(BaseRequestContext requestContext, BaseResponseContext responseContext)
    {
        List<Interceptor> interceptors = requestContext.getInterceptors(this);
        // iterate in the reverse order that the interceptors are defined
        for (int i = interceptors.size() - 1; i > -1; i--)
        {
            Interceptor interceptor = interceptors.get(i);
            Status.PostInvoke result = interceptor.callPostInvoke(requestContext, responseContext);
            if (result == Status.PostInvoke.ABORT_CHAIN)
            {
                return;
            }
        }
    }

    /**
     * Offers an I/O failure to each interceptor in order; the first RETRY, ABORT_CHAIN or HANDLED
     * is returned for the caller to act on, otherwise CONTINUE_CHAIN.
     */
    public Status.OnIOFailure callOnIOFailure(BaseRequestContext requestContext, BaseResponseContext responseContext, Throwable t)
    {
        List<Interceptor> interceptors = requestContext.getInterceptors(this);
        // iterate in the order that the interceptors are defined
        for (int i = 0; i < interceptors.size(); i++)
        {
            Interceptor interceptor = interceptors.get(i);
            Status.OnIOFailure result = interceptor.callOnIOFailure(requestContext, responseContext, t);
            if ((result == Status.OnIOFailure.RETRY) ||
                    (result == Status.OnIOFailure.ABORT_CHAIN) ||
                    (result == Status.OnIOFailure.HANDLED))
            {
                return result;
            }
        }

        return Status.OnIOFailure.CONTINUE_CHAIN;
    }

    /**
     * Same walk as callOnIOFailure, but for faults: the first RETRY, ABORT_CHAIN or HANDLED is
     * returned; if no interceptor returns one of these, the result is CONTINUE_CHAIN.
     */
    public Status.OnFault callOnFault(BaseRequestContext requestContext, BaseResponseContext responseContext,
                                      Throwable t)
    {
        List<Interceptor> interceptors = requestContext.getInterceptors(this);
        // iterate in the order that the interceptors are defined
        for (int i = 0; i < interceptors.size(); i++)
        {
            Interceptor interceptor = interceptors.get(i);
            Status.OnFault result = interceptor.callOnFault(requestContext, responseContext, t);
            if ((result == Status.OnFault.RETRY) ||
                    (result == Status.OnFault.ABORT_CHAIN) ||
                    (result == Status.OnFault.HANDLED))
            {
                return result;
            }
        }

        return Status.OnFault.CONTINUE_CHAIN;
    }

    /**
     * Fills the table once; the null check inside the lock makes a second call a no-op.
     */
    private void initializeInterceptorsMap(ServletContext context)
    {
        synchronized (this)
        {
            // read the descriptor
            if (interceptors == null)
            {
                // The descriptor bean is looked up through the servlet context; if none is found
                // the table stays null.
                WsrpConsumerHandlerConfigBean consumerHandlerConfigBean = (WsrpConsumerHandlerConfigBean) ConfigModuleFactory
                        .getDescriptorBean(context, WsrpConsumerHandlerConfigBean.class);
                if (consumerHandlerConfigBean != null)
                {
                    InterceptorGroupConfigBean[] interceptorGroups = consumerHandlerConfigBean.getInterceptorGroups();
                    // The table is created only when at least one group exists, so an empty
                    // descriptor leaves every lookup on the empty-list path.
                    if ((interceptorGroups != null) && (interceptorGroups.length > 0))
                    {
                        // Groups are processed in descriptor order, which matters because
                        // mapProducerHandlesToClassifiedInterceptors keeps the first mapping of
                        // each handle.
                        interceptors = new HashMap();

                        // compute the common interceptors if any
                        String[] commonInterceptorNames = getCommonInterceptorNames(interceptorGroups);

                        // for each interceptor group
                        for (int i = 0; i < interceptorGroups.length; i++)
                        {
                            InterceptorGroupConfigBean interceptorGroup = interceptorGroups[i];
                            String[] producerHandles = interceptorGroup.getProducerHandles();
                            String[] interceptorNames = interceptorGroup.getInterceptorNames();

                            // compute the common interceptors that aren't in this group
                            String[] complementNames = computeSetComplement(interceptorNames, commonInterceptorNames);

                            // only prepend the common interceptors if this group has
                            // producer handles and some common interceptors are missing from it
                            if ((producerHandles != null) && (producerHandles.length > 0) &&
                                    (complementNames != null) && (complementNames.length > 0))
                            {
                                // Common names go first, then the group's own names. For example,
                                // common [A, B] and a group [B, C] for handle p1 give a complement
                                // of [A] and a final list of [A, B, C].
                                String[] temp = new String[complementNames.length + interceptorNames.length];
                                System.arraycopy(complementNames, 0, temp, 0, complementNames.length);
                                System.arraycopy(interceptorNames, 0, temp, complementNames.length, interceptorNames.length);
                                interceptorNames = temp;
                            }

                            // map the names of the interceptors of this interceptor node to its
                            // corresponding classes
                            InterceptorInfo[] interceptorInfos = createInterceptorInfos(consumerHandlerConfigBean, interceptorNames);

                            // create classified list of interceptors for this interceptor type
                            // and producer handles
                            Map<Class, List<Interceptor>> classifiedInterceptors = classifyInterceptors(interceptorInfos);

                            // map all the producer handles of that node to the same classified interceptors
                            mapProducerHandlesToClassifiedInterceptors(producerHandles, classifiedInterceptors);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the entries of commonNames that are not in names, keeping their order; for common
     * [A, B] and names [B, C] the result is [A].
     */
    private String[] computeSetComplement(String[] names, String[] commonNames)
    {
        // remove all the elements of "names" from "commonNames"

        if ((commonNames == null) || (commonNames.length < 1))
            return commonNames;

        // A group with no names of its own is missing every common name.
        if ((names == null) || (names.length < 1))
            return commonNames;

        List<String> namesList = Arrays.asList(names);
        List<String> commonNamesList = Arrays.asList(commonNames);
        List<String> complement = new ArrayList<String>();
        for (int i = 0; i < commonNamesList.size(); i++)
        {
            String commonName = commonNamesList.get(i);
            if (!namesList.contains(commonName))
            {
                complement.add(commonName);
            }
        }
        return complement.toArray(new String[complement.size()]);
    }

    /**
     * Picks the names of the first group without producer handles; later handle-less groups do not
     * add to the common set.
     */
    private String[] getCommonInterceptorNames(InterceptorGroupConfigBean[] groups)
    {
        assert (groups != null);

        for (int i = 0; i < groups.length; i++)
        {
            InterceptorGroupConfigBean group = groups[i];
            String[] producerHandles = group.getProducerHandles();
            if ((producerHandles == null) || (producerHandles.length < 1))
            {
                return group.getInterceptorNames();
            }
        }

        // No handle-less group means nothing is prepended and nothing is stored under "all".
        return null;
    }

    /**
     * Returns an array of the same length as the names, where a slot stays null when the name is
     * not declared or its class cannot be loaded. Both cases are logged and skipped, so filter
     * must tolerate null slots.
     */
    private InterceptorInfo[] createInterceptorInfos(WsrpConsumerHandlerConfigBean consumerHandlerConfigBean, String[] interceptorNames)
    {
        InterceptorInfo[] interceptorInfos = new InterceptorInfo[interceptorNames.length];

        for (int j = 0; j < interceptorNames.length; j++)
        {
            String interceptorName = interceptorNames[j];
            InterceptorConfigBean interceptorConfigBean = consumerHandlerConfigBean.lookupInterceptor(interceptorName);
            if (interceptorConfigBean != null)
            {
                String className = interceptorConfigBean.getClassName();
                try
                {
                    // A ClassNotFoundException here only drops this one interceptor; the rest of
                    // the group is still built.
                    Class interceptorClass = getClass(className);
                    interceptorInfos[j] = new InterceptorInfo(interceptorName, interceptorClass);
                }
                catch (ClassNotFoundException e)
                {
                    DEBUG.out(e);

                    // log it and continue
                    ConsumerLogger.interceptorClassNotFound(className, e);
                }
            }
            else
            {
                // log it and continue
                ConsumerLogger.interceptorNotFound(interceptorName);
            }
        }
        return interceptorInfos;
    }

    /**
     * A handle listed by two groups keeps the earlier group's interceptors. An empty map is not
     * stored, so a handle whose group produced no usable interceptors falls back to the "all"
     * entry at lookup.
     */
    private void mapProducerHandlesToClassifiedInterceptors(String[] producerHandles, Map<Class, List<Interceptor>> classifiedInterceptors)
    {
        // only populate non empty list
        if (!classifiedInterceptors.isEmpty())
        {
            if ((producerHandles != null) && (producerHandles.length > 0))
            {
                for (int j = 0; j < producerHandles.length; j++)
                {
                    String producerHandle = producerHandles[j];

                    // the first mapping of a producer handle wins
                    if (!interceptors.containsKey(producerHandle))
                    {
                        interceptors.put(producerHandle, classifiedInterceptors);
                    }
                }
            }
            else
            {
                // apply the interceptors to all the producers (they are the common interceptors)
                if (!interceptors.containsKey(ALL_PRODUCERS))
                {
                    interceptors.put(ALL_PRODUCERS, classifiedInterceptors);
                }
            }
        }
    }

    /**
     * Resolved with Class.forName, which uses the class loader of this class.
     */
    private Class getClass(String className)
            throws ClassNotFoundException
    {
        return Class.forName(className);
    }

    /**
     * Builds one list for each of the seven interceptor interfaces, keyed by that interface. A
     * class implementing two interfaces appears in both lists, and each list gets its own
     * Interceptor object.
     */
    private Map<Class, List<Interceptor>> classifyInterceptors(InterceptorInfo[] interceptorInfos)
    {
        // instantiate all the interceptors

        // create empty map
        Map<Class, List<Interceptor>> classifiedInterceptors = new HashMap();

        // filter the various types
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IInitCookieInterceptor.class, IInitCookieRequestContext.class, IInitCookieResponseContext.class);
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IGetMarkupInterceptor.class, IGetMarkupRequestContext.class, IGetMarkupResponseContext.class);
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IBlockingInteractionInterceptor.class, IBlockingInteractionRequestContext.class, IBlockingInteractionResponseContext.class);
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IHandleEventsInterceptor.class, IHandleEventsRequestContext.class, IHandleEventsResponseContext.class);
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IGetRenderDependenciesInterceptor.class, IGetRenderDependenciesRequestContext.class, IGetRenderDependenciesResponseContext.class);
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IReleaseSessionsInterceptor.class, IReleaseSessionsRequestContext.class, IReleaseSessionsResponseContext.class);
        classifyInterceptors(classifiedInterceptors, interceptorInfos, IGetResourceInterceptor.class, IGetResourceRequestContext.class, IGetResourceResponseContext.class);

        return classifiedInterceptors;
    }

    /**
     * Stores the list under interceptorClassType only when at least one configured class
     * implements it, pairing each interceptor with that operation's request and response context
     * types.
     */
    private void classifyInterceptors(Map<Class, List<Interceptor>> classifiedInterceptors, InterceptorInfo[] interceptorInfos,
                                      Class interceptorClassType,
                                      Class requestClass,
                                      Class responseClass)
    {


        // Filtering keeps the configured order, which sets the call order used by the pre, post,
        // fault and failure walks.
        List<InterceptorInfo> classifiedInterceptorInfos = filter(interceptorInfos, interceptorClassType);
        // only add non empty list
        if (!classifiedInterceptorInfos.isEmpty())
        {
            List<Interceptor> configuredInterceptors = createInterceptors(classifiedInterceptorInfos, requestClass, responseClass);
            // only add non empty list
            if (!configuredInterceptors.isEmpty())
            {
                classifiedInterceptors.put(interceptorClassType, configuredInterceptors);
            }
        }
    }

    /**
     * Keeps the entries whose class is the given interface or implements it, skipping null slots
     * left by failed name or class lookups.
     */
    private List<InterceptorInfo> filter(InterceptorInfo[] interceptorInfos, Class interceptorType)
    {

        List<InterceptorInfo> list = new ArrayList(2);
        for (int i = 0; i < interceptorInfos.length; i++)
        {
            InterceptorInfo interceptorInfo = interceptorInfos[i];
            if ((interceptorInfo != null) &&
                    (interceptorInfo.getInterceptorClass() != null) &&
                    (interceptorType.isAssignableFrom(interceptorInfo.getInterceptorClass())))
            {
                list.add(interceptorInfo);
            }
        }
        return list;
    }

    /**
     * Creates a new Interceptor for each entry, in list order, passing the request and response
     * types of the operation being classified.
     */
    private List<Interceptor> createInterceptors(List<InterceptorInfo> interceptorInfos,
            Class requestClass, Class responseClass)
    {
        ArrayList<Interceptor> interceptors = new ArrayList<Interceptor>();

        for (int i = 0; i < interceptorInfos.size(); i++)
        {
            InterceptorInfo interceptorInfo = interceptorInfos.get(i);

            Interceptor interceptor = new Interceptor(interceptorInfo.getInterceptorName(),
                    interceptorInfo.getInterceptorClass(),
                    requestClass, responseClass);
            interceptors.add(interceptor);
        }
        // The list is kept in the table for as long as the manager lives, so spare capacity is
        // released.
        interceptors.trimToSize();

        return interceptors;
    }

    /**
     * Pairs a configured name with its loaded class until classification decides which interface
     * lists it belongs to.
     */
    private static class InterceptorInfo
    {
        private String interceptorName;
        private Class interceptorClass;

        public InterceptorInfo(String interceptorName, Class interceptorClass)
        {
            this.interceptorName = interceptorName;
            this.interceptorClass = interceptorClass;
        }

        public String getInterceptorName()
        {
            return interceptorName;
        }

        public Class getInterceptorClass()
        {
            return interceptorClass;
        }
    }

}
