/*
 * Drives the calendar page's JavaScript interface directly. setUp launches the app on an item that
 * opens tools_calendar.html and takes the object registered as "SJ" from its WebView. Each test
 * then calls createGoogleCalendarEvent, waits for the toast it shows, and reads the rows a
 * CalendarProvider test double recorded. One test covers the success path with its event and
 * reminder rows. The other steps through each refusal in turn by adding an account, then the
 * account's own calendar, then a provider whose insert fails.
 */
package com.telvozo.sjmediamir.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.TestContent;
import com.telvozo.sjmediamir.media.CalendarProvider;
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

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page of the "Calendar event" item (html/tools_calendar.html) calls
 * SJ.createGoogleCalendarEvent, which adds the event with its reminder through CalendarContract.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WebAppInterface page;

    @Before
    public void openThePage() throws Exception {
        TestContent.start();
        Item item = new Item();
        // The item's type and file name decide what the typed intent opens; the screen it leads to
        // is expected to hold R.id.web_view.
        item.setType(1);
        item.setFileName("tools_calendar.html");
        StartApp start = new StartApp();
        start.launch(new OnClickHelper(app, item).getTypedIntent());
        // Robolectric's WebView shadow keeps the objects added as JavaScript interfaces, so the
        // test calls the same object the page script reaches as SJ.
        page = (WebAppInterface) shadowOf((android.webkit.WebView) start.current().findViewById(R.id.web_view))
                .getJavascriptInterface("SJ");
    }

    @Test
    public void theEventIsAddedToTheAccountsOwnCalendarWithItsReminder() throws Exception {
        // The installed provider keeps inserted events and reminders in lists that the asserts
        // below read.
        CalendarProvider calendar = CalendarProvider.install(false);

        addTheEventOfThePage("30");

        assertEquals(app.getString(R.string.google_calendar_event_created), ShadowToast.getTextOfLatestToast());
        ContentValues event = calendar.events.get(0);
        assertEquals("Open day", event.getAsString(CalendarContract.Events.TITLE));
        // The page strings "2030-06-01-10-00" and "2030-06-01-12-00" must become 10:00 and 12:00
        // in the default zone, built the same way by time(); the zone id is stored with the event.
        assertEquals(time(2030, Calendar.JUNE, 1, 10), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(time(2030, Calendar.JUNE, 1, 12), (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals(TimeZone.getDefault().getID(), event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        assertEquals(5, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        ContentValues reminder = calendar.reminders.get(0);
        // The reminder points at event id 1, the first row the provider handed out, and keeps the
        // 30 minutes that were passed as text.
        assertEquals(1, (long) reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(30, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        assertEquals(CalendarContract.Reminders.METHOD_DEFAULT, (int) reminder.getAsInteger(CalendarContract.Reminders.METHOD));
    }

    @Test
    public void nothingIsAddedWithoutAnAccountAnOwnCalendarOrAValidReminder() throws Exception {
        // A fresh provider is registered under CalendarContract.AUTHORITY, holding only the
        // calendars this test adds.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Only a calendar whose third value is not the account name exists, and no account is on
        // the device yet, so the first attempt fails on account access.
        calendar.addCalendar(2, "user@gmail.com", "en.russian#holiday@group.v.calendar.google.com");
        addTheEventOfThePage("30");
        assertEquals(app.getString(R.string.error_google_account_access), ShadowToast.getTextOfLatestToast());

        // With the account present but its only calendar not its own, the next attempt stops at
        // the default-calendar error.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@gmail.com", "com.google"));
        addTheEventOfThePage("30");
        assertEquals(app.getString(R.string.error_google_default_calendar_access), ShadowToast.getTextOfLatestToast());

        calendar.addCalendar(5, "user@gmail.com", "user@gmail.com");
        // Calendar 5 now belongs to the account, yet the negative reminder is refused before
        // anything is written, as the zero count of events plus reminders shows.
        addTheEventOfThePage("-5");
        assertEquals(app.getString(R.string.error_google_calendar_remind_before_event_start),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, calendar.events.size() + calendar.reminders.size());

        // a calendar that doesn't take the event: its failure is shown
        CalendarProvider refusing = Robolectric.setupContentProvider(RefusingCalendar.class, CalendarContract.AUTHORITY);
        refusing.addCalendar(5, "user@gmail.com", "user@gmail.com");
        addTheEventOfThePage("30");
        assertEquals(app.getString(R.string.error_google_calendar_create_event), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Provider whose insert always returns null, which the page's call must report as a failed
     * event.
     */
    public static class RefusingCalendar extends CalendarProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    // what the page's button does
    private void addTheEventOfThePage(String remindBeforeStart) throws InterruptedException {
        // Clears the last toast so the wait below ends only on the toast from this call; otherwise
        // the previous attempt's toast would end it at once.
        ShadowToast.reset();
        page.createGoogleCalendarEvent("Open day", "2030-06-01-10-00", "2030-06-01-12-00", remindBeforeStart);
        // Polls up to 10 seconds for the toast instead of reading it right after the call.
        StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
    }

    /**
     * clear() drops every field of the current time so only the given ones count; e.g. (2030,
     * JUNE, 1, 10) gives 10:00:00.000 on 1 June 2030 in the default zone.
     */
    private static long time(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }
}
