package com.brivono.fs.trframework;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /** UTC epoch milliseconds of the given date and time (month 1-12). */
    public static
    long toMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance(getUtcTimeZone(), Locale.US);
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /** ISO-8601 UTC text with milliseconds, as dates are sent to the server; null gives null. */
    public static
    String formatDate(Long millis) {
        return formatMillis(millis, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", getUtcTimeZone());
    }

    /** Same form as formatDate, for dates written into uploaded JSON. */
    public static
    String formatJsonDate(long millis) {
        return formatDate(millis);
    }

    /** Same form as formatDate. */
    public static
    String formatTimestamp(long millis) {
        return formatDate(millis);
    }

    /** Local time with milliseconds, for log lines. */
    public static
    String formatForLog(long millis) {
        return formatMillis(millis, "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());
    }

    public static
    String formatMillis(long millis) {
        return formatForLog(millis);
    }

    /**
     * Reads a JSON date: "/Date(ms[+zone])/", digits of epoch milliseconds, or ISO-8601
     * ("yyyy-MM-dd'T'HH:mm:ss" with optional fraction and zone; UTC when no zone is given).
     * Returns null for null or unreadable text.
     */
    public static
    Long parseJsonDate(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        java.util.regex.Matcher dotNet = java.util.regex.Pattern
                .compile("^/Date\\((-?\\d+)([+-]\\d{4})?\\)/$").matcher(value);
        if (dotNet.matches()) {
            return Long.parseLong(dotNet.group(1));
        }
        if (value.matches("-?\\d+")) {
            return Long.parseLong(value);
        }
        java.util.regex.Matcher iso = java.util.regex.Pattern
                .compile("^(\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?$")
                .matcher(value);
        if (!iso.matches()) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            String zone = iso.group(3);
            format.setTimeZone(zone == null || zone.equals("Z")
                    ? getUtcTimeZone() : TimeZone.getTimeZone("GMT" + zone));
            long millis = format.parse(iso.group(1).replace(' ', 'T')).getTime();
            String fraction = iso.group(2);
            if (fraction != null) {
                String digits = (fraction.substring(1) + "00").substring(0, 3);
                millis += Integer.parseInt(digits);
            }
            return millis;
        } catch (java.text.ParseException ex) {
            return null;
        }
    }

    /**
     * Packs the fields as decimal digits yyyy dd hh mm ss mmm into one number, so packed values
     * sort in time order.
     */
    public static
    long toPackedTime(int year, int day, int hour, int minute, int second, int millis) {
        return ((((year * 100L + day) * 100L + hour) * 100L + minute) * 100L + second) * 1000L + millis;
    }

    public static
    String formatDateTime(int year, int day, int hour, int minute, int second, int millis) {
        return String.format(Locale.US, "%04d day %02d %02d:%02d:%02d.%03d", year, day, hour, minute, second, millis);
    }

    /** Local time of day with milliseconds, for log lines. */
    public static
    String formatTime(long millis) {
        return formatMillis(millis, "HH:mm:ss.SSS", TimeZone.getDefault());
    }

    /** A duration as seconds with milliseconds ("12.345 s"), or as whole milliseconds. */
    public static
    String formatDuration(long millis, boolean wholeMillis) {
        return wholeMillis
                ? String.format(Locale.US, "%d ms", millis)
                : String.format(Locale.US, "%d.%03d s", millis / 1000, Math.abs(millis % 1000));
    }

    /**
     * Clock ticks (1/16 minute, 3750 ms) by which a device clock that read brokerTime when the
     * phone clock read phoneTime must be moved to agree with the phone, limited to a signed byte.
     */
    public static
    int ticksToAdjust(long brokerTime, long phoneTime) {
        long ticks = Math.round((phoneTime - brokerTime) / 3750.0);
        return (int) Math.max(-128L, Math.min(127L, ticks));
    }
}
