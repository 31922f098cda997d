// Stand-in for the Google Maps SDK: the image of a marker, here the default pin in a given hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
