package com.jalrira.cihan.darkskyweather;

/**
 * Plain holder for district, country and city names. The fields are public, so the setters are not
 * the only way to change them.
 */
public class CityData {

	public String districtName; // ilçe

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String countryName; // ülke
	
	public String getCountryName() {
		return countryName;
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
	
	// Değeri saklamaz, boş bırakılmıştır.
	public void setName(String name) {
	}
	
	public String cityName; // Şehir

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
