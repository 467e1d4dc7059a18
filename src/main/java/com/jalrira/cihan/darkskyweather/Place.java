/*
 * Holds the parts of a looked-up place, from country down to street, plus a display name and the
 * level of detail it was found at. formatAddress uses that level to choose which part to show. It
 * pairs that part with the nearest broader one that adds information, and falls back to the
 * display name for the none level.
 */
package com.jalrira.cihan.darkskyweather;

public class Place {

    public String city;
    public String country;
    public String county;
    public String state;
    public String locationId;
    public String displayName;
    public String district;
    public String street;
    /**
     * Must be set before formatAddress is called, since a switch on a null enum throws
     * NullPointerException.
     */
    public LocationLevel level;

    public String getCity() {
        return city;
    }

    public void setLevel(LocationLevel level) {
        this.level = level;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /**
     * For the chosen level it walks upward through the broader parts in order. It appends the
     * first one that is non-null and differs from the level's own value, and if none qualifies the
     * level's value stands alone. Example at city level: city Ankara, county Ankara, state null
     * and country Turkey give Ankara, Turkey, because the county equals the city and the state is
     * null.
     */
    public String formatAddress() {
        String formattedAddress = null;
        StringBuilder builder = new StringBuilder();
        switch (level) {
            case country:
                formattedAddress =  getCountry();
                break;
            // A state is paired only with its country; the county and narrower parts are ignored.
            case state:
                if(getCountry()!=null && !getCountry().equals(getState())) {
                    formattedAddress =   builder.append(getState()).append(", ").append(getCountry()).toString();
                }else{
                    formattedAddress =   getState();
                }
                break;
            // State is tried before country, e.g. county Kent, state null and country England give
            // Kent, England.
            case county:
                if(getState() != null && !getState().equals(getCounty())) {
                    formattedAddress =   builder.append(getCounty()).append(", ").append(getState()).toString();
                }else if(getCountry() != null && !getCountry().equals(getCounty())) {
                    formattedAddress =   builder.append(getCounty()).append(", ").append(getCountry()).toString();

                }else{
                    formattedAddress =   getCounty();
                }
                break;
            case city:
                if(getCounty() != null && !getCounty().equals(getCity())) {
                    formattedAddress =   builder.append(getCity()).append(", ").append(getCounty()).toString();
                }else if(getState() != null && !getState().equals(getCity())) {
                    formattedAddress =   builder.append(getCity()).append(", ").append(getState()).toString();
                }else if(getCountry() != null && !getCountry().equals(getCity())) {
                    formattedAddress =   builder.append(getCity()).append(", ").append(getCountry()).toString();
                } else {
                    formattedAddress =   getCity();
                }
                break;
            // Tries city, then county, state and country, so a district inside a known city shows
            // as district, city.
            case district:
                if(getCity() != null && !getCity().equals(getDistrict())) {
                    formattedAddress =   builder.append(getDistrict()).append(", ").append(getCity()).toString();
                }
                else if(getCounty() != null && !getCounty().equals(getDistrict())) {
                    formattedAddress =   builder.append(getDistrict()).append(", ").append(getCounty()).toString();
                }
                else if(getState() != null && !getState().equals(getDistrict())) {
                    formattedAddress =   builder.append(getDistrict()).append(", ").append(getState()).toString();
                }

                else if(getCountry() != null && !getCountry().equals(getDistrict())) {
                    formattedAddress =   builder.append(getDistrict()).append(", ").append(getCountry()).toString();
                }else {
                    formattedAddress =   getDistrict();
                }
                break;
            // Tries district, then city, county, state and country.
            case street:
                if(getDistrict() != null && !getDistrict().equals(getStreet())) {
                    formattedAddress =   builder.append(getStreet()).append(", ").append(getDistrict()).toString();
                }
                else if(getCity() != null && !getCity().equals(getStreet())) {
                    formattedAddress =   builder.append(getStreet()).append(", ").append(getCity()).toString();
                }
                else if(getCounty() != null && !getCounty().equals(getStreet())) {
                    formattedAddress =   builder.append(getStreet()).append(", ").append(getCounty()).toString();
                }
                else if(getState() != null && !getState().equals(getStreet())) {
                    formattedAddress =   builder.append(getStreet()).append(", ").append(getState()).toString();
                }

                else if(getCountry() != null && !getCountry().equals(getStreet())) {
                    formattedAddress =   builder.append(getStreet()).append(", ").append(getCountry()).toString();
                }else {
                    formattedAddress =   getStreet();
                }
                break;
            // Reached only for none, since every other level has its own case; the display name
            // may itself be null.
            default:
                formattedAddress = getDisplayName();
                break;
        }

        return formattedAddress;

    }

    /**
     * Ordered from broadest to narrowest; formatAddress only looks at levels broader than the
     * chosen one.
     */
    public enum LocationLevel {
        country,
        state,
        county,
        city,
        district,
        street,
        none
    }
}
