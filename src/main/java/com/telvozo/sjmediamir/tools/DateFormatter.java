package com.telvozo.sjmediamir.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one date and converts it from and to text in a given pattern. Patterns are read with
 * English names and digits (Locale.US), e.g. "EEE, dd MMM yyyy HH:mm:ss ZZZ" gives
 * "Sun, 05 Mar 2017 14:30:00 +0000"; the device's time zone is used unless one is given.
 */
public class DateFormatter {

    /**
     * null until setNow or a setDate call; getTimestamp, getCalendar and getDateStr then throw.
     */
    private Date date;

    public void setNow() {
        date = new Date();
    }

    public void setDate(String dateStr, String format) throws ParseException {
        // No time zone is set, so text without a zone in it is read in the device's zone.
        date = new SimpleDateFormat(format, Locale.US).parse(dateStr);
    }

    /**
     * Midnight of the day; month counts from 0, as DatePicker gives it.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so (2017, 2, 5) gives 5 March 2017 00:00 in the
        // device's zone.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        date = calendar.getTime();
    }

    public Date getDate() {
        return date;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Milliseconds since 1970-01-01 UTC.
     */
    public long getTimestamp() {
        return date.getTime();
    }

    public String getDateStr(String format) {
        return getDateStr(format, TimeZone.getDefault());
    }

    public String getDateStr(String format, TimeZone timeZone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }
}
