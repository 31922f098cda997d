/*
 * Checks two ways of setting the same day on DateFormatter and one FileInfo time conversion. A day
 * set from year, month and day must equal that day parsed from text, and a local time set on
 * FileInfo must come back as a UTC string with English day and month names.
 */
package com.telvozo.sjmediamir.tools;

import com.telvozo.sjmediamir.models.files_info.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * DateFormatter's picked day, and the file times that FileInfo writes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void pickedDayIsMidnightOfThatDay() throws Exception {
        DateFormatter picked = new DateFormatter();
        picked.setDate(2017, Calendar.MARCH, 5);
        assertEquals("05.03.2017", picked.getDateStr("dd.MM.yyyy"));
        DateFormatter typed = new DateFormatter();
        typed.setDate("05.03.2017", "dd.MM.yyyy");
        // Equal timestamps show that the numeric setDate carries no time of day beyond what the
        // parsed "05.03.2017" has.
        assertEquals(typed.getTimestamp(), picked.getTimestamp());
        assertEquals(Calendar.MARCH, typed.getCalendar().get(Calendar.MONTH));
    }

    @Test
    public void fileTimeIsWrittenInUtcWithEnglishNamesWhateverTheDevice() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // In GMT+02:00, 14:30 local is 12:30 UTC; the Russian locale checks that the day and
            // month names still come out in English.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            Locale.setDefault(new Locale("ru"));
            FileInfo fileInfo = new FileInfo();
            fileInfo.setUpdated("05.03.2017 14:30:00");
            assertEquals("Sun, 05 Mar 2017 12:30:00 +0000", fileInfo.getUpdated());
        } finally {
            // Restores the JVM-wide defaults so later tests do not run in the changed zone and
            // locale.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
