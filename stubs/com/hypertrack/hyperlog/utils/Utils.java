// Stands in for HyperLog's com.hypertrack.hyperlog.utils.Utils (HyperLog-Android 0.0.x, not served
// by any registry): only the two calls that logging3/HyperLog makes, storing the log format in
// shared preferences as JSON.
package com.hypertrack.hyperlog.utils;

import android.content.Context;

import com.google.gson.Gson;

import logging3.LogFormatter;

public class Utils {

    private static final String PREFS = "com.hyperlog:SharedPreference";
    private static final String FORMAT_KEY = "com.hyperlog:LogFormat";

    public static void saveLogFormat(Context context, LogFormatter format) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(FORMAT_KEY, new Gson().toJson(format)).apply();
    }

    public static LogFormatter getLogFormat(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(FORMAT_KEY, null);
        LogFormatter format = json == null ? null : new Gson().fromJson(json, LogFormatter.class);
        return format != null ? format : new LogFormatter(context);
    }
}
