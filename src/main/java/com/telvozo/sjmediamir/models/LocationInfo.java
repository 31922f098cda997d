/*
 * Holds a place name with its latitude and longitude, set through the constructor or the setters;
 * the empty constructor leaves the name null and both coordinates 0.
 */
package com.telvozo.sjmediamir.models;

/**
 * A chosen place: its name and coordinates.
 */
public class LocationInfo {

    private String locationName;
    /**
     * Both coordinates are stored as given, with no range check.
     */
    private double latitude;
    private double longitude;

    public LocationInfo() {
    }

    public LocationInfo(String locationName, double latitude, double longitude) {
        this.locationName = locationName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
