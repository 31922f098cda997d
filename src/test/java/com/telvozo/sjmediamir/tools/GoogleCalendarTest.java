package com.telvozo.sjmediamir.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.TestContent;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.ui.web.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page of the "Calendar event" item (html/tools_calendar.html) calls
 * SJ.createGoogleCalendarEvent, which adds the event with its reminder through CalendarContract.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CalendarProvider calendar;
    private WebAppInterface page;

    @Before
    public void openThePage() throws Exception {
        TestContent.start();
        calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        calendar.addCalendar(2, "user@gmail.com", "en.russian#holiday@group.v.calendar.google.com");
        Item item = new Item();
        item.setType(1);
        item.setFileName("tools_calendar.html");
        StartApp start = new StartApp();
        start.launch(new OnClickHelper(app, item).getTypedIntent());
        page = (WebAppInterface) shadowOf((android.webkit.WebView) start.current().findViewById(R.id.web_view))
                .getJavascriptInterface("SJ");
    }

    @Test
    public void theEventIsAddedToTheAccountsOwnCalendarWithItsReminder() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        calendar.addCalendar(5, "user@gmail.com", "user@gmail.com");
        String html = new String(Files.readAllBytes(Paths.get("stubs/content/sjmediamir/html/tools_calendar.html")),
                StandardCharsets.UTF_8);
        assertTrue(html.contains("SJ.createGoogleCalendarEvent('Open day', '2030-06-01-10-00', '2030-06-01-12-00', '30')"));

        addTheEventOfThePage("30");

        assertEquals(app.getString(R.string.google_calendar_event_created), ShadowToast.getTextOfLatestToast());
        ContentValues event = calendar.events.get(0);
        assertEquals("Open day", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(time(2030, Calendar.JUNE, 1, 10), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(time(2030, Calendar.JUNE, 1, 12), (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(TimeZone.getDefault().getID(), event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(5, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        ContentValues reminder = calendar.reminders.get(0);
        assertEquals(1, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(30, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        assertEquals(CalendarContract.Reminders.METHOD_DEFAULT, (int) reminder.getAsInteger(CalendarContract.Reminders.METHOD));
    }

    @Test
    public void nothingIsAddedWithoutAnAccountAnOwnCalendarOrAValidReminder() throws Exception {
        addTheEventOfThePage("30");
        assertEquals(app.getString(R.string.error_google_account_access), ShadowToast.getTextOfLatestToast());

        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        addTheEventOfThePage("30");
        assertEquals(app.getString(R.string.error_google_default_calendar_access), ShadowToast.getTextOfLatestToast());

        calendar.addCalendar(5, "user@gmail.com", "user@gmail.com");
        addTheEventOfThePage("-5");
        assertEquals(app.getString(R.string.error_google_calendar_remind_before_event_start),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, calendar.events.size() + calendar.reminders.size());
    }

    // what the page's button does
    private void addTheEventOfThePage(String remindBeforeStart) throws InterruptedException {
        ShadowToast.reset();
        page.createGoogleCalendarEvent("Open day", "2030-06-01-10-00", "2030-06-01-12-00", remindBeforeStart);
        StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    }

    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Stands for the system's calendar provider: calendars given by the test, events and reminders
     * kept in lists, a row's id being its position from 1.
     */
    public static class CalendarProvider extends ContentProvider {
        final List<ContentValues> calendars = new ArrayList<>();
        final List<ContentValues> events = new ArrayList<>();
        final List<ContentValues> reminders = new ArrayList<>();

        void addCalendar(long id, String accountName, String ownerAccount) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars._ID, id);
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
            calendars.add(values);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : calendars) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection)
                    row.add(values.get(column));
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = uri.equals(CalendarContract.Events.CONTENT_URI) ? events : reminders;
            table.add(values);
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
