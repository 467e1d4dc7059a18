package com.jalrira.cihan.darkskyweather;

import java.util.Date;

/**
 * The app's latest version as the server reports it. Only the description and version code are
 * kept. The other setters accept values and store nothing.
 */
public class NotificationSettings {
    private String description;
    private int versionCode;

    public String getDescription() {
        return description;
    }

    public void setVersionPart1(int part) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecordDate(Date recordDate) {
    }

    public void setActive(boolean active) {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionPart2(int part) {
    }

    public void setVersionName(String versionName) {
    }

    public void setVersionPart3(int part) {
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
