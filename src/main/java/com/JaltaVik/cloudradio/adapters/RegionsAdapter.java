/*
 * Single-selection list of Region objects showing each RegionName, with the highlighted row at
 * row_index drawn purple with white text. The click listener and row_index are static, so every
 * RegionsAdapter instance shares them. The listener set through the static setClickListener serves
 * all lists, and a selection made in one list is the highlighted index in any other. A tap reports
 * the position, moves row_index and rebinds all rows.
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
import com.JaltaVik.cloudradio.util.Region;

import java.util.List;

public class RegionsAdapter extends RecyclerView.Adapter<RegionsAdapter.ViewHolder> {

    private List<Region> mRegions;
    private LayoutInflater mInflater;
    /**
     * Static: one listener for all instances, and it stays referenced after an adapter is gone.
     */
    private static ItemClickListener mClickListener;
    /**
     * Public and static, so other code can read or set the selected index; it starts at 0, so the
     * first row is highlighted at first. Setting it from outside shows only when rows are next
     * bound.
     */
    public static int row_index;
    private Context context;

    // data is passed into the constructor
    public RegionsAdapter(Context c, List<Region> data) {
        context = c;
        mInflater = LayoutInflater.from(c);
        mRegions = data;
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
        Region region = mRegions.get(position);
        // A blank region name is shown as an empty, unselected row.
        if (!region.RegionName.trim().equals("")) {
            holder.myTextView.setText(region.RegionName);
            if (row_index == position) {
                holder.myTextView.setBackgroundColor(Color.parseColor("#9575CD"));

                holder.myTextView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.myTextView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.myTextView.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            // Text and colors are reset here because holders are recycled. Without this, a blank
            // row could keep an earlier row's name or highlight.
            holder.myTextView.setText("");
            holder.myTextView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.myTextView.setTextColor(Color.parseColor("#000000"));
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
            // The listener is called before row_index moves, and only when one has been set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            row_index = getAdapterPosition();
            // A full refresh redraws both the new and the old selected rows.
            notifyDataSetChanged();
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Returns the region's name, not the Region object.
        return mRegions.get(id).RegionName;
    }

    // allows clicks events to be caught
    public static void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // callback for item clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
