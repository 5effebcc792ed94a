/*
 * Wraps a CancelOperation call so that the call can be passed around as a Runnable for either of
 * two activities. Each constructor sets exactly one of the two fields and leaves the other null.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Runs CancelOperation with Error02 for DailyTrendingActivity, or with Error14 for
 * Regions_activity; any exception it throws is ignored.
 */
class CancelOperationRunnable implements Runnable {

    final DailyTrendingActivity activity;
    private final Regions_activity regionsActivity;

    CancelOperationRunnable(DailyTrendingActivity activity) {
        this.activity = activity;
        this.regionsActivity = null;
    }

    CancelOperationRunnable(Regions_activity regionsActivity) {
        this.activity = null;
        this.regionsActivity = regionsActivity;
    }

    @Override
    public void run() {
        try {
            // A non-null regionsActivity means the Regions_activity constructor was used, so that
            // activity is the one to call.
            if (regionsActivity != null) {
                regionsActivity.CancelOperation(Database.Error14);
            } else {
                activity.CancelOperation(Database.Error02);
            }
        } catch (Exception e) {
        }
    }
}
