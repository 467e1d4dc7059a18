package com.jalrira.cihan.darkskyweather;

import java.util.Date;

/**
 * Holder for a temperature range (min, max and mean) with a timestamp and label.
 */
public class TemperatureRecord {
    private Date timestamp;
    private double minTemp;
    private double maxTemp;

    public double getMeanTemp() {
        return meanTemp;
    }

    public void setMeanTemp(double meanTemp) {
        this.meanTemp = meanTemp;
    }
    private double meanTemp;
    private String label;

    /**
     * Accepts the value and stores nothing.
     */
    public void setReserved(int value) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getLabel() {
        return label;
    }
}
