// Stand-in for the Google Maps SDK: the map's controls and gestures, kept as they are set.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean compassEnabled;
    private boolean zoomControlsEnabled;
    private boolean indoorLevelPickerEnabled;
    private boolean allGesturesEnabled;
    private boolean mapToolbarEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
