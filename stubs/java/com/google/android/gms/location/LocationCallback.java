package com.google.android.gms.location;

/** Stand-in for LocationCallback (play-services-location). */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
