/*
 * Shows a map screen whose markers, start position and marker types come from an XML map
 * description named by the intent, or lets the user pick one point and return it. The map arrives
 * asynchronously, so the ready callback first sets up the map's features and then calls
 * readMapXml, which parses the XML, may ask for a fresh copy, and then draws markers, type buttons
 * and icon downloads. When the file is reported updated, onFileUpdate sets a flag and re-runs
 * readMapXml, and this second pass hides the bottom line instead of asking again. Map redraws keep
 * the current camera once the first location fix or first draw has happened.
 */
package com.telvozo.sjmediamir;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telvozo.sjmediamir.adapters.CustomInfoWindowAdapter;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFiles;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.models.map.Map;
import com.telvozo.sjmediamir.models.map.MapMarker;
import com.telvozo.sjmediamir.models.map.MarkerType;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.GoogleColors;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.ui.MapTypeButton;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Drawing calls need googleMap and map to be non-null, so every path that draws either sits behind
 * readMapXml's googleMap check or checks map itself.
 */
public class MapActivity extends ActionBarActivity implements IFileUpdateListener {

    /**
     * Null until the getMapAsync callback runs; onCreate's other steps finish before that, so
     * readMapXml is never called from onCreate directly.
     */
    private GoogleMap googleMap;
    private LinearLayout buttonContainer;
    private MapTypeButton saveButton;
    private Map map;
    /**
     * Taken from the intent's item; the value "choose_position", in any letter case, switches the
     * screen from showing markers to picking a single point.
     */
    private String mapType;
    /**
     * Set only by map taps in point-picking mode; null means no point was chosen yet, and the save
     * button then refuses to finish.
     */
    private LatLng chosenLatLng;
    private LinearLayout bottomLine;
    private String fileName;

    /**
     * Flips to true on the first location fix and stays true, so the camera follows the user only
     * once and later redraws no longer jump to the map's start coordinates.
     */
    private boolean isMyLocationDefined = false;
    /**
     * False on the first read, so the first pass may request an update; true after onFileUpdate,
     * so the re-read only hides the bottom line.
     */
    private boolean isXmlUpdated = false;

    /**
     * Sets up the layout and starts the asynchronous map load; fileName and mapType are read from
     * the intent before the callback can run, which readMapXml relies on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        new UserInterfaceHelper(this).setActionBar();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        // initGoogleMap must run before readMapXml, so the location listener and UI settings are
        // in place before the first markers are drawn.
        mapFragment.getMapAsync(readyMap -> {
            googleMap = readyMap;
            initGoogleMap();
            readMapXml();
        });

        buttonContainer = (LinearLayout) findViewById(R.id.type_button_container);
        saveButton = (MapTypeButton) findViewById(R.id.save_map_type_button);

        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
        // Shown while a fresh copy of the XML may still be coming, and hidden by readMapXml once
        // no update will follow or the updated file has been read.
        bottomLine.setVisibility(View.VISIBLE);
        fileName = getFileNameByIntent();

        Item item = getItemByIntent();
        if (item != null)
            mapType = item.getMapType();
    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date date) {
        this.isXmlUpdated = true;
        readMapXml();
    }

    /**
     * Called from the map-ready callback and again from onFileUpdate; each call re-parses the file
     * and redraws everything, so markers and buttons reflect the latest XML.
     */
    public void readMapXml() {
        XmlReader xmlReader = new XmlReader(this);
        map = xmlReader.getMapStructure(fileName);

        if (isXmlUpdated) {
            bottomLine.setVisibility(View.GONE);
        } else {
            // Without a connection no update is requested, so the bottom line is hidden at once
            // and the cached XML is all the screen will show.
            if (!InternetConnection.hasInternetConnectivity(this)) {
                Toast.makeText(this, getString(R.string.error_no_internet_connection), Toast.LENGTH_LONG).show();
                bottomLine.setVisibility(View.GONE);
            } else {
                updateScreenRootXml(this);
            }
        }

        if (map != null) {
            configureNavigationBarContainer(map.getNavigationBarContainer());
        }

        // If the map never became available, the user is told and the screen closes instead of
        // drawing on a null map.
        if (googleMap == null) {
            Toast.makeText(this, getResources().getString(R.string.error_no_google_services), Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            configureMap(true);
            configureTypeButtons();
            loadIcons();
        }
    }

    /**
     * Enables my current location listener and other google map features.
     */
    private void initGoogleMap() {
        if (googleMap != null) {
            // My-location is enabled only when both fine and coarse location permissions are
            // already granted; otherwise the rest of the setup still runs without the blue dot or
            // location fixes.
            if (SomeMethods.checkSelfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    SomeMethods.checkSelfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                googleMap.setMyLocationEnabled(true);
            }

            googleMap.setBuildingsEnabled(true);
            UiSettings uiSettings = googleMap.getUiSettings();

            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setIndoorLevelPickerEnabled(true);
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setMapToolbarEnabled(false);

            googleMap.setOnMyLocationChangeListener(location -> {
                if (!isMyLocationDefined) {
                    isMyLocationDefined = true;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder()
                                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                    .zoom(14)
                                    .build());

                    googleMap.animateCamera(cameraUpdate);
                }
            });
        }
    }

