/*
 * Serves the calendar URIs inside Robolectric. install() registers an account and this provider
 * under the calendar authority, then adds two calendars with ids 2 and 5. A query returns every
 * calendar whatever the URI or selection, projected onto the requested columns. An insert goes to
 * the events list when its URI is the events URI and to the reminders list otherwise, and the
 * returned URI ends in that list's new size. Delete and update change nothing and return 0.
 */
package com.telvozo.sjmediamir.media;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's calendar provider for the start and the tests: calendars given to it, events and
 * reminders kept in lists, a row's id being its position from 1. install() puts a Google account
 * on the device with its own calendar beside a subscribed one, as a phone has.
 */
public class CalendarProvider extends ContentProvider {

    /**
     * Both the installed account and the owned calendar use this name, so tests can match
     * calendars to the account.
     */
    public static final String ACCOUNT = "owner@gmail.com";

    /**
     * Only addCalendar fills this list, and query reads it.
     */
    private final List<ContentValues> calendars = new ArrayList<>();
    /**
     * Public so tests can read what the app inserted, in insertion order.
     */
    public final List<ContentValues> events = new ArrayList<>();
    public final List<ContentValues> reminders = new ArrayList<>();
    /**
     * Set only by install().
     */
    private boolean printing;

    /** The phone's Google account with its calendars; with printing, each event added is printed. */
    public static CalendarProvider install(boolean printing) {
        // An account of type com.google, found by the app through AccountManager.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(ACCOUNT, "com.google"));
        // Registered under CalendarContract.AUTHORITY, so ContentResolver calls for calendar URIs
        // reach this instance.
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // A subscribed calendar: its owner differs from the account name.
        provider.addCalendar(2, ACCOUNT, "en.russian#holiday@group.v.calendar.google.com");
        // The account's own calendar, id 5, owned by the account itself.
        provider.addCalendar(5, ACCOUNT, ACCOUNT);
        provider.printing = printing;
        return provider;
    }

    public void addCalendar(long id, String accountName, String ownerAccount) {
        ContentValues values = new ContentValues();
        // Only these three columns are stored; any other requested column comes back null.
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
        // Selection, arguments and sort order are ignored, so a filtering caller gets both
        // calendars and must pick one itself.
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
        // Any URI other than the events URI counts as a reminder insert.
        List<ContentValues> table = uri.equals(CalendarContract.Events.CONTENT_URI) ? events : reminders;
        table.add(values);
        // Prints the title, start and end as local times, the event's time zone and its calendar
        // id.
        if (printing && table == events) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            System.out.println("  --- calendar event: " + values.getAsString(CalendarContract.Events.TITLE) + ", "
                    + format.format(new Date(values.getAsLong(CalendarContract.Events.DTSTART))) + " to "
                    + format.format(new Date(values.getAsLong(CalendarContract.Events.DTEND))) + " ("
                    + values.getAsString(CalendarContract.Events.EVENT_TIMEZONE) + "), calendar "
                    + values.getAsString(CalendarContract.Events.CALENDAR_ID));
        } else if (printing) {
            System.out.println("  --- calendar reminder: " + values.getAsString(CalendarContract.Reminders.MINUTES)
                    + " minutes before event " + values.getAsString(CalendarContract.Reminders.EVENT_ID));
        }
        // Ids count from 1 within each list: the first event gets id 1, which a reminder's
        // EVENT_ID then refers to.
        return ContentUris.withAppendedId(uri, table.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed, so the lists only grow.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
