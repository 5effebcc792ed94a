/*
 * Reports Database.Error02 through the full-load error path with kind 0, so the no-data panel
 * shows the connection retry text; exceptions are swallowed.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

class StationActivity2Error02WithKindRunnable implements Runnable {
    final StationActivity2 activity;

    StationActivity2Error02WithKindRunnable(StationActivity2 stationActivity2) {
        this.activity = stationActivity2;
    }

    public void run() {
        try {
            this.activity.CancelOperation(Database.Error02, 0);
        } catch (Exception e) { }
    }
}
