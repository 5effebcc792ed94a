// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK; the ad service is
// not rebuilt): the callbacks of a shown full-screen ad; the app overrides those it needs.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
