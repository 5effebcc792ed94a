package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Runs CancelOperation2 with Error02, showing the retry error, and ignores exceptions.
 */
class StationActivity3$20 implements Runnable {
        final StationActivity3 activity;
        StationActivity3$20(StationActivity3 activity) {
            this.activity = activity;
        }
        public void run() {
            try {
                activity.CancelOperation2(Database.Error02);
            } catch (Exception e) {
            }
        }
    }
