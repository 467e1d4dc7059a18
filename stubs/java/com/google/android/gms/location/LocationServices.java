package com.google.android.gms.location;

import android.content.Context;

/**
 * Stand-in for LocationServices (play-services-location). Its clients hand on to the platform
 * LocationManager's GPS and network providers instead of Google Play services' fused provider.
 */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
