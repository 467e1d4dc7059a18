/*
 * Pairs a display label and a raw string value with the WeatherField that tags which reading the
 * pair carries.
 */
package com.jalrira.cihan.darkskyweather;

public class WeatherItem {

    /**
     * Constant names are used as they stand; no string or numeric value is attached to them here.
     */
    public enum WeatherField{
        son_durum, sicaklik, hissedilen_sicaklik, nem, ruzgar_yonu_kisa, ruzgar_yonu, ruzgar_derecesi, ruzgar_hizi, ruzgar_hamlesi, basinc, gorus, uv_index, icon, gunduz_mu
    }

    private String label;
    private String value;
    private WeatherField field;

    public void setUnit(String unit) {

    }

    public String getLabel() {
        return label;
    }

    public void setField(WeatherField field) {
        this.field = field;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public WeatherField getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
