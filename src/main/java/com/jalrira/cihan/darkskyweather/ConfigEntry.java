package com.jalrira.cihan.darkskyweather;

/**
 * A saved place. Only the id and place name are kept; the province name, district name, latitude
 * and longitude setters discard their arguments.
 */
public class ConfigEntry {
    private int id;
    private String placeName;

    public void setLongitude(double longitude) {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProvinceName(String provinceName) {
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setLatitude(double latitude) {
    }

    public void setDistrictName(String districtName) {
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }
}
