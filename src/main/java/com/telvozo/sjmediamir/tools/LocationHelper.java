/*
 * Wraps LocationManager for three tasks: reading the last known fix, turning coordinates into a
 * place name with Geocoder, and asking for one fresh fix. The two LocationManager calls act only
 * when fine or coarse location permission is granted; without either, getLastKnownLocation returns
 * null and requestSingleUpdate registers nothing, so the listener is never called.
 */
package com.telvozo.sjmediamir.tools;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
    //*****************************************************************************************************************
    private Context context;
    /**
     * Obtained once in the constructor and shared by both location methods.
     */
    LocationManager locationManager;

    //*****************************************************************************************************************

    public LocationHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    //*****************************************************************************************************************
    //Получить последние известные координаты Location
    public Location getLastKnownLocation() {
        Location location = null;
        if (SomeMethods.checkSelfPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                SomeMethods.checkSelfPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            //noinspection MissingPermission
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Providers are tried GPS, then network, then passive; the first non-null cached fix
            // wins, and null means none had one.
            if (location == null) {
                //noinspection MissingPermission
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    //noinspection MissingPermission
                    location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        }
        return location;
    }

    //*****************************************************************************************************************
    //Получить имя местоположения по координатам
    public String getLocationName(double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        String locationName = null; //готовое имя местоположения
        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);       // Here 1 represent max location result to returned
        } catch (IOException e) {
            e.printStackTrace();
            // A geocoder failure gives null, the same as no result.
            return null;
        }

        // At most one result is asked for; an empty or null list leaves the name null.
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            // For Russian addresses line 1 is put before line 0; an address of one line is taken
            // as it is.
            if ("ru".equalsIgnoreCase(address.getCountryCode()) && address.getAddressLine(1) != null) {
                locationName = address.getAddressLine(1) + ", " + address.getAddressLine(0);
            } else {
                locationName = address.getAddressLine(0);
            }
        }
        return locationName;
    }

    //*****************************************************************************************************************
    //Запросить однократное обновление местоположения для LocationListener
    public void requestSingleUpdate(LocationListener locationListener) {
        if (SomeMethods.checkSelfPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                SomeMethods.checkSelfPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // An empty Criteria sets no accuracy or power requirement; the update is delivered
            // through the calling thread's Looper.
            Looper looper = Looper.myLooper();
            //noinspection MissingPermission
            locationManager.requestSingleUpdate(new Criteria(), locationListener, looper);
        }
    }
}
