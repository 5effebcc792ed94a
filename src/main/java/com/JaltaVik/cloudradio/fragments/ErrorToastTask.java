/*
 * Shows a short toast with Database's Error14 text, using the given LanguageFragment's context,
 * and ignores any exception raised while doing so.
 */
package com.JaltaVik.cloudradio.fragments;

import android.widget.Toast;

import com.JaltaVik.cloudradio.util.Database;

class ErrorToastTask implements Runnable {
    final LanguageFragment fragment;

    ErrorToastTask(LanguageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(fragment.context, Database.Error14, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
