package com.telvozo.sjmediamir.tools.geofences;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.telvozo.sjmediamir.models.notifications.GeoNotification;
import com.telvozo.sjmediamir.tools.SomeMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has static method to get geo-notifications from current app
 * It handles connection to the API service and can start to monitoring geofences
 *
 */
public class GeofencesHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * This field is static so that the IntentService can look notifications up by request id
     * without a helper instance; it stays null until startGeofences runs in this process.
     */
    private static ArrayList<GeoNotification> geoNotifications;
    private Context context;
    private PendingIntent pendingIntent;
    private GoogleApiClient googleApiClient;

    public GeofencesHelper(Context context){
        this.context = context;
    }

    public static GeoNotification getGeoNotification(String id){
        // Non-short-circuit OR is safe here because neither operand dereferences anything.
        if (id == null | geoNotifications == null)
            return null;
        for (GeoNotification geoNotification : geoNotifications){
            // The match ignores case, so ids that differ only in case resolve to the first one in
            // the list.
            if (id.equalsIgnoreCase(geoNotification.getId())){
                return geoNotification;
            }
        }
        return null;
    }

    /**
     * Build and connect GoogleApiClient to start geofences
     * @param geoNotifications Array-list with geo-notifications
     */
    public void startGeofences(ArrayList<GeoNotification> geoNotifications){
        // The list is kept by reference, so later changes made by the caller to it affect lookups
        // and the next geofence request.
        GeofencesHelper.geoNotifications = geoNotifications;
        // The PendingIntent must exist before connect(), because onConnected passes it to
        // addGeofences.
        pendingIntent = getGeofencePendingIntent();
        buildGoogleApiClient();
        googleApiClient.connect();
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Gets list of geofences from geofenceNotifications
     * @return list of geofences
     */
    private List<Geofence> getGeofenceList() {
        List<Geofence> geofenceList;
        if (geoNotifications == null){
            geofenceList = new ArrayList<>();
            return geofenceList;
        }

        geofenceList = new ArrayList<>();

        for (GeoNotification geoNotification : geoNotifications) {
            // Entries with no id are skipped; latitude, longitude and radius are unboxed without a
            // check, so a null in any of them throws.
            if (geoNotification != null && geoNotification.getId() != null)
                geofenceList.add(new Geofence.Builder()
                        .setRequestId(geoNotification.getId())
                        .setCircularRegion(
                                geoNotification.getLatitude().doubleValue(),
                                geoNotification.getLongitude().doubleValue(),
                                geoNotification.getRadius().intValue()
                        )
                        .setLoiteringDelay(0)
                                // Alerts are only generated for entry and dwell transitions.
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_DWELL)
                                // The geofence is never removed automatically.
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build());
        }

        return geofenceList;
    }

    /**
     * Create geofence request
     * @return GeofencingRequest with generated geofence-list
     */
    private GeofencingRequest createGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // With these initial triggers, a device already inside a fence is alerted as soon as it is
        // added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(this.getGeofenceList());

        return builder.build();
    }

    /**
     * Get a PendingIntent to send with the request to add Geofences. Location Services issues
     * the Intent inside this PendingIntent whenever a geofence transition occurs for the current
     * list of geofences.
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        PendingIntent pendingIntent;
        if (this.pendingIntent != null){
            pendingIntent = this.pendingIntent;
        }else {
            Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one system PendingIntent for every
            // helper instance, so adding geofences again goes to the same service intent.
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;

    }


    /**
     * Adds geofences to be monitored if the fine location permission is granted
     */
    @SuppressWarnings("all") //addGeofences() needs to check location permission
    @Override
    public void onConnected(Bundle connectionHint) {
        // Without the fine location permission, nothing is registered and no error is reported.
        if (SomeMethods.checkSelfPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    createGeofencingRequest(),
                    pendingIntent
            );
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("connection", "suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("connection", "failed");
    }
}
