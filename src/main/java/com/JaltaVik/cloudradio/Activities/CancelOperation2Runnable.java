/*
 * Hands one stored DailyTrendingActivity to CancelOperation2 with Database.Error02 when run, and
 * swallows anything that call throws.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

class CancelOperation2Runnable implements Runnable {

    final DailyTrendingActivity activity;

    CancelOperation2Runnable(DailyTrendingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.CancelOperation2(Database.Error02);
        } catch (Exception e) {
        }
    }
}
