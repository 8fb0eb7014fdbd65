// Stand-in for the Google Places SDK (com.google.android.libraries.places), which no registry
// serves: only the members the app calls. Places keeps the key and locale it is initialized with.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {

    private static String apiKey;
    private static Locale locale;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key, Locale resultLocale) {
        apiKey = key;
        locale = resultLocale;
    }

    public static synchronized boolean isInitialized() {
        return apiKey != null;
    }

    /** The locale results are given in, or the default one before initialize. */
    public static synchronized Locale getLocale() {
        return locale != null ? locale : Locale.getDefault();
    }
}
