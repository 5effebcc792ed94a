/*
 * Shows region names as rows with single selection. The row at row_index gets a purple background
 * and white text; the other rows get a white background and black text. A tap first reports the
 * position to the optional ItemClickListener. It then moves row_index to that position and rebinds
 * every row, which clears the old highlight.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;

import java.util.List;

public class RecyclerViewRegionAdapter extends RecyclerView.Adapter<RecyclerViewRegionAdapter.ViewHolder> {

    /**
     * Defaults to 0, so the first row is highlighted before any tap.
     */
    private int row_index;
    private List<String> mRegions;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public RecyclerViewRegionAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mRegions = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.single_region_hz, parent, false);


        return new ViewHolder(view);
    }

    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String region = mRegions.get(position);
        if (!region.trim().equals("")) {
            holder.myTextView.setText(region);
            // The highlight depends only on the position, so it stays on the same index if the
            // list contents change.
            if (row_index == position) {
                holder.myTextView.setBackgroundColor(Color.parseColor("#9575CD"));

                holder.myTextView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.myTextView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.myTextView.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mRegions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        View myView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.textView_region_name);
            itemView.setOnClickListener(this);



        }

        @Override
        public void onClick(View view) {
            // The listener sees the tap before row_index changes, and the call is skipped when no
            // listener is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            row_index = getAdapterPosition();
            // A full refresh redraws both the newly selected row and the previously selected one.
            notifyDataSetChanged();
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Returns the name at an adapter position, such as the one passed to onItemClick.
        return mRegions.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
