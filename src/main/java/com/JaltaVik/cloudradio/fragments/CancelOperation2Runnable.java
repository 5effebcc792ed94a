/*
 * Runnable that reports Database.Error02 through the fragment's CancelOperation2 path and swallows
 * any exception that call throws.
 */
package com.JaltaVik.cloudradio.fragments;

import com.JaltaVik.cloudradio.util.Database;

class CancelOperation2Runnable implements Runnable {
    final TopStationsFragment fragment;

    CancelOperation2Runnable(TopStationsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            fragment.CancelOperation2(Database.Error02);
        } catch (Exception e) {
        }
    }
}
