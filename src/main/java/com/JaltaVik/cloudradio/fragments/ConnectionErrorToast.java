/*
 * Runnable that, when run, shows a short toast of Database.Error14 using the wrapped fragment's
 * context, and ignores any exception the toast throws.
 */
package com.JaltaVik.cloudradio.fragments;

import android.widget.Toast;

import com.JaltaVik.cloudradio.util.Database;

class ConnectionErrorToast implements Runnable{

    final GenreFragment fragment;

    ConnectionErrorToast(GenreFragment genreFragment) {
        super();
        this.fragment = genreFragment;
    }
    @Override
    public void run() {
        try {
            Toast.makeText(fragment.context, Database.Error14, Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }
}
