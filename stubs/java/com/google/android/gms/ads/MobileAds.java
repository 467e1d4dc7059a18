package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' MobileAds (play-services-ads). There is no ad service here. */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
