package com.jalrira.cihan.darkskyweather;

/**
 * Plain holder for a geocoded place's latitude and longitude, as text, and its city name. The fields
 * are public, so the setters are not the only way to change them.
 */
public class CityData {

	public String latitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String longitude;
	
	public String getLongitude() {
		return longitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	// Değeri saklamaz, boş bırakılmıştır.
	public void setLocationId(String locationId) {
	}
	
	public String cityName; // Şehir

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
