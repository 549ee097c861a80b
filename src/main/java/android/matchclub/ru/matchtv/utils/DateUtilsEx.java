/*
 * Converts the server's offset timestamps to epoch millis, formats millis as Russian-locale text
 * and cuts a moment back to the start of its day. Each method is a stateless static helper that
 * builds a fresh formatter or Calendar per call, so nothing is shared between calls.
 */
package android.matchclub.ru.matchtv.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtilsEx {

    private static final Locale RU = new Locale("ru");

    /** The server's ISO-8601 time with offset ("2024-05-01T19:30:00+03:00") in millis; 0 if unreadable. */
    public static long getCorrectDateInMillis(String date) {
        if (date == null) return 0;
        try {
            // Locale.US keeps parsing independent of the device language. XXX accepts an offset
            // such as +03:00 or Z, and that offset, not the device zone, fixes the instant.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** millis formatted by pattern in Russian. */
    public static String getCorrectedDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, RU).format(new Date(millis));
    }

    /** Midnight of the day of millis. */
    public static long removeTimeFromDate(long millis) {
        // Calendar.getInstance uses the device's default time zone, so the result is local
        // midnight: 19:30 local becomes 00:00 of the same local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
