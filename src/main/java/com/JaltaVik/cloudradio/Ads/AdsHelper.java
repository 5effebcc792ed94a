/*
 * Keeps one integer counter under the key ads_value_v2 in the private Setting preferences. The
 * instance method stores a new value, GetAdsValue reads it back and resetAdsValue sets it to zero.
 */
package com.JaltaVik.cloudradio.Ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.JaltaVik.cloudradio.util.CountryChecker;
import com.google.android.gms.ads.AdView;

public class AdsHelper {
   public static final  int DEFAULT = 0;
    private AdView mAdView;
    Context context;
    public AdsHelper(Context context) {
        this.context=context;
    }

    /**
     * Stores the given value unless CountryChecker reports true, in which case nothing is written.
     * A value above 35 wraps to 10, so 36 is saved as 10 while 35 stays 35.
     */
    public  void incAdsValueForInterstitial(Context context, int value) {
        if(!CountryChecker.GetCountryCodeTunisia(context)){
            SharedPreferences.Editor editor = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
           if(value>35){
               value = 10;
           }
            editor.putInt("ads_value_v2", value);
            editor.apply();
            Log.i("ads_value","ads_value_v2:"+value);
        }

    }

    public static int GetAdsValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
       // Returns 0 when nothing has been stored yet.
       int value=prefs.getInt("ads_value_v2", DEFAULT);
        Log.i("GetadsValue",value+"");
        return value;
    }

   public static void resetAdsValue(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit();
        editor.putInt("ads_value_v2", 0);
        editor.apply();

    }
}
