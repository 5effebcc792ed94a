package com.JaltaVik.cloudradio.Ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAds {
    private static final String TAG = "InterstitialAds";
    public static final int counterToLoadAds=10;
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    public InterstitialAds(Context context) {
        mContext=context;
    }

    public void loadInterstitial(){
        // Loading needs the counter strictly above 10, while display needs at least 10, so at
        // exactly 10 no ad is loaded and display just starts the intent.
        if(!CountryChecker.GetCountryCodeTunisia(mContext)&& AdsHelper.GetAdsValue(mContext)>counterToLoadAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(mContext, mContext.getResources().getString(R.string.ads_interstitial), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            // Cleared so a failed load makes displayInterstitial start the intent
                            // directly.
                            mInterstitialAd = null;
                        }

                    });
        }
    }


    public void displayInterstitial(Intent intent, Activity activity) {
        Log.i("displayInterstitial","displayInterstitial");
        // Below the threshold the ad is skipped and the intent starts at once.
        if(AdsHelper.GetAdsValue(mContext)>=counterToLoadAds){

            if (mInterstitialAd != null) {
            // Navigation for a shown ad happens in this callback, after dismissal, not in the
            // caller.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    AdsHelper.resetAdsValue(mContext);
                    mContext.startActivity(intent);

                    Log.d(TAG, "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    mInterstitialAd = null;

                    Log.d(TAG, "The ad was shown.");
                }


            });
            }
            // Null here when no load has finished, the load failed, or the last ad was already
            // shown.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
            } else {
                Log.i("displayInterstitial","isNOTLoaded");
                mContext.startActivity(intent);
            }
        }
        else{
            Log.i("displayInterstitial","isNOTLoaded");
            mContext.startActivity(intent);
        }
    }



}
