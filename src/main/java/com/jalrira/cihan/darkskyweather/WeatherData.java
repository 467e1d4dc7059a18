/*
 * Plain holder that DarkSkyClient.getDailyDataList fills from each day of the answer and
 * ForecastAdapter2 reads to draw a row; the setters store values unchecked and unconverted.
 */
package com.jalrira.cihan.darkskyweather;

/**
 * One day of the daily forecast, as ForecastAdapter2 shows it. The time is the day's start in
 * epoch seconds and the timezone the forecast place's IANA id.
 */
public class WeatherData {
    private long time;
    private String timezone;
    private String summary;
    private String icon;
    /**
     * In the unit system the request asked for; DarkSkyClient stores NaN for a missing value, and
     * the adapter rounds these for display.
     */
    private double temperatureMax;
    private double temperatureMin;
    /**
     * Filled by rounding the answer's fraction times 100; the adapter adds it to the summary from
     * 30 up.
     */
    private int precipProbability;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * A weather code such as d_116, which is also a mipmap name.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(double temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(double temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    /**
     * Percent, 0 to 100.
     */
    public int getPrecipProbability() {
        return precipProbability;
    }

    public void setPrecipProbability(int precipProbability) {
        this.precipProbability = precipProbability;
    }
}
