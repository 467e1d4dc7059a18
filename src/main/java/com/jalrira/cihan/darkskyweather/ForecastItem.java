/*
 * Holds one forecast entry for display. Only the time, the icon name and the high and low
 * temperatures are kept and can be read back. The hour, day, wind speed, humidity, pressure,
 * summary and unit setters take a value and store nothing.
 */
package com.jalrira.cihan.darkskyweather;

public class ForecastItem {
    /**
     * Kept as floats; the widget grid casts both to int before showing them.
     */
    private float lowTemperature;
    private float highTemperature;
    private String time;
    private String icon;


    /**
     * Package-private, so only code in this package can create one. All fields start as null or 0
     * until set.
     */
    ForecastItem() {
    }

    public String getTime() {
        return time;
    }

    public void setHighTemperature(float value) {
        this.highTemperature = value;
    }

    public void setHour(int value) {
    }

    public void setDay(String value) {
    }

    public String getIcon() {
        return this.icon;
    }

    public void setLowTemperature(float value) {
        this.lowTemperature = value;
    }

    public void setWindSpeed(int value) {
    }

    public void setTime(String value) {
        this.time = value;
    }

    public float getHighTemperature() {
        return this.highTemperature;
    }

    public void setHumidity(int value) {
    }

    public void setIcon(String value) {
        this.icon = value;
    }

    public float getLowTemperature() {
        return this.lowTemperature;
    }

    public void setPressure(int value) {
    }

    public void setSummary(String value) {
    }

    public void setUnit(String value) {
    }

}
