/*
 * Instantiates a LocaleProvider by class name through its no-argument constructor. A null name
 * yields DefaultLocaleProvider. A class that cannot be found, instantiated or accessed, or is not
 * a LocaleProvider, is logged and also replaced by DefaultLocaleProvider.
 */
package com.bea.netuix.servlets.l10n;

import com.bea.netuix.logging.NetUIxLoggerFactory;

public class LocaleProviderFactory {
	public static LocaleProvider getProvider(String providerClassName) {
		if (providerClassName != null) {
			try {
				Class providerClass = Class.forName(providerClassName);
				LocaleProvider provider = (LocaleProvider) providerClass.newInstance();
				return provider;
			} catch (ClassCastException ccex) {
				NetUIxLoggerFactory.getLogger().badLocaleProviderInstance(providerClassName);
			} catch (ClassNotFoundException e) {
				NetUIxLoggerFactory.getLogger().unableToLoadLocaleProvider(providerClassName);
			} catch (InstantiationException iex) {
				NetUIxLoggerFactory.getLogger().unableToLoadLocaleProvider(providerClassName);
			} catch (IllegalAccessException iaex) {
				NetUIxLoggerFactory.getLogger().unableToLoadLocaleProvider(providerClassName);
			}
		}
		return new DefaultLocaleProvider();
	}
}
