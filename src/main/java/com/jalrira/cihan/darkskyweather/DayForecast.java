package com.jalrira.cihan.darkskyweather;

import java.util.Date;

/**
 * Plain holder for one important day (a row of onemli_gunler). Nothing is validated, so any field
 * may be null, zero or false.
 */
public class DayForecast {
    private Date startDate;
    private Date endDate;
    private short showCount;
    private String name;
    private String imageId;
    private String shortMessage;
    private short type;
    /**
     * The counts, the version code and the type are shorts, so callers must narrow their values.
     * Anything outside -32768..32767 wraps around.
     */
    private short maxShowCount;
    private short versionCode;
    /**
     * The description is text, unlike the start and end dates, which are Date objects.
     */
    private String description;
    private String text;
    private boolean dateRestricted;
    private String message;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public short getShowCount() {
        return showCount;
    }

    public void setShowCount(short showCount) {
        this.showCount = showCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public short getMaxShowCount() {
        return maxShowCount;
    }

    public void setMaxShowCount(short maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public short getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(short versionCode) {
        this.versionCode = versionCode;
    }

    public void setId(int id) {
    }

    public void setDateRestricted(boolean dateRestricted) {
        this.dateRestricted = dateRestricted;
    }

    public boolean isDateRestricted() {
        return dateRestricted;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
