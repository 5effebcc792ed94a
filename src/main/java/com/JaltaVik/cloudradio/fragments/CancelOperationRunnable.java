package com.JaltaVik.cloudradio.fragments;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Reports Error02 through CancelOperation on run; any exception is swallowed.
 */
class CancelOperationRunnable implements Runnable {
    final TopStationsFragment this$0;

    CancelOperationRunnable(TopStationsFragment this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        try {
           this$0.CancelOperation(Database.Error02);
        } catch (Exception e) {
        }
    }
}
