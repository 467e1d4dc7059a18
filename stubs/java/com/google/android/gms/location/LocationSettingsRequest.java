package com.google.android.gms.location;

/**
 * Stand-in for LocationSettingsRequest and its Builder (play-services-location). The stand-in
 * SettingsClient only asks whether a provider is enabled, so the requests are not kept.
 */
public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
