/*
 * Maps a web-app resource path to a locale-specific variant, using one shared instance whose
 * InternalManager indexes each resource file name to the directories that contain it. getInstance
 * builds or rebuilds that manager under a read/write lock whenever the web-app path listing
 * reports a newer reload than the manager's last load, and a servlet lifecycle listener drops it
 * when the context is destroyed. A resolve call gets the request's locales from the configured
 * LocaleProvider, then tries each locale in turn: a cached answer, a locale subdirectory of the
 * path, a match against the index, and finally the default locale. It stops at the first hit, and
 * hits are cached per path and locale until the next rebuild.
 */
package com.bea.netuix.servlets.l10n;

import com.bea.netuix.i18n.NetUIxLogger;
import com.bea.netuix.servlets.manager.AppDescriptor;
import com.bea.netuix.servlets.util.LoadAllWebAppPaths;
import com.bea.netuix.servlets.util.WebAppPaths;
import com.bea.netuix.util.ServletLifecycleListener;
import com.bea.netuix.util.ServletLifecycleService;
import com.bea.p13n.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

public class L10nResourceManager {

	private static final Debug debug = Debug.getInstance(L10nResourceManager.class);

	private static final String SLASH = "/";

	/**
	 * Request attribute under which the preferred-locale list is kept, so the locale provider is
	 * consulted once per request.
	 */
	private static final String PREF_LOCALES_KEY = "BEA_PF_PREF_LOCALES";

	/**
	 * Created eagerly; its internal manager is built lazily by ensureReloaded.
	 */
	private static L10nResourceManager instance = new L10nResourceManager();

	/**
	 * Null until the first getInstance call and again after context destruction. It is volatile so
	 * that resolve calls, which read it without the lock, see a fully constructed manager. The
	 * public accessors below dereference it directly, so getInstance(context) must run before
	 * them.
	 */
	private volatile InternalManager internal = null;

	/**
	 * Static because it guards the single instance's internal field: readers check freshness, and
	 * writers replace or clear the manager.
	 */
	private static ReadWriteLock lock = new ReentrantReadWriteLock();

	private L10nResourceManager() {

	}

	/**
	 * Staleness is checked only here and in ensureReloaded, not in resolve, so a caller that keeps
	 * the returned instance must call one of them to pick up later path changes.
	 */
	public static L10nResourceManager getInstance(ServletContext context) {
		instance.ensureReloaded(context);
		return instance;
	}

	private static void destroyInternal() {
		// Indicates that the context-scoped listeners are being destroyed.
		Lock writeLock = lock.writeLock();
		writeLock.lock();
		// Clearing the field makes the next getInstance build a fresh manager and register a new
		// listener.
		instance.internal = null;
		writeLock.unlock();
	}

	/**
	 * Rechecks staleness using the context the current manager was built with, and does nothing
	 * before the first build or after destruction.
	 */
	public void ensureReloaded() {
		if (internal != null) {
			ensureReloaded(internal.context);
		}
	}

