package com.jalrira.cihan.darkskyweather;

import java.util.Date;

/**
 * Only the label and interval are kept. The other setters accept values and store nothing.
 */
public class NotificationSettings {
    private String label;
    private int interval;

    public String getLabel() {
        return label;
    }

    public void setEnabled(int i) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDate(Date date) {
    }

    public void setRepeating(boolean b) {
    }

    public int getInterval() {
        return interval;
    }

    public void setPriority(int i) {
    }

    public void setTitle(String text) {
    }

    public void setCount(int count) {
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
