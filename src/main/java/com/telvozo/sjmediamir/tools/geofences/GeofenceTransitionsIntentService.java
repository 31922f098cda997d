package com.telvozo.sjmediamir.tools.geofences;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telvozo.sjmediamir.LoadingActivity;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.notifications.GeoNotification;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.FileWriter;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.util.Date;
import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Creates a notification
 * as the output.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = "geofence log";

    public GeofenceTransitionsIntentService(String name) {
        super(name);
    }

    public GeofenceTransitionsIntentService() {
        super("geofence");
    }

    /**
     * Handles incoming intents.
     * @param intent sent by Location Services. This Intent is provided to Location
     *               Services (inside a PendingIntent) when addGeofences() is called.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // On a location error the event has no triggering geofences, so the method returns before
        // any notification is posted.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = "error " + geofencingEvent.getErrorCode();
            Log.e(TAG, errorMessage);
            return;
        }
        sendNotification(geofencingEvent);
        Log.d(TAG, "notification is sent");

    }

    /**
     * Posts a notification in the notification bar when a transition is detected.
     * If the user clicks the notification, the item's intended activity is opened,
     * or the LoadingActivity if there is none.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void sendNotification(GeofencingEvent geofencingEvent) {
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        Context context = this.getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);

        // Each geofence that fired is handled on its own, so one event can post several
        // notifications.
        for (Geofence geofence : triggeringGeofences) {
            String id = geofence.getRequestId();
            GeoNotification geoNotification = GeofencesHelper.getGeoNotification(id);
            // A geofence is skipped if it has no matching notification, was already sent within
            // its period in days, or falls outside its date window or daily hour window.
            if (geoNotification == null                                      // no requested notification
                    || databaseHelper.isNotificationSent(id, geoNotification.getPeriodInDays())
                    || !checkDate(geoNotification)
                    || !checkTime(geoNotification)) {
                continue;
            }
            //unique notification code
            final int notificationCode = id.hashCode();

            Item item = geoNotification.getAssociatedItem();

            // The item's title is changed in place here, so any other holder of the same Item sees
            // the new title too.
            item.setTitle(
                    geoNotification.getActionBarTitle() == null
                            ? geoNotification.getTitle()
                            : geoNotification.getActionBarTitle()
            );

            OnClickHelper onClickHelper = new OnClickHelper(context, item);
            Intent openIntendedActivityIntent = onClickHelper.getTypedIntent();
            // If the item gives no target screen, the notification opens LoadingActivity instead.
            if (openIntendedActivityIntent == null) {
                openIntendedActivityIntent = new Intent(context, LoadingActivity.class);
            }

            // FLAG_ONE_SHOT lets the intent fire only once; a second tap after the first launch
            // does nothing.
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                    context,
                    notificationCode,
                    openIntendedActivityIntent,
                    PendingIntent.FLAG_ONE_SHOT
            );

            Notification.Builder builder = new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(geoNotification.getTitle())
                            .setContentText(geoNotification.getDescription())
                            .setContentIntent(notificationPendingIntent)
                            .setAutoCancel(true);

            int defaults = Notification.DEFAULT_ALL;

            Notification notification = builder.setDefaults(defaults).build();

            notificationManager.notify(notificationCode, notification);
            // The sent state is recorded only after notify(), so if a step above throws, the
            // notification is tried again next time.
            databaseHelper.setNotificationSent(id);
        }
    }

    /**
     *  Checks if this geoNotification's date is valid with the current one
     * @param geoNotification geoNotification with necessary data
     * @return is valid
     */
    private boolean checkDate(GeoNotification geoNotification) {
        boolean valid = true;

        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setNow();
        Date dateNow = dateFormatter.getDate();

        Date dateFrom = geoNotification.getDateFrom();
        Date dateTo = geoNotification.getDateTo();

        // A window whose start is after its end is logged to the error file and treated as
        // invalid, even when today falls between the dates.
        if ((dateFrom != null) & (dateTo != null) && dateFrom.after(dateTo)) {
            createErrorReport(geoNotification);
            valid = false;
        } else {
            // A null bound means that side is open: with both dates null, every date counts as
            // valid.
            if (dateFrom != null && dateNow.before(dateFrom)) {
                valid = false;
            }
            if (dateTo != null && dateNow.after(dateTo)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Checks if this geoNotification's time is valid with the current one
     * @param geoNotification geoNotification with necessary data
     * @return is valid
     */
    private boolean checkTime(GeoNotification geoNotification) {
        boolean valid = true;

        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setNow();//this date will be used only for time-comparing
        // Only the time of day is given, so today's date is appended; "09:30" becomes "09:30
        // 25-12-2024" for that day.
        String todayPostfix =  " " + dateFormatter.getDateStr("dd-MM-yyyy");
        Date dayHourFrom = null;
        Date dayHourTo = null;
        Date dateNow = dateFormatter.getDate();
        try {
            dateFormatter.setDate(
                    geoNotification.getDayHourFrom() + todayPostfix,
                    "HH:mm dd-MM-yyyy"
            );
            dayHourFrom = dateFormatter.getDate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            dateFormatter.setDate(
                    geoNotification.getDayHourTo() + todayPostfix,
                    "HH:mm dd-MM-yyyy"
            );
            dayHourTo = dateFormatter.getDate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A reversed hour range such as 22:00 to 06:00 counts as an error, so windows that cross
        // midnight cannot be expressed.
        if ((dayHourFrom != null) & (dayHourTo != null) && dayHourFrom.after(dayHourTo)) {
            createErrorReport(geoNotification);
            valid = false;
        } else {
            if (dayHourFrom != null && dateNow.before(dayHourFrom)) {
                valid = false;
            }
            if (dayHourTo != null && dateNow.after(dayHourTo)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Write in file this error
     * @param geoNotification geoNotification with important data
     */
    private void createErrorReport(GeoNotification geoNotification) {
        FileWriter fileWriter = new FileWriter();
        FileManager fileManager = new FileManager(this, "exceptions");
        Uri errorsFile = fileManager.makeUriFromStr("incorrect dates.txt");
        String errors = "date from: " + geoNotification.getDateFromText() + "\n"
                + "date to: " + geoNotification.getDateToText() + "\n"
                + "day hour from: " + geoNotification.getDayHourFrom() + "\n"
                + "day hour to: " + geoNotification.getDayHourTo();
        // The report is written to a file named "incorrect dates.txt" in the "exceptions" folder;
        // it holds both the date and the hour bounds, whichever range failed.
        fileWriter.writeReport(errorsFile.getPath(), errors);
    }
}
