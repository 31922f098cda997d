/*
 * Supplies a Google Maps info-window adapter that keeps the default window frame and fills its
 * contents with a `MapInfoWindow` for the tapped marker. The marker's details are found in the
 * app's `Map` by matching the marker's position. If no entry matches, an empty `MapInfoWindow` is
 * shown.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.telvozo.sjmediamir.models.map.Map;
import com.telvozo.sjmediamir.models.map.MapMarker;
import com.telvozo.sjmediamir.ui.MapInfoWindow;

public class CustomInfoWindowAdapter {

    private GoogleMap.InfoWindowAdapter adapter;

    public CustomInfoWindowAdapter(final Context context, final Map map) {
        this.adapter = new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here makes Maps use its default frame and call `getInfoContents`
                // instead.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                MapInfoWindow mapInfoWindow = new MapInfoWindow(context);
                // Details are found by position, so two entries at the same position cannot be
                // told apart here.
                MapMarker mapMarker = map.getMarkerByPosition(marker.getPosition());
                if (mapMarker != null) {
                    mapInfoWindow.setTitleText(mapMarker.getTitle());
                    mapInfoWindow.setDescriptionText(mapMarker.getDescription());
                    mapInfoWindow.setImage(mapMarker.getIconUrl());
                    // The arrow is shown only when the entry has an HTML URL.
                    mapInfoWindow.setArrowVisible(mapMarker.getHtmlUrl() != null? true : false);
                }
                return mapInfoWindow;
            }
        };
    }

    /**
     * Pass this to the map's info-window setter.
     */
    public GoogleMap.InfoWindowAdapter getInfoWindowAdapter() {
        return adapter;
    }

}
