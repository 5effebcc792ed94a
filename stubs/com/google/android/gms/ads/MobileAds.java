// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK; the ad service is not rebuilt):
// there is no ad service to start, so every ad load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "no ad service here: every ad load fails with " + AdRequest.ERROR_CODE_NO_FILL);
    }
}
