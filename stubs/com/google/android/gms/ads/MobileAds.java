/*
 * Stand-in for the ad service's MobileAds (an ad service is not rebuilt here): initializing it
 * does nothing, so every screen runs without ads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * The application code is ignored, whereas the Mobile Ads SDK uses it to identify the app at
     * startup.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
