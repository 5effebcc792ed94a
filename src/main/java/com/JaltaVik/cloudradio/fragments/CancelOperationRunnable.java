/*
 * Runnable that reports Database.Error02 through the fragment's CancelOperation path and swallows
 * any exception that call throws.
 */
package com.JaltaVik.cloudradio.fragments;

import com.JaltaVik.cloudradio.util.Database;

class CancelOperationRunnable implements Runnable {
    final TopStationsFragment fragment;

    CancelOperationRunnable(TopStationsFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
           fragment.CancelOperation(Database.Error02);
        } catch (Exception e) {
        }
    }
}
