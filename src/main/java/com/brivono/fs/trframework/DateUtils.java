package com.brivono.fs.trframework;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

abstract class DateUtils {

    public static
    String formatDefault(Long millis) {
        return formatMillis(millis,
                "yyyy-MM-dd HH:mm:ss",
                TimeZone.getDefault());
    }

    public static
    String formatIso8601(Long millis) {
        // ZZ prints the zone offset as, for example, -0800, without a colon.
        return formatMillis(millis,
                "yyyy-MM-dd'T'HH:mm:ssZZ",
                TimeZone.getDefault());
    }

    public static
    String formatMillis(Long millis,
                        String pattern,
                        TimeZone tz) {
        // A null millis gives null rather than the epoch.
        return millis != null
                ? formatDate(new Date(millis), pattern, tz)
                : null;
    }

    public static
    String formatDate(Date date,
                      String pattern,
                      TimeZone tz) {
        if (date != null) {
            // A fresh formatter per call, since SimpleDateFormat is not thread-safe; Locale.US
            // keeps output independent of device locale.
            DateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
            formatter.setTimeZone(tz);
            return formatter.format(date);
        }
        return null;
    }


    public static
    TimeZone getUtcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }
}
