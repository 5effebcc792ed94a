/*
 * Runnable that shows Database.Error02 through the given Search activity's CancelOperation2 and
 * ignores any exception that call throws.
 */
package com.JaltaVik.cloudradio.Activities;

import com.JaltaVik.cloudradio.util.Database;

class CancelWithError02Task implements Runnable {
    final Search activity;

    CancelWithError02Task(Search activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.CancelOperation2(Database.Error02);
        } catch (Exception e) {
        }
    }
}
