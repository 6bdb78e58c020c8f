/*
 * Wraps a standard ResourceBundle loaded through a given class loader. The constructor is private,
 * so instances come only from getBundle, and lookups go straight to the bundle.
 */
package com.tf.common.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A bundle of strings loaded for a locale.
 */
public class Resources {
    private final ResourceBundle bundle;

    private Resources(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public static Resources getBundle(String baseName, Locale locale, ClassLoader loader) {
        return new Resources(ResourceBundle.getBundle(baseName, locale, loader));
    }

    /** The string of key; throws MissingResourceException when the bundle has none. */
    public String getString(String key) {
        return bundle.getString(key);
    }
}
