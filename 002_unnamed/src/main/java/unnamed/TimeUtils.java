package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// Converts times and dates to strings and back.
public final class TimeUtils {
    // Localized format strings.
    public static String amMarker = Strings.getString(394);
    public static String pmMarker = Strings.getString(396);
    public static boolean use12HourClock =
        Strings.getString(395).equals("12");
    public static String monthDayFormat =
        Strings.getString(44);
    public static String minutesFormat = Strings.getString(79);
    public static String hoursMinutesFormat =
        Strings.getString(78);
    public static String daysHoursMinutesFormat =
        Strings.getString(77);

    // Returns the offset in milliseconds corresponding to a timeRecord.
    private static int getOffsetMillis(MessageBuffer timeRecord) {
        // Field 2 holds the offset in minutes. For example, 90 gives 5,400,000 ms, which is then
        // compared as an int with the local offset.
        return timeRecord.getInt(2) * 1000 * 60;
    }

    // Creates a timeRecord from an absolute Date object.
    public static MessageBuffer fromDate(Date d) {
        MessageBuffer rec = new MessageBuffer(MessageSchemas.timeRecord);
        // Field 1 holds whole seconds since the epoch. The division drops milliseconds, so 1,699
        // ms stores 1.
        rec.setLong(1, d.getTime() / 1000);
        return rec;
    }

    // Returns the timestamp in milliseconds corresponding to a timeRecord.
    private static long getTimestampMillis(MessageBuffer timeRecord) {
        // Inverse of fromDate. Milliseconds dropped there come back as zero.
        return timeRecord.getLong(1) * 1000;
    }

    // Creates a formatted month/day string from a timeRecord, or empty string.
    public static String formatMonthDayFromMessage(MessageBuffer timeRecord) {
        // The record must be non-null. A record without field 1 gives an empty string.
        return timeRecord.hasField(1) ?
            formatMonthDay(toCalendar(timeRecord)) : "";
    }

    // Creates a formatted time-of-day from a timeRecord, or empty string.
    public static String formatTimeFromMessage(MessageBuffer timeRecord) {
        // A null record, or one without field 1, gives an empty string.
        return (timeRecord != null &&
                timeRecord.hasField(1)) ?
            formatTimeOfDay(toCalendar(timeRecord)) : "";
    }

    // Formats the current time.
    public static String formatCurrentTime() {
        return formatTimeOfDay(Calendar.getInstance());
    }

    // Formats a date/time as a string "hhmm".
    public static String formatHoursMinutes(Calendar cal) {
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        return "" + padTwoDigits(hours) + padTwoDigits(minutes);
    }

    // Formats a date/time as a string "yyyyMMdd".
    public static String formatYyyyMmDd(Calendar cal) {
        int yyyy = cal.get(Calendar.YEAR);
        // MONTH is zero-based. The year is not padded, so only four-digit years give the eight
        // characters that parseYyyyMmDd accepts.
        int mm = cal.get(Calendar.MONTH) + 1;
        int dd = cal.get(Calendar.DATE);
        return "" + yyyy + padTwoDigits(mm) + padTwoDigits(dd);
    }

    // Formats the month and day of a date with the localized format.
    public static String formatMonthDay(Calendar cal) {
        int month = cal.get(Calendar.MONTH) + 1;    // January is zero!
        int day = cal.get(Calendar.DATE);
        return StringUtil.format(monthDayFormat, Integer.toString(month),
            Integer.toString(day));
    }

    // Converts a timeRecord to an absolute Calendar object
    // (relative to GMT but also containing the offset value).
    private static Calendar toCalendar(MessageBuffer timeRecord) {
        // Adding the offset shifts the instant so that a GMT calendar reads the record's own
        // wall-clock time. For example, 23:30 GMT with offset 60 reads as 00:30 of the next day.
        long t = getTimestampMillis(timeRecord) + getOffsetMillis(timeRecord);
        // GMT keeps the default zone from applying a second offset on top.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(new Date(t));
        return cal;
    }

    // Returns false only if the record uses the local timezone offset and
    // falls on the current day; otherwise returns true.
    public static boolean isDifferentDay(MessageBuffer timeRecord) {
        long currTime = System.currentTimeMillis();
        int zoneOffset = getLocalTimeZoneOffset(); // in milliseconds
        int recordOffset = getOffsetMillis(timeRecord);
        // Any record whose offset differs from the local one counts as a different day, even on
        // the same date.
        if (recordOffset == zoneOffset) {
            // Same offset as the local time zone; compare dates.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // Same shift as toCalendar, giving today's local date.
            cal.setTime(new Date(currTime + zoneOffset));
            int currDay = cal.get(Calendar.DATE);
            int currMonth = cal.get(Calendar.MONTH);
            int currYear = cal.get(Calendar.YEAR);

            long recTime = getTimestampMillis(timeRecord) + recordOffset;
            cal.setTime(new Date(recTime));
            int recDay = cal.get(Calendar.DATE);
            int recMonth = cal.get(Calendar.MONTH);
            int recYear = cal.get(Calendar.YEAR);

            if (recDay == currDay &&
                recMonth == currMonth &&
                recYear == currYear) return false;
        }
        return true;
    }

