/*
 * Adds one event with one reminder to the device calendar through the Calendar provider, as an
 * RxJava Completable whose work runs on the io scheduler and reports on the Android main thread.
 * The checks run in a fixed order: a Google account exists, a calendar owned by its account is
 * found, the title is not empty, both dates parse, and the reminder minutes are a non-negative
 * integer. The first failing check ends with onError carrying a GoogleCalendarException built from
 * a string resource. Otherwise the event row is inserted, then its reminder row, and then
 * onCompleted is called.
 */
package com.telvozo.sjmediamir.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.ThisApp;
import com.telvozo.sjmediamir.exceptions.GoogleCalendarException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleCalendar {
    //*********************************************************************************************************************
    public static Completable createEvent(final String title, final String startDate, final String finishDate, final String remindBeforeStartStr)
    {
        // Nothing runs until subscription, and each subscription repeats the whole sequence, so
        // two subscribers insert two events.
        return Completable.create(new Completable.OnSubscribe() {
            @Override
            public void call(CompletableSubscriber completableSubscriber) {
                // Assigned inside the second condition below; 0 from getDefaultCalendarId means no
                // usable calendar was found.
                int calendarId;     //идентификатор целевого календаря в который будет сохранено событие

                if (!isGoogleAccountsPresent())
                {
                    completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_account_access));
                }
                else
                if ((calendarId=getDefaultCalendarId())==0)
                {
                    completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_default_calendar_access));
                }
                else
                if (title.length()==0)
                {
                    completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_calendar_event_name));
                }
                else
                {
                    Date startTimeDate;
                    Date endTimeDate;
                    // Dates are five dash-separated fields (year, month, day, 24-hour hour,
                    // minute) read in the device's default time zone; SimpleDateFormat is lenient
                    // by default, so an out-of-range field such as month 13 rolls into the next
                    // year instead of failing.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
                    try {
                        startTimeDate = formatter.parse(startDate);
                    } catch (ParseException caughtException) {
                        completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_calendar_event_start_date_time, caughtException));
                        // Each failure path returns right after onError so no later step runs and
                        // the subscriber gets exactly one terminal event.
                        return;
                    }
                    try {
                        endTimeDate = formatter.parse(finishDate);
                    } catch (ParseException caughtException) {
                        completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_calendar_event_end_date_time, caughtException));
                        return;
                    }
                    int remindBeforeStart;    //за какое количество минут напомнить до начала события
                    try {
                        // "15" gives 15, while text that is not a number or is null throws; "-5"
                        // parses but is rejected by rethrowing NumberFormatException, so it shares
                        // the same error.
                        remindBeforeStart = Integer.parseInt(remindBeforeStartStr);
                        if (remindBeforeStart<0)
                        {
                            throw new NumberFormatException();
                        }
                    } catch (NumberFormatException caughtException) {
                        completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_calendar_remind_before_event_start));
                        return;
                    }
                    ContentValues event = new ContentValues();
                    event.put(CalendarContract.Events.TITLE, title);
                    // One Calendar in the default zone is reused: set to the start and read as
                    // epoch millis, then set to the end and read again.
                    Calendar beginTime = Calendar.getInstance();
                    beginTime.setTime(startTimeDate);
                    event.put(CalendarContract.Events.DTSTART, beginTime.getTimeInMillis());
                    beginTime.setTime(endTimeDate);
                    event.put(CalendarContract.Events.DTEND, beginTime.getTimeInMillis());
                    // The stored zone is the device default, the same zone the two dates were
                    // parsed in.
                    event.put(CalendarContract.Events.EVENT_TIMEZONE, beginTime.getTimeZone().getID());
                    event.put(CalendarContract.Events.CALENDAR_ID, calendarId);

                    Uri eventUri = null;
                    final ContentResolver cr = ThisApp.getContext().getContentResolver();
                    try {
                        // insert returns null when the provider did not add the event.
                        eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
                        if (eventUri == null)
                        {
                            completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_calendar_create_event));
                            return;
                        }

                        // The returned URI ends with the new row id, e.g. .../events/42 gives 42,
                        // which ties the reminder row to this event.
                        long eventID = Long.parseLong(eventUri.getLastPathSegment());

                        ContentValues reminders = new ContentValues();
                        reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                        // METHOD_DEFAULT leaves the alert kind to the calendar; MINUTES is the
                        // non-negative lead time checked above.
                        reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT);
                        reminders.put(CalendarContract.Reminders.MINUTES, remindBeforeStart);
                        cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
                    }
                    catch (SecurityException caughtException)
                    {
                        // eventUri is non-null here only when the event row was already inserted
                        // and the reminder step threw, so the event is removed rather than left
                        // without its reminder.
                        if (eventUri!=null)
                        {
                            cr.delete(eventUri, null, null);
                        }
                        completableSubscriber.onError(new GoogleCalendarException(R.string.error_google_calendar_create_event, caughtException));
                        return;
                    }
                    completableSubscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //*********************************************************************************************************************
    //получить идентификатор основного календаря Google'а
    private static int getDefaultCalendarId()
    {
        final ContentResolver cr = ThisApp.getContext().getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // Columns are read back below by their position in this array.
        String[] projection = new String[]{ CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.OWNER_ACCOUNT};
        Cursor cursor = null;
        try {
            // Without calendar permission the query throws; the exception is only logged, cursor
            // stays null and the method returns 0.
            cursor = cr.query(uri, projection, null, null, null);
        }
        catch (SecurityException caughtException)
        {
            caughtException.printStackTrace();
        }
        if (cursor!=null)
        {
            while (cursor.moveToNext())
            {
                Long _id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String accountName = cursor.getString(cursor.getColumnIndex(projection[1]));
                String ownerAccount = cursor.getString(cursor.getColumnIndex(projection[2]));
                // The first row, in provider order, whose account name contains "@" and equals the
                // owner account is taken, i.e. a calendar the account itself owns; its long id is
                // narrowed to int.
                if (accountName.contains("@"))
                {
                    if (accountName.equals(ownerAccount))
                    {
                        cursor.close();
                        return _id.intValue();
                    }
                }
            }
            // Reached when no row matched; on a match the cursor is closed before the early return
            // instead.
            cursor.close();
        }
        // 0 is the not-found value that createEvent tests for.
        return 0;
    }

    //*********************************************************************************************************************
    private static boolean isGoogleAccountsPresent() {
        AccountManager accManager = AccountManager.get(ThisApp.getContext());
        // True when at least one account of the "com.google" type is registered on the device.
        Account[] accounts = accManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            return true;
        } else {
            return false;
        }

    }
}
