package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Runs CancelOperation with Error02 and the connection message kind, ignoring exceptions.
 */
class StationActivity3$14 implements Runnable {
        final StationActivity3 activity;
        StationActivity3$14(StationActivity3 activity) {
            this.activity = activity;
        }
        public void run() {
            try {
                activity.CancelOperation(Database.Error02,0);
            } catch (Exception e) {
            }
        }
    }
