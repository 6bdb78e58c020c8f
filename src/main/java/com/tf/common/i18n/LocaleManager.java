/*
 * Gives the application's locale, which is the JVM's default locale.
 */
package com.tf.common.i18n;

import java.util.Locale;

/**
 * The locale of the application.
 */
public class LocaleManager {
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
