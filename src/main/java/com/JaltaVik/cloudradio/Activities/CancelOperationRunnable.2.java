package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Runnable that cancels the loading with Error14, swallowing any exception raised by
 * CancelOperation.
 */
class CancelOperationRunnable implements Runnable {
    private final Regions_activity activity;

    CancelOperationRunnable(Regions_activity MainActivityWeakReference) {
        this.activity = MainActivityWeakReference;
    }

    @Override
    public void run() {
        try {
            activity.CancelOperation(Database.Error14);
        } catch (Exception ex) {

        }
    }
}
