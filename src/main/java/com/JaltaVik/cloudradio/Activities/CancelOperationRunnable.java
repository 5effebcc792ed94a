package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Runs CancelOperation with Error02; any exception it throws is ignored.
 */
class CancelOperationRunnable implements Runnable {

    final DailyTrendingActivity activity;

    CancelOperationRunnable(DailyTrendingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.CancelOperation(Database.Error02);
        } catch (Exception e) {
        }
    }
}
