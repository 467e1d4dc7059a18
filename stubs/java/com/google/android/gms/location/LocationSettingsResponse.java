package com.google.android.gms.location;

/** Stand-in for LocationSettingsResponse (play-services-location): the settings are adequate. */
public class LocationSettingsResponse {
}
