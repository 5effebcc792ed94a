package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Same as StationActivity2Error02WithKindRunnable's Error02 report, but uses CancelOperation2, keeping the list visible.
 */
class StationActivity2Error02Runnable implements Runnable {
    final StationActivity2 activity;

    StationActivity2Error02Runnable(StationActivity2 stationActivity2) {
        this.activity = stationActivity2;
    }

    public void run() {
        try {
            this.activity.CancelOperation2(Database.Error02);
        } catch (Exception e) { }
    }
}
