/*
 * Formats millisecond times into strings and parses strings back into Date objects or epoch
 * milliseconds, with a default pattern of year-month-day hour:minute:second. Each call builds its
 * own SimpleDateFormat, so no formatter state is shared between threads. The methods ending in
 * OrNow or OrDefault swallow every parse failure and return a fallback instead of throwing.
 */
package me.renrofen.libutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static String currentTimestampMillis() {
        return formatTime(System.currentTimeMillis(), "yyyyMMddHHmmssSSS");
    }

    public static String currentYearMonth() {
        return formatTime(System.currentTimeMillis(), "yyyyMM");
    }

    public static String formatDateTime(long timeMillis) {
        return formatTime(timeMillis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long timeMillis, String format) {
        // The device's default locale is applied to every format call; an invalid pattern throws
        // IllegalArgumentException from the constructor.
        return new SimpleDateFormat(format, Locale.getDefault()).format(timeMillis);
    }

    public static Date parseDateTime(String timeStr) throws ParseException {
        return parseDate(timeStr, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseDate(String timeStr, String format) throws ParseException {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next
        // unit instead of failing; only text that cannot be read from its start raises
        // ParseException.
        return new SimpleDateFormat(format).parse(timeStr);
    }

    public static Date parseDateTimeOrNow(String timeStr) {
        return parseDateOrDefault(timeStr, "yyyy-MM-dd HH:mm:ss", new Date());
    }

    public static Date parseDateOrNow(String timeStr, String format) {
        return parseDateOrDefault(timeStr, format, new Date());
    }

    public static Date parseDateOrDefault(String timeStr, String format, Date defDate) {
        Date date = defDate;
        try {
            // Any exception, including one from a null string or an invalid pattern, leaves date
            // at defDate.
            date = new SimpleDateFormat(format).parse(timeStr);
        } catch (Exception ignored) {
        }
        return date;
    }

    public static long parseMillis(String timeStr) throws ParseException {
        return parseMillisWithPattern(timeStr, "yyyy-MM-dd HH:mm:ss");
    }

    public static long parseMillisWithPattern(String timeStr, String pattern) throws ParseException {
        Date date = DateUtils.parseDate(timeStr, pattern);
        if (date == null) return 0;
        return date.getTime();
    }

    public static long parseMillisOrNow(String timeStr) {
        return parseMillisOrDefault(timeStr, "yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    public static long parseMillisOrNowWithPattern(String timeStr, String pattern) {
        return parseMillisOrDefault(timeStr, pattern, System.currentTimeMillis());
    }

    public static long parseMillisOrDefault(String timeStr, String pattern, long defTimeMillis) {
        Date date;
        try {
            date = new SimpleDateFormat(pattern).parse(timeStr);
        } catch (Exception ignored) {
            // On failure the default is wrapped in a Date and unwrapped again below, so the result
            // is exactly defTimeMillis.
            date = new Date(defTimeMillis);
        }
        if (date == null) return defTimeMillis;
        return date.getTime();
    }
}
