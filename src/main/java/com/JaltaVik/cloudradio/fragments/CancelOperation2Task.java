/*
 * Runnable that calls CancelOperation2 with Database.Error02 on the DailyTrendingFragment given at
 * construction and ignores any exception that call throws.
 */
package com.JaltaVik.cloudradio.fragments;

import com.JaltaVik.cloudradio.util.Database;

class CancelOperation2Task implements Runnable {
    final DailyTrendingFragment fragment;

    CancelOperation2Task(DailyTrendingFragment trendingFragment) {
        fragment = trendingFragment;
    }

    @Override
    public void run() {
        try {
            fragment.CancelOperation2(Database.Error02);
        } catch (Exception e) {
        }
    }
}
