// Stand-in for the Google Maps SDK: the map of a SupportMapFragment. Nothing is drawn (the map view is
// a plain neutral area); the map keeps the markers, camera and listeners it is given. A test or the
// start stands for the user: clickMap taps the map at a point, clickMarker taps a marker (the camera
// centres on it and its info window opens in the map view, made by the InfoWindowAdapter) and
// clickInfoWindow taps the open info window. No location fix is handed in, so the my-location layer
// and its listener are taken and not kept.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final FrameLayout mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;

    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(FrameLayout mapView) {
        this.mapView = mapView;
    }

    /**
     * This does nothing here, while the SDK shows the user's position and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    /**
     * The camera jumps at once here, while the SDK moves it over time.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        markers.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    /**
     * The markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * A tap on the map at this point: an open info window closes and the map click listener hears
     * of the point.
     */
    public void clickMap(LatLng latLng) {
        hideInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * A tap on a marker of this map: the camera centres on it and its info window opens.
     */
    public void clickMarker(Marker marker) {
        if (markers.contains(marker)) {
            cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
            showInfoWindow(marker);
        }
    }

    /**
     * A tap on the open info window, if there is one.
     */
    public void clickInfoWindow() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        Context context = mapView.getContext();
        View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoContents(marker);
            if (contents == null) {
                // The default window shows the title, and a marker without one gets no window.
                if (marker.getTitle() == null) {
                    return;
                }
                TextView title = new TextView(context);
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            FrameLayout frame = new FrameLayout(context);
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            frame.setPadding(padding, padding, padding, padding);
            frame.setBackgroundColor(Color.WHITE);
            frame.addView(contents);
            window = frame;
        }
        // This window is a live view centred on the map, so its click listener fires; the SDK
        // draws it as an image above the marker.
        window.setOnClickListener(view -> clickInfoWindow());
        mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }
}
