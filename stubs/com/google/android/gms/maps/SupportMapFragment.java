// Stand-in for the Google Maps SDK: the fragment that shows a map. Its view is a plain area in a
// neutral map colour, and the GoogleMap it hands out keeps what the app puts on the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE5E3DF;

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(MAP_BACKGROUND);
        googleMap = new GoogleMap(mapView);
        deliverMap();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleMap = null;
    }

    /**
     * The callback gets the map on the main thread once the fragment's view is made.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this here, while the SDK throws IllegalStateException off the main
        // thread.
        pendingCallbacks.add(callback);
        if (googleMap != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (googleMap != null) {
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(googleMap);
                }
            }
        });
    }
}
