/*
 * Plain holder for one location's id, label and address, together with three summary strings for
 * today, tomorrow and later. Every field starts null and changes only through its setter, with no
 * checks or conversion.
 */
package com.jalrira.cihan.darkskyweather;

public class WeatherInfo {

    /**
     * Stored as an opaque string; this class neither parses nor validates it.
     */
    private String locationId;
    private String label;
    private String address;

    public String getLabel() {
        return label;
    }

    public void setCity(String city) {

    }

    public String getAddress() {
        return address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setCounty(String county) {

    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setState(String state) {

    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    // Ozet metinleri: bugun, yarin ve daha sonrasi
    private String today;
    private String tomorrow;
    private String later;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getTomorrow() {
        return tomorrow;
    }

    public void setTomorrow(String tomorrow) {
        this.tomorrow = tomorrow;
    }

    public String getLater() {
        return later;
    }

    public void setLater(String later) {
        this.later = later;
    }
}
