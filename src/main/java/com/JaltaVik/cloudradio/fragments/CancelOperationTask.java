/*
 * Runnable that calls CancelOperation with Database.Error02 on the DailyTrendingFragment given at
 * construction, ignoring any exception, so the status-panel error can be raised from a posted
 * task.
 */
package com.JaltaVik.cloudradio.fragments;

import com.JaltaVik.cloudradio.util.Database;

class CancelOperationTask implements Runnable {
    final DailyTrendingFragment fragment;

    CancelOperationTask(DailyTrendingFragment trendingFragment) {
        fragment = trendingFragment;
    }

    @Override
    public void run() {
        try {
            fragment.CancelOperation(Database.Error02);
        } catch (Exception e) {
        }
    }
}
