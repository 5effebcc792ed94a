package com.JaltaVik.cloudradio.fragments;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Reports Error02 through CancelOperation2 on run; any exception is swallowed.
 */
class CancelOperation2Runnable implements Runnable {
    final TopStationsFragment this$0;

    CancelOperation2Runnable(TopStationsFragment this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        try {
            this$0.CancelOperation2(Database.Error02);
        } catch (Exception e) {
        }
    }
}
