// Stand-in for Google Play services location: the geofence transition carried by the intent that the
// device sends to the PendingIntent given with the geofences. GeofencingApi puts it into that intent
// with putTriggeringGeofences when the device enters a geofence; a test may do so too (or report a
// failure with putErrorCode) and hand that intent to the receiving service.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    private static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";
    private static final int NO_ERROR = -1;

    private final int errorCode;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * Makes the intent report that the monitored geofences with these request ids were triggered;
     * ids of geofences that are not monitored are left out of the event.
     */
    public static void putTriggeringGeofences(Intent intent, String... requestIds) {
        intent.putExtra(EXTRA_TRIGGERING_IDS, requestIds);
    }

    /**
     * Makes the intent report a failure of the geofence monitor with this error code.
     */
    public static void putErrorCode(Intent intent, int errorCode) {
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        List<Geofence> geofences = new ArrayList<>();
        String[] requestIds = intent.getStringArrayExtra(EXTRA_TRIGGERING_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                // Ids are looked up in the monitor when the event is read, unlike Play services,
                // whose intent carries the geofences themselves.
                Geofence geofence = LocationServices.GeofencingApi.getGeofence(requestId);
                if (geofence != null) {
                    geofences.add(geofence);
                }
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR), geofences);
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
