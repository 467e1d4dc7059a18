/*
 * Both values are set once in the constructor and have no setters, so an entry does not change
 * after it is built.
 */
package com.jalrira.cihan.darkskyweather;

/**
 * One row of the alert list: the alert's text and the period it covers.
 */
public class WarningEntry {
    private String text;
    private String period;

    public WarningEntry(String text, String period) {
        this.text = text;
        this.period = period;
    }

    public String getText() {
        return text;
    }

    public String getPeriod() {
        return period;
    }
}
