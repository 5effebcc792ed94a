/*
 * Shows countries as rows with a flag image and a name, and opens StationActivity2 for the tapped
 * country. The flag is fetched by Glide from a remote PNG named by the country's ISO code, with a
 * default flag shown until it loads or if it fails. Each holder applies the app's font-size
 * setting to its text once, when it is created. The list is held by reference, and a null list
 * yields zero rows.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.StationActivity2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.util.Database;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.Locale;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CustomViewHolder> {
    private Context context;
    ArrayList<Country> countries;

    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();

    public CountryAdapter(Context context, ArrayList<Country> arrayList) {
        this.context = context;
        this.countries = arrayList;
    }


    @NonNull
    @Override
    public CountryAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_single_item, null);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        Country country = countries.get(position);

              holder.textView_single_item.setText(country.CountryName);

                                // The ISO code is lowercased with Locale.ROOT so the file name
                                // does not depend on the device language; for example "TR" becomes
                                // "tr" and the path ends in "tr.png".
                                String flagPath = "http://flags-host.example/flags/" + country.Iso.toLowerCase(Locale.ROOT) + ".png";

                                Glide.with(context)
                                        .load(flagPath).placeholder(R.drawable.defaut_flag)
                                        .into(holder.ImageView_single_item);
                            }

    @Override
    public int getItemCount() {

        // With a null list RecyclerView sees no rows, so onBindViewHolder and the click handler,
        // which index countries directly, are never reached.
        return countries != null ? countries.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ImageView_single_item;
        TextView textView_single_item;
        LinearLayout linearLayout_single_item;

        CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            this.ImageView_single_item = itemView.findViewById(R.id.ImageView_single_item);
            this.textView_single_item = itemView.findViewById(R.id.textView_single_item);
            this.linearLayout_single_item = itemView.findViewById(R.id.linearLayout_single_item);
            linearLayout_single_item.setOnClickListener(this);
            // The font size is applied per holder, not per bind, so a setting change reaches only
            // holders created afterwards.
            Database.FontSize(context, textView_single_item);

        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // NO_POSITION (-1) is returned while the holder is detached or a data change is
            // pending, and indexing the list with it would throw.
            if (position == RecyclerView.NO_POSITION) return;
            Intent i = new Intent(context, StationActivity2.class);
            // These three extras carry the tapped country's ISO code, id and name, and the
            // receiving activity has to use the same key strings to read them.
            i.putExtra("Country_iso", countries.get(position).Iso);
            i.putExtra("Country_id", countries.get(position).country_id);
            i.putExtra("CountryName", countries.get(position).CountryName);
            context.startActivity(i);


        }
    }
}
