package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.City;

import java.util.List;

public class CitiesAdapter extends RecyclerView.Adapter<CitiesAdapter.ViewHolder> {
    /**
     * Static, so the selected row is shared by every CitiesAdapter and survives recreating the
     * adapter. It starts at 0, so the first row is highlighted until a click.
     */
    public static int row_index;
    private Context context;
    private LayoutInflater mInflater;
    private List<City> mCities;
    /**
     * Static as well: one listener serves all instances and is set through the static
     * setClickListener.
     */
    private static ItemClickListener mClickListener;

    public CitiesAdapter(Context context, List<City> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mCities = data;
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.single_region_hz, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the text view in each cell
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        final City city = mCities.get(position);

        // A whitespace-only name is shown as an empty, unselected row.
        if (!city.CityName.trim().equals("")) {
            holder.myTextView.setText(city.CityName);

            // The selected row is purple with white text; every other row is white with black
            // text.
            if (row_index == position) {
                    holder.myTextView.setBackgroundColor(Color.parseColor("#9575CD"));
                    holder.myTextView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                   holder.myTextView.setBackgroundColor(Color.parseColor("#ffffff"));
                   holder.myTextView.setTextColor(Color.parseColor("#000000"));
            }
        } else {
            holder.myTextView.setText("");
            holder.myTextView.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.myTextView.setTextColor(Color.parseColor("#000000"));
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mCities.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View myView;
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);

           myTextView = itemView.findViewById(R.id.textView_region_name);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener sees the click before row_index moves. The full rebind that follows
            // clears the old highlight and paints the new one.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());

            row_index = getAdapterPosition();
            notifyDataSetChanged();

        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        return mCities.get(id).CityName;
    }

    // allows clicks events to be caught
    public static void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
