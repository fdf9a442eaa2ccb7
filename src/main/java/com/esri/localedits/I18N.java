/*
 * Maps each enum constant to a localized string by looking up its name in a resource bundle loaded
 * once at class initialization; when loading failed or the key is missing, the name goes to
 * I18Ncaf.flagText instead.
 */
package com.esri.localedits;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.corebounce.caf.I18Ncaf;

/**
 * I18N provides internationalized strings for the UI.
 */
public enum I18N {

	RESET_ATTRIBUTES;

	private static final ResourceBundle RESOURCE_BUNDLE;
	static {
		RESOURCE_BUNDLE = getBundle();
	}

	static ResourceBundle getBundle() {
		try {
			return ResourceBundle.getBundle("I18N", Locale.getDefault(), new ResourceBundle.Control() {
				@Override
				public String toBundleName(String baseName, Locale locale) {
					String bundleName = super.toBundleName(baseName, locale);
					// The locale-specific name from the default Control gets a path prefix, so
					// bundles are looked up under /OSGI-INF/l10n/.
					return "/OSGI-INF/l10n/" + bundleName;
				}
			});
		} catch (Throwable e) {
			// Any failure, errors included, yields null, so lookups fall back to flagged text
			// instead of class initialization failing.
			e.printStackTrace();
			return null;
		}
	}

	public String value() {
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(toString())) {
			return RESOURCE_BUNDLE.getString(toString());
		}
		return I18Ncaf.flagText(toString());
	}

	public String value(Object... params) {
		if (RESOURCE_BUNDLE != null && RESOURCE_BUNDLE.containsKey(toString())) {
			return MessageFormat.format(RESOURCE_BUNDLE.getString(toString()), params);
		}
		// This fallback drops params.
		return I18Ncaf.flagText(toString());
	}

}
