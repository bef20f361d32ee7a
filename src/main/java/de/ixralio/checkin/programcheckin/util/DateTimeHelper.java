/*
 * Reads the device's default time zone and clock, giving the current UTC offset in minutes, the
 * signed offset text, the zone id, and the current UTC date and time as text.
 */
package de.ixralio.checkin.programcheckin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper {

    /**
     * The device time zone's offset from UTC now, in minutes (120 for CEST).
     */
    public static int getOffsetMinutes() {
        // getOffset includes daylight saving at this instant; dividing milliseconds by 60000 gives
        // whole minutes, so 19800000 ms becomes 330.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static String getOffsetMinutesAsString() {
        // "%+d" always writes a sign, so 120 gives "+120", 0 gives "+0" and -300 gives "-300".
        return String.format(Locale.ROOT, "%+d", getOffsetMinutes());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getDateTimeUTC() {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH);
        // The text shows UTC, not the device zone, as day.month.year hours:minutes on a 24-hour
        // clock.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
