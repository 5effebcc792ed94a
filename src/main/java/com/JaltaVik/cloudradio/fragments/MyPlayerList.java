/*
 * Fragment that only inflates its layout; it keeps no arguments, state or listeners.
 */
package com.JaltaVik.cloudradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.JaltaVik.cloudradio.R;

public class MyPlayerList extends Fragment {

    public MyPlayerList() {
        // Required empty public constructor
    }

    /**
     * Returns an unattached view, since attachToRoot is false; the fragment manager adds it to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_player_list, container, false);
        return view;
    }
}
