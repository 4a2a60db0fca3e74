/*
 * Stand-in for the personalization layer's configuration module factory, which no registry
 * serves. The server read descriptor beans from deployment descriptors; here each bean class has
 * a file of its own in the web application, read with the JDK's DOM parser on first use:
 *   WEB-INF/wsrp-consumer-handler-config.xml   WsrpConsumerHandlerConfigBean
 *   WEB-INF/wsrp-user-property-map.xml         WsrpUserPropertyMapBean
 */
package com.bea.p13n.descriptor.module;

import com.bea.netuix.xml.util.DomToolkit;
import com.bea.wsrp.config.consumer.web.handlers.InterceptorConfigBean;
import com.bea.wsrp.config.consumer.web.handlers.InterceptorGroupConfigBean;
import com.bea.wsrp.config.consumer.web.handlers.WsrpConsumerHandlerConfigBean;
import com.bea.wsrp.config.consumer.web.userprop.WsrpUserPropertyMapBean;
import com.bea.wsrp.util.DomUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Hands out the configuration (descriptor bean) of a web application by bean class. The files:
 * <pre>
 * &lt;wsrp-consumer-handler-config&gt;
 *   &lt;interceptor&gt;
 *     &lt;name&gt;note&lt;/name&gt;
 *     &lt;class-name&gt;sample.interceptors.MarkupNoteInterceptor&lt;/class-name&gt;
 *   &lt;/interceptor&gt;
 *   &lt;interceptor-group&gt;            (no producer-handle: the group of all producers)
 *     &lt;producer-handle&gt;standin&lt;/producer-handle&gt;
 *     &lt;interceptor-name&gt;note&lt;/interceptor-name&gt;
 *   &lt;/interceptor-group&gt;
 * &lt;/wsrp-consumer-handler-config&gt;
 *
 * &lt;wsrp-user-property-map&gt;
 *   &lt;property-map&gt;
 *     &lt;producer-handle&gt;standin&lt;/producer-handle&gt;
 *     &lt;property-mapper-class-name&gt;...&lt;/property-mapper-class-name&gt;   (optional)
 *     &lt;user-property&gt;
 *       &lt;local-property&gt;Demographics/city&lt;/local-property&gt;
 *       &lt;producer-property&gt;Location/town&lt;/producer-property&gt;
 *     &lt;/user-property&gt;
 *   &lt;/property-map&gt;
 * &lt;/wsrp-user-property-map&gt;
 * </pre>
 * The elements are in no namespace. Each bean is read once per web
 * application and kept in its servlet context.
 */
public final class ConfigModuleFactory {
    private static final String HANDLER_CONFIG = "/WEB-INF/wsrp-consumer-handler-config.xml";

    private static final String USER_PROPERTY_MAP = "/WEB-INF/wsrp-user-property-map.xml";

    private ConfigModuleFactory() {
    }

    /**
     * The bean of the class read from the web application's file for it, or null when there is
     * no such file (no configuration is a valid state) or it cannot be read (which is logged).
     */
    public static Object getDescriptorBean(ServletContext servletContext, Class<?> beanClass) {
        if (servletContext == null) {
            return null;
        }
        String key = ConfigModuleFactory.class.getName() + ':' + beanClass.getName();
        synchronized (ConfigModuleFactory.class) {
            Optional<?> bean = (Optional<?>) servletContext.getAttribute(key);
            if (bean == null) {
                bean = Optional.ofNullable(read(servletContext, beanClass));
                servletContext.setAttribute(key, bean);
            }
            return bean.orElse(null);
        }
    }

    private static Object read(ServletContext servletContext, Class<?> beanClass) {
        boolean handlers = beanClass == WsrpConsumerHandlerConfigBean.class;
        if (!handlers && beanClass != WsrpUserPropertyMapBean.class) {
            return null;
        }
        String path = handlers ? HANDLER_CONFIG : USER_PROPERTY_MAP;
        try (InputStream in = servletContext.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            // faults are reported only through the exception
            Element root = DomToolkit.parse(in, new DefaultHandler(), null, false, true).getDocumentElement();
            String rootName = path.substring("/WEB-INF/".length(), path.length() - ".xml".length());
            if (!rootName.equals(root.getLocalName())) {
                throw new SAXException("the root element is not " + rootName);
            }
            return handlers ? handlerConfig(root) : userPropertyMap(root);
        } catch (Exception e) {
            servletContext.log("Could not read " + path + "; its configuration is left out", e);
            return null;
        }
    }

    private static WsrpConsumerHandlerConfigBean handlerConfig(Element root) throws SAXException {
        WsrpConsumerHandlerConfigBean bean = new WsrpConsumerHandlerConfigBean();
        for (Element interceptor : children(root, "interceptor")) {
            bean.addInterceptor(new InterceptorConfigBean(text(interceptor, "name", true),
                                                          text(interceptor, "class-name", true)));
        }
        for (Element group : children(root, "interceptor-group")) {
            bean.addInterceptorGroup(new InterceptorGroupConfigBean(
                texts(group, "producer-handle"), texts(group, "interceptor-name")));
        }
        return bean;
    }

    private static WsrpUserPropertyMapBean userPropertyMap(Element root) throws SAXException {
        WsrpUserPropertyMapBean bean = new WsrpUserPropertyMapBean();
        for (Element map : children(root, "property-map")) {
            String producerHandle = text(map, "producer-handle", true);
            for (Element property : children(map, "user-property")) {
                bean.addUserProperty(producerHandle, text(property, "local-property", true),
                                     text(property, "producer-property", true));
            }
            String mapper = text(map, "property-mapper-class-name", false);
            if (mapper != null) {
                bean.setPropertyMapperClassName(producerHandle, mapper);
            }
        }
        return bean;
    }

    private static List<Element> children(Element parent, String localName) {
        return DomUtils.getChildElements(parent, null, localName);
    }

    /**
     * The trimmed text of the first child of the name; null when there is none or it is empty.
     *
     * @throws SAXException when it is required and null
     */
    private static String text(Element parent, String localName, boolean required)
        throws SAXException {
        List<Element> found = children(parent, localName);
        String text = found.isEmpty() ? "" : found.get(0).getTextContent().trim();
        if (text.isEmpty() && required) {
            throw new SAXException(parent.getLocalName() + " without " + localName);
        }
        return text.isEmpty() ? null : text;
    }

    private static String[] texts(Element parent, String localName) {
        List<Element> found = children(parent, localName);
        String[] texts = new String[found.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = found.get(i).getTextContent().trim();
        }
        return texts;
    }
}
