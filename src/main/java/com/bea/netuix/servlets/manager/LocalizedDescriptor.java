package com.bea.netuix.servlets.manager;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The descriptors of one window state or mode in all the locales netuix-config.xml gives,
 * and the choice among them for a request's preferred locales.
 */
public class LocalizedDescriptor {
    private final Locale defaultLocale;
    private final boolean localizationEnabled;
    private final Map<Locale, Descriptor> descriptors;

    /** A descriptor added without a locale, used for every locale. */
    private Descriptor anyLocaleDescriptor;

    /**
     * @param defaultLocale the web app's default locale, used when no preferred locale matches
     * @param size the number of locales expected
     * @param localizationEnabled false to ignore the preferred locales and use the default one
     */
    public LocalizedDescriptor(Locale defaultLocale, int size, boolean localizationEnabled) {
        this.defaultLocale = defaultLocale;
        this.localizationEnabled = localizationEnabled;
        // LinkedHashMap keeps the order of insertion, which the last fallback of getDescriptor
        // needs to pick the first descriptor added. Twice the expected size stays under the 0.75
        // load factor, so adding that many locales never rehashes; a size of 0 still gives a
        // capacity of 2.
        this.descriptors = new LinkedHashMap<Locale, Descriptor>(Math.max(size, 1) * 2);
    }

    /**
     * Adds a descriptor that applies whatever the locale.
     */
    public void addDescriptor(Descriptor descriptor) {
        // A later call replaces the earlier one; only one descriptor without a locale is kept.
        anyLocaleDescriptor = descriptor;
    }

    /**
     * Adds the descriptor for a locale; a later one for the same locale replaces it.
     *
     * @param language the language code, e.g. "en"
     * @param country the country code, or null
     * @param variant the variant, or null
     */
    public void addDescriptor(String language, String country, String variant,
                              Descriptor descriptor) {
        // Nulls become "" and spaces are trimmed, so ("en", null, null) and (" en ", "", "") give
        // the same key as new Locale("en"), which find looks up.
        Locale locale = new Locale(trim(language), trim(country), trim(variant));
        descriptors.put(locale, descriptor);
    }

    /**
     * Chooses the descriptor for the first preferred locale that has one, trying each locale
     * as given, then without its variant, then by language alone. Without a match (or with
     * localization off) the default locale is tried the same way; then the descriptor added
     * without a locale, then the first one added.
     *
     * @param locales the preferred locales (Locale objects), best first; may be null
     * @return the descriptor, or null if none was added
     */
    public Descriptor getDescriptor(Enumeration locales) {
        if (localizationEnabled && locales != null) {
            while (locales.hasMoreElements()) {
                Object next = locales.nextElement();
                // Elements that are not Locale objects are skipped instead of failing the cast.
                if (next instanceof Locale) {
                    Descriptor descriptor = find((Locale) next);
                    if (descriptor != null) {
                        return descriptor;
                    }
                }
            }
        }
        // Also reached when localization is off, so the default locale decides then.
        if (defaultLocale != null) {
            Descriptor descriptor = find(defaultLocale);
            if (descriptor != null) {
                return descriptor;
            }
        }
        if (anyLocaleDescriptor != null) {
            return anyLocaleDescriptor;
        }
        if (!descriptors.isEmpty()) {
            return descriptors.values().iterator().next();
        }
        return null;
    }

    private Descriptor find(Locale locale) {
        Descriptor descriptor = descriptors.get(locale);
        // For en_US_POSIX the lookups are en_US_POSIX, then en_US, then en. A locale with only a
        // language is tried only as given.
        if (descriptor == null && locale.getVariant().length() > 0) {
            descriptor = descriptors.get(new Locale(locale.getLanguage(), locale.getCountry()));
        }
        if (descriptor == null && locale.getCountry().length() > 0) {
            descriptor = descriptors.get(new Locale(locale.getLanguage()));
        }
        return descriptor;
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
