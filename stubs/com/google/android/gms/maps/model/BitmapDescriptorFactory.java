// Stand-in for the Google Maps SDK: makes the images of markers.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    /**
     * The default pin in the given hue, from 0 up to but not including 360.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
