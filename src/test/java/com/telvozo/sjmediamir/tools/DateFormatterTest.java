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
 * DateFormatter in the formats its callers write and read.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void textRoundTripsInTheCallersFormats() throws Exception {
        String[][] cases = {
                {"dd.MM.yyyy", "31.12.2030"}, // licence end date
                {"HH:mm dd-MM-yyyy", "23:59 05-03-2017"}, // notification send time, geo notification days
                {"HH-mm-ss dd-MM-yyyy", "14-30-05 05-03-2017"}, // QR report
                {"yyyy-MM-dd HH-mm-ss", "2017-03-05 14-30-05"}, // report and crash file names
                {"yyyy-MM-dd HH:mm:ss", "2017-03-05 14:30:05"}}; // tools report
        for (String[] format : cases) {
            DateFormatter dateFormatter = new DateFormatter();
            dateFormatter.setDate(format[1], format[0]);
            assertEquals(format[1], dateFormatter.getDateStr(format[0]));
        }
    }

    @Test
    public void pickedDayIsMidnightOfThatDay() throws Exception {
        DateFormatter picked = new DateFormatter();
        picked.setDate(2017, Calendar.MARCH, 5);
        assertEquals("05.03.2017", picked.getDateStr("dd.MM.yyyy"));
        DateFormatter typed = new DateFormatter();
        typed.setDate("05.03.2017", "dd.MM.yyyy");
        assertEquals(typed.getTimestamp(), picked.getTimestamp());
        assertEquals(Calendar.MARCH, typed.getCalendar().get(Calendar.MONTH));
    }

    @Test
    public void fileTimeIsWrittenInUtcWithEnglishNamesWhateverTheDevice() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            Locale.setDefault(new Locale("ru"));
            FileInfo fileInfo = new FileInfo();
            fileInfo.setUpdated("05.03.2017 14:30:00");
            assertEquals("Sun, 05 Mar 2017 12:30:00 +0000", fileInfo.getUpdated());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
