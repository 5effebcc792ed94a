package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Same as the Error02 report above, but uses CancelOperation2, keeping the list visible.
 */
class StationActivity2$20 implements Runnable {
    final StationActivity2 activity;

    StationActivity2$20(StationActivity2 stationActivity2) {
        this.activity = stationActivity2;
    }

    public void run() {
        try {
            this.activity.CancelOperation2(Database.Error02);
        } catch (Exception e) { }
    }
}
