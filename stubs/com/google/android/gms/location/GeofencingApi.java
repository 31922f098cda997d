// Stand-in for Google Play services location: the device's geofence monitor. It keeps the geofences
// it is given, each under its request id (adding one with an id already known replaces it), and
// reports no transition by itself: a test or the start hands one in through
// GeofencingEvent.putTriggeringGeofences.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private final Map<String, Geofence> geofences = new LinkedHashMap<>();

    GeofencingApi() {
    }

    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        for (Geofence geofence : geofencingRequest.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
        }
    }

    /**
     * The geofences being monitored, in the order they were first added.
     */
    public synchronized List<Geofence> getGeofences() {
        return new ArrayList<>(geofences.values());
    }

    synchronized Geofence getGeofence(String requestId) {
        return geofences.get(requestId);
    }
}