    // Returns the offset of local time from GMT in milliseconds.
    public static int getLocalTimeZoneOffset() {
        Calendar now = Calendar.getInstance();
        TimeZone zone = TimeZone.getDefault();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DATE);
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int mins = now.get(Calendar.MINUTE);
        int secs = now.get(Calendar.SECOND);
        int millis = now.get(Calendar.MILLISECOND);
        // Milliseconds since local midnight. For example, 13:45:30.250 gives 49,530,250. The value
        // is at most 86,399,999, which fits an int.
        int msInDay = (((hours * 60) + mins) * 60 + secs) * 1000 + millis;
        // 1 is GregorianCalendar.AD. Passing the current fields makes the offset include any
        // daylight saving in effect now.
        int era = 1;
        return zone.getOffset(era, year, month, day, dayOfWeek, msInDay);
    }

    // Formats a duration in seconds as minutes, as hours and minutes, or as
    // days, hours and minutes, always rounding down.
    public static String formatDuration(int seconds) {
        // Apply a minimum duration.
        if (seconds < 60) seconds = 60;

        // Zero and negative input were raised to 60 above, so the result shows at least one
        // minute. For example, 90,061 s gives 1 day, 1 hour, 1 minute, and leftover seconds are
        // dropped.
        int days = seconds / 86400;
        int hours = (seconds % 86400) / 3600;
        int minutes = (seconds % 3600) % 3600 / 60;

        // The days format is used even when hours are zero.
        if (days > 0) {
            return StringUtil.format(daysHoursMinutesFormat, new String[] {
                Integer.toString(days),
                Integer.toString(hours),
                Integer.toString(minutes)});
        }
        if (hours > 0) {
            return StringUtil.format(hoursMinutesFormat,
                Integer.toString(hours),
                Integer.toString(minutes));
        }
        return StringUtil.format(minutesFormat, Integer.toString(minutes));
    }

    // Pads a number below ten with a leading zero.
    private static String padTwoDigits(int i) {
        // 7 gives "07", and values of ten or more are unchanged.
        return (i >= 10 ? "" + i : "0" + i);
    }

    // Formats a time-of-day in hours/minutes with the AM or PM format.
    public static String formatTimeOfDay(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        // The marker is picked from the 24-hour value, before any 12-hour conversion.
        String amPmMarker = (hour >= 12 ? pmMarker : amMarker);
        if (use12HourClock) {
            // 0 becomes 12, 13 becomes 1, and 12 stays 12.
            hour = hour % 12;
            if (hour == 0) hour = 12;
        }
        String minutes = (minute < 10 ? "0" + minute : "" + minute);
        // The AM or PM string is itself the format, filled with the hour and the padded minutes.
        return StringUtil.format(amPmMarker, Integer.toString(hour), minutes);
    }

    // Gets a Date object by using the time from hhmm to set Date date's time.
    public static Date parseHhmm(String hhmm, Date date) {
        // Default-zone calendar. The date part, seconds and milliseconds of date are kept.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        hhmm = hhmm.trim();
        if (hhmm.length() != 4) return null; // do not accept a sign, etc.
        // parseInt would accept a leading sign, so one is refused here.
        if (hhmm.charAt(0) == '-' || hhmm.charAt(0) == '+') return null;
        try {
            // The calendar is lenient, so out-of-range values such as "2460" are not rejected but
            // roll into the next day.
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
            cal.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(2, 4)));
            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Sets the date of date to yyyyMMdd while preserving its time.
    public static Date parseYyyyMmDd(String yyyyMmDd, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        yyyyMmDd = yyyyMmDd.trim();
        if (yyyyMmDd.length() != 8) return null; // do not accept a sign, etc.
        if (yyyyMmDd.charAt(0) == '-' || yyyyMmDd.charAt(0) == '+') return null;
        try {
            cal.set(Calendar.YEAR, Integer.parseInt(yyyyMmDd.substring(0, 4)));
            // Calendar months are zero-based, so "03" becomes index 2.
            cal.set(Calendar.MONTH, Integer.parseInt(yyyyMmDd.substring(4, 6)) - 1);
            // Under the lenient calendar, a day past the month's end rolls into the next month.
            cal.set(Calendar.DATE, Integer.parseInt(yyyyMmDd.substring(6, 8)));
            return cal.getTime();
        } catch (NumberFormatException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
