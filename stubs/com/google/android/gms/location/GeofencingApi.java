// Stand-in for Google Play services location: the device's geofence monitor. It keeps the geofences
// it is given, each under its request id with the PendingIntent given with it (adding one with an id
// already known replaces it). The device's position is handed in by a test or the start with
// setLocation: each geofence that watches for entry and whose circle now holds the position, having
// not held the one before, fires its enter transition to its PendingIntent, read by GeofencingEvent;
// so does one added while the device is inside it, when the request asks for INITIAL_TRIGGER_ENTER.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingApi {

    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> pendingIntents = new HashMap<>();
    private final Set<String> inside = new HashSet<>();
    private Context context;
    private Location location;

    GeofencingApi() {
    }

    /**
     * The client is ignored and nothing is returned, unlike Play services, which needs a connected
     * client and returns a PendingResult carrying the status.
     */
    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        for (Geofence geofence : geofencingRequest.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
            pendingIntents.put(geofence.getRequestId(), pendingIntent);
            inside.remove(geofence.getRequestId());
        }
        if (location != null) {
            enter(geofencingRequest.getGeofences(),
                    (geofencingRequest.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0);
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

    /**
     * The device is now at this position; the context sends the transitions.
     */
    public synchronized void setLocation(Context context, double latitude, double longitude) {
        this.context = context;
        location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        enter(geofences.values(), true);
    }

    // notes which geofences hold the position; those it has newly entered fire when fire is set
    private void enter(Collection<Geofence> candidates, boolean fire) {
        Map<PendingIntent, List<String>> entered = new LinkedHashMap<>();
        for (Geofence geofence : candidates) {
            String id = geofence.getRequestId();
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            if (distance[0] > geofence.radius) {
                // Leaving a geofence fires nothing here, while Play services also sends exit
                // transitions.
                inside.remove(id);
            } else if (inside.add(id) && fire && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                PendingIntent pendingIntent = pendingIntents.get(id);
                if (!entered.containsKey(pendingIntent)) {
                    entered.put(pendingIntent, new ArrayList<String>());
                }
                entered.get(pendingIntent).add(id);
            }
        }
        for (Map.Entry<PendingIntent, List<String>> transition : entered.entrySet()) {
            Intent intent = new Intent();
            GeofencingEvent.putTriggeringGeofences(intent, transition.getValue().toArray(new String[0]));
            try {
                transition.getKey().send(context, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                // the app has withdrawn it: no one is told
            }
        }
    }
}
