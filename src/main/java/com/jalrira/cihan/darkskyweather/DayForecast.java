package com.jalrira.cihan.darkskyweather;

import java.util.Date;

/**
 * Plain holder for one day's forecast. Nothing is validated, so any field may be null, zero or
 * false.
 */
public class DayForecast {
    private Date sunrise;
    private Date sunset;
    private short weatherCode;
    private String summary;
    private String daySummary;
    private String nightSummary;
    private short uvIndex;
    /**
     * Temperatures and the UV index are shorts, so callers must narrow their values. Anything
     * outside -32768..32767 wraps around.
     */
    private short maxTemp;
    private short minTemp;
    /**
     * The date is kept as text, unlike sunrise and sunset, which are Date objects.
     */
    private String date;
    private String icon;
    private boolean today;
    private String precipType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public void setSunrise(Date sunrise) {
        this.sunrise = sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public void setSunset(Date sunset) {
        this.sunset = sunset;
    }

    public short getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(short weatherCode) {
        this.weatherCode = weatherCode;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDaySummary() {
        return daySummary;
    }

    public void setDaySummary(String daySummary) {
        this.daySummary = daySummary;
    }

    public String getNightSummary() {
        return nightSummary;
    }

    public void setNightSummary(String nightSummary) {
        this.nightSummary = nightSummary;
    }

    public short getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(short uvIndex) {
        this.uvIndex = uvIndex;
    }

    public short getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(short maxTemp) {
        this.maxTemp = maxTemp;
    }

    public short getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(short minTemp) {
        this.minTemp = minTemp;
    }

    public void setWeather(int slot) {
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public boolean getToday() {
        return today;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public void setPrecipType(String precipType) {
        this.precipType = precipType;
    }
}
