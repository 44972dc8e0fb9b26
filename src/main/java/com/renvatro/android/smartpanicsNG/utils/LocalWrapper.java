package com.renvatro.android.smartpanicsNG.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Envuelve un contexto con el idioma elegido en la aplicación, para que los recursos se lean en
 * ese idioma.
 */
public class LocalWrapper extends ContextWrapper {

    public LocalWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        // A copy of the current configuration, so only the locale changes.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(language));
        return new LocalWrapper(context.createConfigurationContext(config));
    }

    /**
     * "en-us" da Locale("en", "US") y "es" da Locale("es").
     */
    public static Locale getLocale(String language) {
        // Only the first two parts are used: "en-us-x" gives Locale("en", "US"). A null language
        // throws.
        String[] parts = language.split("-");
        if (parts.length > 1) {
            // The region is upper-cased with Locale.US so the result does not depend on the device
            // language.
            return new Locale(parts[0], parts[1].toUpperCase(Locale.US));
        }
        return new Locale(parts[0]);
    }
}
