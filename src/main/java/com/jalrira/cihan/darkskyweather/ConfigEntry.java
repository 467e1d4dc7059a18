package com.jalrira.cihan.darkskyweather;

/**
 * Only priority and label are kept; the scale, offset, source name and unit setters discard their
 * arguments.
 */
public class ConfigEntry {
    private int priority;
    private String label;

    public void setScale(double scale) {
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSourceName(String sourceName) {
    }

    public String getLabel() {
        return label;
    }

    public void setOffset(double offset) {
    }

    public void setUnitName(String unitName) {
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
