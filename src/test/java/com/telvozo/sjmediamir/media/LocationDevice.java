package com.telvozo.sjmediamir.media;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.LocationServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's location for the start: the app may use it, and "&lt;location LAT,LON&gt;" moves the
 * device there. Play services' stand-in takes the position and fires the geofences entered; the
 * system then runs the services that their transitions started.
 */
public final class LocationDevice {

    private LocationDevice() {
    }

    /** Grants the app the location permissions, as the phone's user did. */
    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Does what a location step asks; false when the text is no location step. */
    public static boolean handIn(String text) throws ClassNotFoundException {
        if (!text.startsWith("<location ") || !text.endsWith(">"))
            return false;
        // 10 is the length of "<location ". "<location 55.7, 37.6>" gives "55.7" and " 37.6",
        // which are trimmed below. Text without a comma throws.
        String[] latLng = text.substring(10, text.length() - 1).split(",");
        Application app = RuntimeEnvironment.getApplication();
        LocationServices.GeofencingApi.setLocation(app, Double.parseDouble(latLng[0].trim()),
                Double.parseDouble(latLng[1].trim()));
        Intent started;
        // Started services run one at a time until none are left, so a service started by one that
        // runs here also runs in this step.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(
                    started.getComponent().getClassName());
            Robolectric.buildIntentService(service, started).create().handleIntent();
        }
        return true;
    }
}
