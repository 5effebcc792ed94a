// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK; the ad service is not rebuilt):
// the callbacks of an ad view's or interstitial's load; the app overrides those it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
