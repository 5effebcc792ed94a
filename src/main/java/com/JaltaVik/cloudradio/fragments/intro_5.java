/*
 * Intro page fragment that inflates fragment_intro_5 for its container without attaching it and
 * returns the view; it has no listeners, fields or saved state.
 */
package com.JaltaVik.cloudradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.JaltaVik.cloudradio.R;

public class intro_5 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro_5, container, false);
        return rootView;
    }
}
