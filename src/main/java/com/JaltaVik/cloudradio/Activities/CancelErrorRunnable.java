/*
 * Runnable that makes a CityActivity cancel its current operation with Database.Error14, ignoring
 * any exception the cancel throws.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

class CancelErrorRunnable implements Runnable {
    final private CityActivity activity;

    CancelErrorRunnable(CityActivity _activity) {
        activity = _activity;
    }

    @Override
    public void run() {
        try {
            activity.CancelOperation(Database.Error14);
        } catch (Exception e) {
        }
    }
}
