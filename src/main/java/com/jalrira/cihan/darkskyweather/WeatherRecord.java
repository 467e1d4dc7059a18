package com.jalrira.cihan.darkskyweather;

/**
 * Holds one weather reading as short numeric values and String labels, each stored and read
 * through its own accessor pair. No accessor converts, checks or derives a value, so the caller
 * decides units and ranges. Fields and accessors are mixed together in no set order.
 */
public class WeatherRecord {

    /**
     * Short fields hold only -32768..32767. Callers that narrow, as DarkSkyClient does, keep only
     * the low 16 bits.
     */
    private short apparentTemperature;

    public void unusedSetDisplayLimit(short s)
    {
    }

    public short getDayOfMonth() {
        return dayOfMonth;
    }

    public void unusedSetLabel(String label) {
    }

    public void setDayOfMonth(short dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setApparentTemperature(short apparentTemperature) {
        this.apparentTemperature = apparentTemperature;
    }

    public String getWeekday() {
        return weekday;
    }

    public void unusedSetTime(String time) {
    }

    private short windSpeed;

    public void setHumidity(short humidity) {
        this.humidity = humidity;
    }

    public short getApparentTemperature() {
        return apparentTemperature;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public void setWindSpeed(short windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setWindBearing(short windBearing) {
        this.windBearing = windBearing;
    }

    public short getHumidity() {
        return humidity;
    }

    private String icon;



    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setHour(short hour) {
        this.hour = hour;
    }

    public short getWindSpeed() {
        return windSpeed;
    }

    public String getMonth() {
        return month;
    }

    public void unusedSetSummary(String summary) {
    }

    private short humidity;

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    /**
     * windBearing and windDirection are stored separately, and setting one leaves the other
     * unchanged, so callers must keep them consistent.
     */
    private short windBearing;

    public String getWindDirection() {
        return windDirection;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void unusedSetIcon(short i)
    {
    }

    public short getWindBearing() {
        return windBearing;
    }

    public void setPrecipProbability(short precipProbability) {
        this.precipProbability = precipProbability;
    }

    private String summary;

    public short getHour() {
        return hour;
    }

    /**
     * dayOfMonth and hour are numbers while month and weekday are text. Each setter stores its
     * value on its own, so a record can hold any mix of them.
     */
    private short dayOfMonth;

    public void unusedSetRank(short s)
    {
    }

    public short getTemperature() {
        return temperature;
    }

    private String month;
    public short getPrecipProbability() {
        return precipProbability;
    }

    private String weekday;
    private short temperature;
    private String windDirection;
    private short hour;
    /**
     * Until its setter runs, a short field reads as 0 and a String field as null, so getters on a
     * fresh record return those values.
     */
    private short precipProbability;
}