	private void ensureReloaded(ServletContext context) {
		// Fast path
		Lock readLock = lock.readLock();
		boolean needToReload = false;
		readLock.lock();
		try {
			// If internal has not been instantiated or if it needs to be
			// reloaded
			needToReload = (internal == null || internal.timeToReload());
		} finally {
			readLock.unlock();
		}

		// hasn't been instantiated or needs to be reloaded
		if (needToReload) {
			// Slow path
			Lock writeLock = lock.writeLock();
			// The condition is tested again under the write lock because another thread may have
			// rebuilt the manager between the read unlock and this lock; without the recheck, both
			// threads would rebuild.
			writeLock.lock();
			try {
				// If internal has not been instantiated or if it needs to be
				// reloaded
				if (internal == null || internal.timeToReload()) {
					// The listener is registered only when no manager exists, that is on the first
					// build or after destruction, so a staleness rebuild adds no second listener.
					// A registration failure is logged and the manager is still built.
					if (internal == null) {
						try {
							ServletLifecycleService.addServletLifecycleListener(context, new ServletLifecycleListenerImpl());
						} catch (ServletException cause) {
							NetUIxLogger.logTaskException("getInstance", L10nResourceManager.class.getName(), cause);
						}
					}
					// A rebuild replaces the whole manager, so the resolved-path and pattern
					// caches start empty.
					internal = new InternalManager(context);
				}
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * Retrieves an enumeration of locale instances from a servlet request,
	 * in the order given by the configured locale provider.
	 * 
	 * @param request
	 *            the servlet request
	 * @return the enumeration of preferred locales for the servlet request
	 */
	public Enumeration<Locale> getPreferredLocales(ServletRequest request) {
		return internal.getPreferredLocales(request);
	}

	public ArrayList<Locale> getPreferredLocalesAsList(ServletRequest request) {
		return internal.getPreferredLocalesAsList(request);
	}

	public String resolve(String path, ServletRequest request) {
		// With localization disabled the path comes back as is; in that case the manager never
		// created its WebAppPaths.
		if (!AppDescriptor.getInstance().isLocalizationEnabled())
			return path;
		return internal.resolve(path, request);
	}

	public String resolve(String path, ServletRequest request, ResolvedLocale resolvedLocale) {
		if (!AppDescriptor.getInstance().isLocalizationEnabled())
			return path;
		return internal.resolve(path, request, resolvedLocale);
	}

	public String resolve(String path, Enumeration locales) {
		if (!AppDescriptor.getInstance().isLocalizationEnabled())
			return path;
		return internal.resolve(path, locales);
	}

	public String resolve(String path, Enumeration locales, ResolvedLocale resolvedLocale) {
		if (!AppDescriptor.getInstance().isLocalizationEnabled())
			return path;
		return internal.resolve(path, locales, resolvedLocale);
	}

	public LocaleProvider getLocaleProvider() {
		return internal.localeProvider;
	}

	// just a convenience class for using as a hashmap key
	private static class ResourceKey {
		private String path;
		private Locale locale;

		public ResourceKey(String path, Locale locale) {
			this.path = path;
			this.locale = locale;
		}

		/**
		 * Null-safe comparison: two keys are equal when their paths and their locales are each
		 * equal or both null.
		 */
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof ResourceKey))
				return false;

			final ResourceKey resourceKey = (ResourceKey) o;

			if (locale != null ? !locale.equals(resourceKey.locale) : resourceKey.locale != null)
				return false;
			if (path != null ? !path.equals(resourceKey.path) : resourceKey.path != null)
				return false;

			return true;
		}

		/**
		 * Computes 29 * pathHash + localeHash, using 0 for a null field, which is consistent with
		 * equals.
		 */
		public int hashCode() {
			int result;
			result = (path != null ? path.hashCode() : 0);
			result = 29 * result + (locale != null ? locale.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Holds one snapshot of the resource index and its derived caches; a newer snapshot replaces
	 * it rather than being reloaded in place.
	 */
	private static final class InternalManager {

		/**
		 * Compared against the WebAppPaths reload time to detect staleness.
		 */
		private long lastLoaded;

		/**
		 * Maps a bare file name such as logo.gif to each directory, with trailing slash, that
		 * holds it. It is filled by load during construction and only read afterwards.
		 */
		private HashMap<String, List<String>> rawResources;

		/**
		 * Holds positive results only, keyed by path and locale; misses are recomputed on every
		 * call.
		 */
		private ConcurrentHashMap<ResourceKey, String> matchedResources;

		/**
		 * Maps each locale to its ordered fallback directory patterns.
		 */
		private ConcurrentHashMap<Locale, List<String>> patternCache;

		private ServletContext context;

		private LocaleProvider localeProvider;

		private WebAppPaths webAppPaths;

		// Must be instantiated lazily inside a write lock
		protected InternalManager(ServletContext context) {
			this.context = context;
			rawResources = new HashMap<String, List<String>>();
			matchedResources = new ConcurrentHashMap<ResourceKey, String>();
			patternCache = new ConcurrentHashMap<Locale, List<String>>();
			setupLocaleProvider();
			// only create WebAppPaths if localization is enabled
			if (AppDescriptor.getInstance().isLocalizationEnabled()) {
				webAppPaths = WebAppPaths.Factory.getInstance(context);
				webAppPaths.ensureReloaded();
			}
			// Runs last because it reads the WebAppPaths resource list set up just above. With
			// localization disabled it returns early and leaves the index empty.
			load();
		}

		public Enumeration<Locale> getPreferredLocales(ServletRequest request) {
			return Collections.enumeration(getPreferredLocalesAsList(request));
		}

		public ArrayList<Locale> getPreferredLocalesAsList(ServletRequest request) {
			return getPreferredLocalesAsList0(request);
		}

		private ArrayList<Locale> getPreferredLocalesAsList0(ServletRequest request) {
			// Repeat calls within one request return the same mutable list without querying the
			// provider again, so a caller that changes the list changes it for later calls too.
			ArrayList<Locale> preferredLocales = (ArrayList<Locale>) request.getAttribute(L10nResourceManager.PREF_LOCALES_KEY);
			if (preferredLocales == null) {
				preferredLocales = new ArrayList<Locale>();
				Enumeration e = localeProvider.getLocales(request, context);
				while (e.hasMoreElements()) {
					preferredLocales.add((Locale) e.nextElement());
				}
				request.setAttribute(L10nResourceManager.PREF_LOCALES_KEY, preferredLocales);
			}
			return preferredLocales;
		}

		public String resolve(String path, ServletRequest request) {
			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return path;
			return resolve(path, request, null);
		}

		public String resolve(String path, ServletRequest request, ResolvedLocale resolvedLocale) {
			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return path;
			ArrayList<Locale> locales = getPreferredLocalesAsList0(request);
			return resolve(path, locales, resolvedLocale);
		}

		public String resolve(String path, Enumeration locales) {
			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return path;
			return resolve(path, locales, null);
		}

		public String resolve(String path, Enumeration locales, ResolvedLocale resolvedLocale) {
			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return path;
			String resolvedPath;
			// try each locale we have, to the end, else return original path
			resolvedPath = null;
			// Consumes the enumeration, so the caller cannot reuse it afterwards.
			while (locales.hasMoreElements()) {
				Locale locale = (Locale) locales.nextElement();
				// if all resolved paths were null, we will exit loop and return
				// path
				resolvedPath = resolveInternal(path, locale, resolvedLocale);
				// The first locale that yields any non-null path wins, including the
				// default-locale case that returns the path unchanged.
				if (resolvedPath != null)
					return resolvedPath;
			}
			// darn, couldn't get a resolved path
			return path;
		}

		/**
		 * Performs the same search over a list; the request-based overload uses it with the cached
		 * preferred-locale list.
		 */
		public String resolve(String path, List<Locale> locales, ResolvedLocale resolvedLocale) {
			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return path;
			String resolvedPath;
			// try each locale that we have
			resolvedPath = null;
			for (int i = 0; i < locales.size(); ++i) {
				Locale locale = (Locale) locales.get(i);
				resolvedPath = resolveInternal(path, locale, resolvedLocale);
				if (resolvedPath != null)
					return resolvedPath;
			}
			// darn, couldn't get a resolved path
			return path;
		}

		private String resolveInternal(String path, Locale locale, ResolvedLocale resolvedLocale) {
			ResourceKey key = new ResourceKey(path, locale);
			String resolvedPath = null;
			resolvedPath = (String) matchedResources.get(key);
			if (debug.ON) {
				debug.out("The cached resolved path for the given path <" + path + "> is <" + resolvedPath + '>');
			}
			// Example: with default locale en, a request locale en_GB that finds no localized copy
			// resolves to the path itself, and that result is cached and ends the caller's search
			// before later locales are tried.
			if (resolvedPath == null) {
				// first try a match for this locale
				if ((resolvedPath = resolveInternal(path, locale)) == null) {
					// If that fails, try matching the default locale
					if (defaultMatch(locale))
						resolvedPath = path;
				}
				if (resolvedPath != null) {
					matchedResources.put(key, resolvedPath);
				}
			}
			// The result object is filled on every attempt, hit or miss, so after a full miss it
			// holds the last locale tried and a null localized URI.
			if (resolvedLocale != null) {
				resolvedLocale.setOriginalUri(path);
				resolvedLocale.setLocalizedUri(resolvedPath);
				resolvedLocale.setLocale(locale);
			}
			return resolvedPath;
		}

		private String resolveInternal(String path, Locale locale) {

			String resourcePath = null;

			// Null, WEB-INF, META-INF and root paths are returned unchanged; a non-null one counts
			// as a hit and ends the search at the first locale.
			if (path == null || path.startsWith("/WEB-INF") || path.startsWith("/META-INF") || path.equals("/"))
				return path;

			// first try for a direct directory match
			String localizedDir = checkDir(path, locale);

			// A locale subdirectory of the requested path takes priority over a match against the
			// indexed files.
			if (localizedDir != null)
				return localizedDir;
			// else try for a pattern match
			else {
				resourcePath = resolveInternalMatch(path, locale);
				return resourcePath;
			}
		}

		private String resolveInternalMatch(String path, Locale locale) {
			// Splits off the file name; for a path without a slash, the whole path is the name.
			int index = path.lastIndexOf(L10nResourceManager.SLASH);
			// Gets the resource name. If none, the entire path is taken as the
			// resource.
			String name = path.substring(index + 1);
			// Gets the directory of the resource. 
			String dir = "";
            if (index != -1) {
                    dir = path.substring(0, index);
            }
            if (dir.length() == 0) {
                    dir = L10nResourceManager.SLASH;
            }
			if (debug.ON)
				debug.out("Searching for " + name + " under " + dir + " in locale " + locale);
			// Only directories that contain a file of the same name are candidates.
			List<String> l10nDirs = (List<String>) rawResources.get(name);
			String match = null;
			if (l10nDirs != null) {
				match = match(path, l10nDirs, name, locale);
			}
			if (debug.ON) {
				if (match != null)
					debug.out("The localized match found for: " + path + " Locale=" + locale);
			}

			return match;
		}

		/**
		 * Empty fields of the configured default locale act as wildcards. With default en, request
		 * locales en and en_GB match while fr does not; with a fully empty default, every locale
		 * matches.
		 */
		private boolean defaultMatch(Locale locale) {
			boolean localeMatch = false;
			// check for a match with the default locale
			Locale defaultLocale = AppDescriptor.getInstance().getDefaultLocale();
			String defaultLanguage = defaultLocale.getLanguage();
			String defaultCountry = defaultLocale.getCountry();
			String defaultVariant = defaultLocale.getVariant();
			localeMatch = (defaultLanguage.length() == 0 || defaultLanguage.equals(locale.getLanguage())) && (defaultCountry.length() == 0 || defaultCountry.equals(locale.getCountry())) && (defaultVariant.length() == 0 || defaultVariant.equals(locale.getVariant()));
			if (debug.ON)
				debug.out("The request locale \"" + locale + "\" does" + (localeMatch ? "" : " not") + " localeMatch the default locale \"" + defaultLocale + '"');
			return localeMatch;
		}

		/**
		 * Example: dir /images/ with locale fr_CA is trimmed to /images, then /images/fr_CA/ and
		 * /images/fr/ are checked, and the first that WebAppPaths reports as a directory is
		 * returned. Paths of two characters or fewer are skipped.
		 */
		private String checkDir(String dir, Locale locale) {
			String localizedDir = null;
			String dirPath = dir;
			int dpLen = dirPath.length();
			// if path is just "/", that's not interesting
			if (dpLen > 2) {
				// if path ends in '/', remove it
				if (dirPath.charAt(dpLen - 1) == '/') {
					dirPath = dirPath.substring(0, dpLen - 1);
				}

				if (localizedDir == null) {
					List<String> list = getPatterns(locale);
					int listSize = list.size();
					StringBuilder dirPathBuffer = new StringBuilder(dirPath);
					int dirPathLength = dirPath.length();
					for (int i = 0; (i < listSize) && (localizedDir == null); i++) {
						String tmp = dirPathBuffer.append(list.get(i)).toString();
						// reset
						dirPathBuffer.setLength(dirPathLength);
						if (debug.ON)
							debug.out("Checking locale directory: " + tmp);
						// if this is a match
						if (webAppPaths.directoryExists(tmp)) {
							localizedDir = tmp;
						}
					}
				}
			}
			return localizedDir;
		}

		/**
		 * Tries patterns from most to least specific and, for each, every indexed directory
		 * containing it, cutting the pattern out and comparing the rest plus the name with the
		 * path. Example: path /skins/default/logo.gif, pattern /fr/, directory /skins/fr/default/
		 * gives index 6, so /skins/ + default/ + logo.gif equals the path and
		 * /skins/fr/default/logo.gif is returned.
		 */
		private String match(String path, List<String> l10nDirs, String name, Locale locale) {
			List<String> patterns = getPatterns(locale);
			for (int i = 0; i < patterns.size(); i++) {
				String pattern = patterns.get(i);
				for (int j = 0; j < l10nDirs.size(); j++) {
					String l10nDir = (String) l10nDirs.get(j);
					if (debug.ON) {
						debug.out("Pattern: " + pattern);
						debug.out("l10nDir: " + l10nDir);
					}
					int index = l10nDir.indexOf(pattern);

					if (index != -1) {
						StringBuilder str = new StringBuilder();
						if (index > 0) {
							str.append(l10nDir.substring(0, index));
							if (str.charAt(str.length() - 1) != '/')
								str.append(L10nResourceManager.SLASH);
							str.append(l10nDir.substring(index + pattern.length()));
							if (str.charAt(str.length() - 1) != '/')
								str.append(L10nResourceManager.SLASH);
							str.append(name);
						} else {
							// A pattern at the start of the directory, as in /fr/skins/, leaves
							// skins/, so the leading slash is put back.
							str.append(L10nResourceManager.SLASH).append(l10nDir.substring(pattern.length()));
							if (str.charAt(str.length() - 1) != '/')
								str.append(L10nResourceManager.SLASH);
							str.append(name);
						}
						if (debug.ON) {
							debug.out("Testing: " + str + ' ' + path);
						}
						if (str.toString().equals(path)) {
							return l10nDir + name;
						}
					}
				}
			}

			return null;
		}

		/**
		 * Example: /a/b/c.jsp adds /a/b/ to the list for c.jsp; a path with no slash is filed
		 * under /.
		 */
		private void load() {

			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return;

			if (debug.ON)
				debug.out("Loading resources");

			long t0 = System.currentTimeMillis();
			rawResources.clear();
			matchedResources.clear();
			patternCache.clear();
			// Relies on the factory having returned a LoadAllWebAppPaths; any other implementation
			// makes this cast throw ClassCastException.
			Collection<String> allResources = ((LoadAllWebAppPaths) webAppPaths).getResources();
			Iterator<String> itor = allResources.iterator();
			while (itor.hasNext()) {
				String path = itor.next();
				int index = path.lastIndexOf(L10nResourceManager.SLASH);
				if (index < path.length()) {
					String resource = path.substring(index + 1);
					String dir = path.substring(0, index + 1);
					if (dir.length() == 0) {
						dir = L10nResourceManager.SLASH;
					}
					if (debug.ON)
						debug.out("Putting dir: " + dir);
					List<String> list = rawResources.get(resource);
					if (list == null) {
						list = new ArrayList<String>();
						list.add(dir);
						rawResources.put(resource, list);
					} else
						list.add(dir);
					if (debug.ON) {
						debug.out(dir + ' ' + resource);
					}
				}
			}
			lastLoaded = System.currentTimeMillis();
			if (debug.ON) {
				int resourceCount = rawResources.size();
				debug.out("Files loaded in " + (lastLoaded - t0) + " milliseconds.  Total Resources:  " + resourceCount);
			}
		}

		/**
		 * With localization disabled, webAppPaths is never created, so the early return also keeps
		 * this from dereferencing it.
		 */
		private boolean timeToReload() {
			// We don't reload anything if l10n is not enabled.
			if (!AppDescriptor.getInstance().isLocalizationEnabled())
				return false;
			if (lastLoaded < webAppPaths.getLastReloaded())
				return true;
			return false;
		}

		/**
		 * A locale with no language, country or variant falls back to the JVM default. Example:
		 * fr_CA_X yields /fr_CA_X/, /fr_CA/, /fr/; fr_CA yields /fr_CA/, /fr/; fr yields /fr/. A
		 * locale with a country but no language gets an empty list, so no localized directory or
		 * match is found for it.
		 */
		private List<String> getPatterns(Locale locale) {
			if (!hasLanguage(locale) && !hasCountry(locale) && !hasVariant(locale))
				locale = Locale.getDefault();
			List<String> patterns = (List<String>) patternCache.get(locale);
			if (patterns == null) {
				patterns = new ArrayList<String>();
				if (hasLanguage(locale) && hasCountry(locale) && hasVariant(locale)) {
					patterns.add(L10nResourceManager.SLASH + locale + L10nResourceManager.SLASH);
					patterns.add(L10nResourceManager.SLASH + new Locale(locale.getLanguage(), locale.getCountry(), "") + L10nResourceManager.SLASH);
					patterns.add(L10nResourceManager.SLASH + new Locale(locale.getLanguage(), "", "") + L10nResourceManager.SLASH);
				} else if (hasLanguage(locale) && hasCountry(locale) && !hasVariant(locale)) {
					patterns.add(L10nResourceManager.SLASH + new Locale(locale.getLanguage(), locale.getCountry(), "") + L10nResourceManager.SLASH);
					patterns.add(L10nResourceManager.SLASH + new Locale(locale.getLanguage(), "", "") + L10nResourceManager.SLASH);
				} else if (hasLanguage(locale) && !hasCountry(locale)) {
					patterns.add(L10nResourceManager.SLASH + new Locale(locale.getLanguage(), "", "") + L10nResourceManager.SLASH);
				}
				((ArrayList<String>) patterns).trimToSize();
				if (debug.ON) {
					debug.out("Patterns for locale " + locale);
					for (int i = 0; i < patterns.size(); i++) {
						debug.out("    " + patterns.get(i));
					}
				}
				patternCache.put(locale, patterns);
			}

			return patterns;
		}

		private boolean hasLanguage(Locale locale) {
			if (locale.getLanguage().length() == 0)
				return false;
			else
				return true;
		}

		private boolean hasCountry(Locale locale) {
			if (locale.getCountry().length() == 0)
				return false;
			else
				return true;
		}

		private boolean hasVariant(Locale locale) {
			if (locale.getVariant().length() == 0)
				return false;
			else
				return true;
		}

		/**
		 * A provider class named in the app descriptor is used only when localization is enabled.
		 * The factory substitutes DefaultLocaleProvider when no name is configured or the class
		 * cannot be loaded or instantiated.
		 */
		private void setupLocaleProvider() {
			if (AppDescriptor.getInstance().isLocalizationEnabled()) {
				String localeProviderName = AppDescriptor.getInstance().getLocaleProvider();

				if (debug.ON) {
					if (localeProviderName != null && localeProviderName.length() != 0) {
						debug.out("Using custom LocaleProvider:  " + localeProviderName);
					} else
						debug.out("locale-provider not specifed.  Using DefaultLocaleProvider");
				}
				localeProvider = LocaleProviderFactory.getProvider(localeProviderName);
			} else {
				localeProvider = new DefaultLocaleProvider();
			}
		}
	}

	/**
	 * Registered when the manager is first built; its destroy callback clears the shared manager
	 * so the next getInstance starts over.
	 */
	private static final class ServletLifecycleListenerImpl extends ServletLifecycleListener {
		private static final long serialVersionUID = 1L;

		public void destroy(ServletContext servletContext) {
			L10nResourceManager.destroyInternal();
		}
	}
}
