package com.telvozo.sjmediamir.ui.line_with_arrow;

import android.content.Context;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.models.LocationInfo;
import com.telvozo.sjmediamir.tools.LocationHelper;

import java.io.IOException;
import java.util.Locale;

/**
 * Line showing the place a photo belongs to. It takes no taps itself: the field around it opens
 * the map, whose answer comes back through updateLocationName.
 */
public class LocationChooserView extends LineWithArrow {

    private LocationInfo locationInfo;

    public LocationChooserView(Context context) {
        this(context, null);
    }

    public LocationChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * A location without coordinates (0 counts as none, as for the map's answer) takes them from
     * the photo's EXIF data when it has some; a location without a name gets it looked up.
     */
    public void setLocation(LocationInfo locationInfo, String photoName) {
        // Stored and shown at once; the lookups below may replace both.
        this.locationInfo = locationInfo;
        setValue(locationInfo == null ? null : locationInfo.getLocationName());

        // A latitude or longitude of exactly 0 counts as missing. A place on the equator or the
        // prime meridian is therefore also treated as having no coordinates.
        if (locationInfo == null || locationInfo.getLatitude() == 0 || locationInfo.getLongitude() == 0) {
            float[] latLong = new float[2];
            // Without an EXIF position the given location stays as it is.
            if (readExifLatLong(photoName, latLong)) {
                updateLocationName(latLong[0], latLong[1]);
            }
        } else if (locationInfo.getLocationName() == null) {
            updateLocationName(locationInfo.getLatitude(), locationInfo.getLongitude());
        }
    }

    private boolean readExifLatLong(String photoName, float[] latLong) {
        try {
            // getLatLong fills latLong with latitude then longitude, and returns false when the
            // file holds no position.
            return new ExifInterface(photoName).getLatLong(latLong);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the coordinates at once and replaces them with the place's name when the geocoder
     * finds one.
     */
    public void updateLocationName(final double latitude, final double longitude) {
        // A fresh object stands for this request. onPostExecute compares it by identity, so an
        // equal but later location still counts as a newer choice.
        final LocationInfo newLocationInfo = new LocationInfo(null, latitude, longitude);
        locationInfo = newLocationInfo;
        // Locale.US keeps the dot as decimal separator: 55.755826, 37.6173 shows as "55.75583,
        // 37.61730".
        setValue(String.format(Locale.US, "%.5f, %.5f", latitude, longitude));

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The geocoder lookup may block, so it runs on the shared pool rather than the
                // main thread.
                return new LocationHelper(getContext()).getLocationName(latitude, longitude);
            }

            @Override
            protected void onPostExecute(String locationName) {
                // The name, even null, is stored on this request's object whether or not that
                // object is still the current one.
                newLocationInfo.setLocationName(locationName);
                // A later choice has replaced this one meanwhile, so its name is not shown.
                if (locationName != null && locationInfo == newLocationInfo) {
                    setValue(locationName);
                }
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());
    }
}
