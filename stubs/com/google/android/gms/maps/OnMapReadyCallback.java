// Stand-in for the Google Maps SDK: told when the map of a map fragment is ready for use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
