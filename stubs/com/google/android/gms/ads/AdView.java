// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK; the ad service is not rebuilt):
// a banner view that never gets an ad; each load ends in the listener's onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Answers on the main thread after the caller returns, like a network load would. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.noFill());
                }
            }
        });
    }

    /** There is never an ad to pause; the app shows and hides the view itself. */
    public void pause() {
    }

    /** There is never an ad to show again; the app shows and hides the view itself. */
    public void resume() {
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
