/*
 * Plain data holder whose fields are filled through setters and read back through getters, with no
 * checks on the values.
 */
package com.jalrira.cihan.darkskyweather;

import java.util.Date;

/**
 * Holder for one stored location (a row of son_konum): place name, time, coordinates and accuracy.
 */
public class TemperatureRecord {
    /**
     * Stores the caller's Date object itself, so later changes to that object show through
     * getTimestamp.
     */
    private Date timestamp;
    /**
     * Latitude, longitude and accuracy read 0.0 until they are set.
     */
    private double latitude;
    private double longitude;

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
    private double accuracy;
    private String placeName;

    /**
     * Accepts the row id and stores nothing.
     */
    public void setId(int id) {
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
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

    public Date getTimestamp() {
        return timestamp;
    }

    public String getPlaceName() {
        return placeName;
    }
}
