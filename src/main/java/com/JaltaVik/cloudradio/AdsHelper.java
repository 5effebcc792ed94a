/*
 * Keeps a small counter in the "Setting" preferences and uses it to decide when to show a
 * full-screen interstitial ad. A caller reads the stored value with GetAdsValue and passes a value
 * back to InterStitialAds. That method stores it, wrapping anything above 10 to 1, and on
 * multiples of 5 calls ShowInterlstlarAds. That builds a fresh InterstitialAd and requests an ad;
 * its listener calls displayInterstitial once the ad loads. Exceptions in the ad path are
 * swallowed.
 */
package com.JaltaVik.cloudradio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {
	private AdView mAdView;  
	private InterstitialAd interstitial;  
	/**
	 * Returned by GetAdsValue while "ads_value" has never been written.
	 */
	public static final int DEFAULT = 0;
	
	public AdsHelper(Context _context)
	{
		context = _context;
	}
	/**
	 * Supplies the ad unit id resource and builds each InterstitialAd; it is only set by the
	 * constructor.
	 */
	Context context;
	
	public void displayInterstitial() {
		
	      try
	      {
	          // interstitial stays null until ShowInterlstlarAds runs, so an earlier call fails
	          // here and the empty catch absorbs it.
	          if (interstitial.isLoaded())
	          {
	              interstitial.show();
	          }
	      }
	      catch (Exception ex)
	      {
	          
	      }
	}

	public void ShowInterlstlarAds()
	{
		try{
			
			 // Each call replaces the previous InterstitialAd object, so only the latest request
			 // can be shown.
			 interstitial = new InterstitialAd(this.context);
			 interstitial.setAdUnitId(context.getResources().getString(R.string.ads_interstitial));
			 
			 AdRequest adRequest = new AdRequest.Builder().build();
			 interstitial.loadAd(adRequest);
	
			 
			 interstitial.setAdListener(new AdListener() {
	             public void onAdLoaded() {
	                 displayInterstitial();
	                 Log.i("displayInterstitial", "INTERSTALLAR");
	                 super.onAdLoaded();
	             }    
	         });
		 }catch(Exception ex)
		 {}
	}
	@SuppressLint("CommitPrefEdits")
	public  void InterStitialAds(Context context,int Value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("Setting", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Values up to 10 are stored unchanged; 11 or more become 1, for example 11 is stored as
		// 1.
		if(Value>10)
		{
			Value=1;
		}
		editor.putInt("ads_value", Value);
		// commit writes synchronously, so a GetAdsValue call right after reads the new value.
		editor.commit();
		
		Log.i("ads_value", "ads_value:" + Value);
	
		// Only 5 and 10 qualify within the wrapped range; for example 10 shows an ad, while 11 is
		// stored as 1 and shows none.
		if(Value%5==0)
		{	
			Log.i("InterStitialAds", "ads_value:Show Interstallar");
			
			ShowInterlstlarAds();
		
		}
			
	}
	
	public static int GetAdsValue(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("Setting", 0);
		int GetadsValue = sharedPreferences.getInt("ads_value", AdsHelper.DEFAULT);
		Log.i("GetadsValue", "" + GetadsValue);
		return GetadsValue;
	}
	
}