    private void configureMap(boolean isFirstTime) throws NullPointerException {
        if (map != null) {
            CameraPosition previousCameraPosition;

            // Uses the XML start point at zoom 12 only on the very first draw before any location
            // fix; a later toggle (isFirstTime false) or a known location keeps whatever view the
            // user has now.
            if (!isMyLocationDefined & isFirstTime) {
                previousCameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(map.getStartLat(), map.getStartLon()))
                        .zoom(12)
                        .build();
            } else {
                previousCameraPosition = googleMap.getCameraPosition();
            }

            // clear() also removes the camera-independent markers of the previous draw, which is
            // why every marker is re-added below rather than toggled one by one.
            googleMap.clear();

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(previousCameraPosition);
            googleMap.moveCamera(cameraUpdate);

            CustomInfoWindowAdapter customInfoWindowAdapter = new CustomInfoWindowAdapter(this, map);
            googleMap.setInfoWindowAdapter(customInfoWindowAdapter.getInfoWindowAdapter());

            // Finds the map marker by position; only markers with an HTML URL open a page, built
            // as an item with that marker's title, URL and HTML type.
            googleMap.setOnInfoWindowClickListener(marker -> {
                MapMarker currentMapMarker = map.getMarkerByPosition(marker.getPosition());
                if (currentMapMarker != null && currentMapMarker.getHtmlUrl() != null) {
                    Item item = new Item();
                    item.setTitle(currentMapMarker.getTitle());
                    item.setFileName(currentMapMarker.getHtmlUrl());
                    item.setType(currentMapMarker.getItemHtmlType());

                    new OnClickHelper(this, item).doListenerActions();
                }
            });

            if (!"choose_position".equalsIgnoreCase(mapType)) {
                for (MapMarker mapMarker : map.getMarkers()) {
                    // A marker without a type is always drawn; a typed marker is drawn only while
                    // its type is active, so turning a type off hides all its markers on the next
                    // redraw.
                    if (mapMarker != null && (mapMarker.getType() == null || mapMarker.getType().isActive())) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(new LatLng(mapMarker.getLat(), mapMarker.getLon()))
                                .title(mapMarker.getTitle());

                        if (mapMarker.getType() != null) {
                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(mapMarker.getType().getGoogleColor()));
                        }

                        googleMap.addMarker(markerOptions);
                    }
                }

            }
        }
    }

    /**
     * In picking mode the save button and map taps are wired up; otherwise one toggle button per
     * marker type is built, and only when there are at least two types (a single type gets no
     * buttons, three types get three).
     */
    private void configureTypeButtons() {
        if ("choose_position".equalsIgnoreCase(mapType)) {
            saveButton.setBackgroundColor(GoogleColors.getInstance().getIntColor("green"));
            saveButton.setActive(true);
            saveButton.setText(getString(R.string.save));
            saveButton.setOnClickListener(view -> {
                if (chosenLatLng == null) {
                    new Toaster(this).toastLong("Пожалуйста, укажите точку на карте");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("latitude", chosenLatLng.latitude);
                    intent.putExtra("longitude", chosenLatLng.longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            saveButton.setVisibility(View.VISIBLE);

            // Each tap clears the map and drops one marker, so at most one chosen point is ever
            // shown and saved.
            googleMap.setOnMapClickListener(latLng -> {
                chosenLatLng = latLng;
                googleMap.clear();
                MarkerOptions markerOptions = new MarkerOptions().position(latLng);
                googleMap.addMarker(markerOptions);
            });
        } else {
            if (map != null) {
                ArrayList<MarkerType> markerTypes = map.getMarkerTypes();
                if (markerTypes != null && markerTypes.size() >= 2) {
                    // Old buttons are removed first because readMapXml may run twice, and without
                    // this the second pass would add a duplicate row.
                    buttonContainer.removeAllViews();
                    for (MarkerType markerType : markerTypes) {
                        MapTypeButton mapTypeButton = new MapTypeButton(this);
                        mapTypeButton.setText(markerType.getName());

                        mapTypeButton.setBackgroundColor(markerType.getIntColor());
                        mapTypeButton.setOnClickListener(view -> {
                            // Inverts the type's active flag in the map model, mirrors it on the
                            // button, then redraws with isFirstTime false so the camera stays
                            // where it is.
                            map.invertTypeActive(markerType.getId());
                            mapTypeButton.setActive(markerType.isActive());
                            configureMap(false);
                        });

                        buttonContainer.addView(mapTypeButton);
                    }
                }
            }
        }
    }

    /**
     * Collects one icon URL per marker, duplicates included, and hands the list to
     * AsyncUpdateFiles with the "pic" directory name and this activity as context.
     */
    private void loadIcons() {
        if (map != null) {
            ArrayList<String> icons = new ArrayList<>();

            for (MapMarker mapMarker : map.getMarkers()) {
                icons.add(mapMarker.getIconUrl());
            }

            new AsyncUpdateFiles(this, "pic", icons).execute();
        }
    }
}
