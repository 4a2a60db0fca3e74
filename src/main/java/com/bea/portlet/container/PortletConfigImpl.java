/*
 * Serves one portlet's configuration from its parsed descriptor: its name, init parameters,
 * supported locales and a resource bundle for each locale, plus the shared application context.
 * getResourceBundle builds each locale's bundle once and caches it in a concurrent map. Each
 * bundle puts the declared bundle in front of the descriptor's title, short-title and keywords.
 * Events, public render parameters and runtime options report nothing, and the default namespace
 * is the empty XML namespace.
 */
package com.bea.portlet.container;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * A portlet's configuration from its portlet.xml entry.
 */
class PortletConfigImpl implements PortletConfig {

    private final PortletDescriptor descriptor;
    private final PortletContextImpl context;
    private final ClassLoader classLoader;
    /**
     * Bundles already built, one per locale. A null locale is stored under the JVM default, so
     * both kinds of call share one entry.
     */
    private final Map<Locale, ResourceBundle> bundles = new ConcurrentHashMap<Locale, ResourceBundle>();

    PortletConfigImpl(PortletDescriptor descriptor, PortletContextImpl context, ClassLoader classLoader) {
        this.descriptor = descriptor;
        this.context = context;
        this.classLoader = classLoader;
    }

    public String getPortletName() {
        return descriptor.name;
    }

    public PortletContext getPortletContext() {
        return context;
    }

    /**
     * @return the portlet's resource-bundle for the locale, whose javax.portlet.title,
     *         javax.portlet.short-title and javax.portlet.keywords fall back to the
     *         portlet-info values
     */
    public ResourceBundle getResourceBundle(Locale locale) {
        Locale key = (locale == null) ? Locale.getDefault() : locale;
        // The cache is a plain map read with no lock. Two threads that miss at once each build a
        // bundle from the same descriptor, and the later put wins.
        ResourceBundle bundle = bundles.get(key);
        if (bundle == null) {
            ResourceBundle declared = null;
            if (descriptor.resourceBundle != null) {
                try {
                    // The lookup follows ResourceBundle's locale fallback, so asking for fr_CA may
                    // yield the fr or base bundle of that name.
                    declared = ResourceBundle.getBundle(descriptor.resourceBundle, key, classLoader);
                } catch (MissingResourceException e) {
                    // only the portlet-info values then
                }
            }
            // Built even when no bundle is declared or found, so the caller always gets a bundle
            // that carries the portlet-info values.
            bundle = new InfoBundle(declared, descriptor);
            bundles.put(key, bundle);
        }
        return bundle;
    }

    public String getInitParameter(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        // Unknown names give null. The descriptor keeps entries in declaration order, and
        // getInitParameterNames follows that order too.
        return descriptor.initParams.get(name);
    }

    public Enumeration<String> getInitParameterNames() {
        return Collections.enumeration(descriptor.initParams.keySet());
    }

    /**
     * Public render parameters are not supported: none.
     */
    public Enumeration<String> getPublicRenderParameterNames() {
        return Collections.emptyEnumeration();
    }

    public String getDefaultNamespace() {
        return XMLConstants.NULL_NS_URI;
    }

    /**
     * Portlet events are not supported: none.
     */
    public Enumeration<QName> getPublishingEventQNames() {
        return Collections.emptyEnumeration();
    }

    /**
     * Portlet events are not supported: none.
     */
    public Enumeration<QName> getProcessingEventQNames() {
        return Collections.emptyEnumeration();
    }

    public Enumeration<Locale> getSupportedLocales() {
        return Collections.enumeration(descriptor.supportedLocales);
    }

    /**
     * No container runtime options are supported.
     */
    public Map<String, String[]> getContainerRuntimeOptions() {
        return Collections.emptyMap();
    }

    /**
     * The declared bundle first, then the portlet-info values.
     */
    private static class InfoBundle extends ResourceBundle {
        private final ResourceBundle declared;
        /**
         * Only non-null portlet-info values are put. A key absent here makes handleGetObject
         * return null, which ResourceBundle treats as a missing key.
         */
        private final Map<String, String> info = new HashMap<String, String>();

        InfoBundle(ResourceBundle declared, PortletDescriptor descriptor) {
            this.declared = declared;
            putInfo("javax.portlet.title", descriptor.title);
            putInfo("javax.portlet.short-title", descriptor.shortTitle);
            putInfo("javax.portlet.keywords", descriptor.keywords);
        }

        private void putInfo(String key, String value) {
            if (value != null) {
                info.put(key, value);
            }
        }

        @Override
        protected Object handleGetObject(String key) {
            // containsKey is checked before getObject because the declared bundle's getObject
            // throws for a missing key; checking first lets the lookup fall through to the info
            // values. A declared javax.portlet.title therefore overrides the descriptor's title.
            if (declared != null && declared.containsKey(key)) {
                return declared.getObject(key);
            }
            return info.get(key);
        }

        @Override
        public Enumeration<String> getKeys() {
            // Info keys come first, then the declared ones. The set drops a key present in both,
            // so each key appears once.
            Set<String> keys = new LinkedHashSet<String>(info.keySet());
            if (declared != null) {
                keys.addAll(declared.keySet());
            }
            return Collections.enumeration(keys);
        }
    }
}
