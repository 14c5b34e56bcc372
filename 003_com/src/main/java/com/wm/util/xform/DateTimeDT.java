package com.wm.util.xform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as text in a SimpleDateFormat pattern. A null time zone ID means the JVM's zone, a null
 * locale the JVM's locale.
 */
public class DateTimeDT {

    public static String convertDate(Date date, String pattern, String timeZone, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        if (timeZone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(date);
    }

    public static String currentDate(String pattern, String timeZone) {
        return convertDate(new Date(), pattern, timeZone, null);
    }

    /** A time in ms since the epoch, in the JVM's zone. */
    public static String dateTimeFormat(long time, String pattern) {
        return convertDate(new Date(time), pattern, null, null);
    }
}
