/*
 * Inflates a grid RecyclerView, sets its column count from the screen width and fills it with an
 * ExploreAdapter bound to the hosting activity.
 */
package com.JaltaVik.cloudradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.ExploreAdapter;

public class MoreFragment extends Fragment {

    ExploreAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);

        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);

        // Starts at 1 because the do-while increments before its first test. Example: a 1080px
        // screen at density 3 makes 250dp equal 750px, and 1080/2 = 540 stops the loop at 2
        // columns. A 2560px screen at density 2 (500px) ends at 6 columns, since 2560/5 = 512 is
        // still above 500 and 2560/6 = 426 is not.
        int gridSize = 1;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        float density = getContext().getResources().getDisplayMetrics().density;

        // At least two columns, more until each column is at most 250dp wide
        do {
            gridSize++;
        } while (widthPixels / gridSize > 250 * density);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), gridSize));

        adapter = new ExploreAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        return v;
    }


}
