package com.jalrira.cihan.darkskyweather;

/**
 * Plain value holder. Setters store values exactly as given, with no range or null checks. String
 * fields start as null and short fields as 0 until set.
 */
public class WeatherRecord {

    /**
     * Short fields hold only -32768..32767. Callers that narrow from int, as HolidayFetcher does,
     * keep only the low 16 bits.
     */
    private short displayCount;

    public void unusedSetDisplayLimit(short s)
    {
    }

    public short getVersionCode() {
        return versionCode;
    }

    public void unusedSetLabel(String label) {
    }

    public void setVersionCode(short versionCode) {
        this.versionCode = versionCode;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDisplayCount(short displayCount) {
        this.displayCount = displayCount;
    }

    public String getLabel() {
        return label;
    }

    public void unusedSetTime(String time) {
    }

    private short priority;

    public void setLevel(short level) {
        this.level = level;
    }

    public short getDisplayCount() {
        return displayCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRank(short rank) {
        this.rank = rank;
    }

    public short getLevel() {
        return level;
    }

    private String summary;



    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDisplayLimit(short displayLimit) {
        this.displayLimit = displayLimit;
    }

    public short getPriority() {
        return priority;
    }

    public String getTime() {
        return time;
    }

    public void unusedSetSummary(String summary) {
    }

    private short level;

    public void setType(short type) {
        this.type = type;
    }

    private short rank;

    public String getDetail() {
        return detail;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void unusedSetIcon(short i)
    {
    }

    public short getRank() {
        return rank;
    }

    public void setFlags(short flags) {
        this.flags = flags;
    }

    private String icon;

    public short getDisplayLimit() {
        return displayLimit;
    }

    private short versionCode;

    public void unusedSetRank(short s)
    {
    }

    public short getType() {
        return type;
    }

    private String time;
    public short getFlags() {
        return flags;
    }

    private String label;
    private short type;
    private String detail;
    private short displayLimit;
    private short flags;
}
