/*
 * Shows a list of Country objects as rows with a flag image and a country name. At construction
 * the adapter registers with CountryActivity as a filter listener, so that a filtered country list
 * can later replace its backing list and redraw the rows. getView reuses recycled rows through a
 * holder stored in the view's tag. Glide loads each flag from a URL built from the country's ISO
 * code. Genre filter callbacks are ignored.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.data.Genre;
import com.JaltaVik.cloudradio.util.FilterListener;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

public class SingleViewCountry extends BaseAdapter implements FilterListener {
    Context context;
    List<Country> Countries;


    /**
     * The list is kept by reference, and registering here means every later country filter result
     * arrives through onFilterCountry.
     */
    public SingleViewCountry(Context context, List<Country> Countries) {
        this.Countries = Countries;
        this.context = context;
        CountryActivity.addFilterListener(this);
    }

    @Override
    public int getCount() {
        return Countries.size();
    }

    @Override
    public Object getItem(int position) {
        return Countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when filtering reorders or removes countries.
        return position;
    }

    @Override
    public void onFilterCountry(List<Country> countryList) {
        // getCount, getItem and getView all read this field, so swapping the reference and then
        // notifying redraws the list with the filtered countries.
        Countries = countryList;
        Log.i("itemList", Countries.size()+"");
        notifyDataSetChanged();
    }

    @Override
    public void onFilterGenre(List<Genre> genreList) {
        // do nothing
    }

    class ViewHolder {
        ImageView imageViewCountry;
        TextView textViewCountryName;

        public ViewHolder(View v) {
            imageViewCountry = (ImageView) v.findViewById(R.id.ImageViewCountry);
            textViewCountryName = (TextView) v.findViewById(R.id.textViewCountry);
        }
    }

    @Override
    public View getView(int position, View singleView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null view means there is no row to recycle; inflating with attachToRoot false leaves
        // it to the list to attach the row.
        if (singleView == null) {
            singleView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.singleview_country_layout, parent, false);
            viewHolder = new ViewHolder(singleView);
            singleView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) singleView.getTag();
        }
        Country country = Countries.get(position);
        Log.i("getView", country.CountryName + " " + country.imageIds + " " + country.Iso);
        // Any exception while building the URL or binding is caught and dropped, so getView still
        // returns the row.
        try {
            // Locale.ROOT keeps the lowercasing the same on every device locale; an Iso of "FR"
            // gives ".../flags/fr.png".
            String pathFlag = "http://radio-assets.example/flags/" + country.Iso.toLowerCase(Locale.ROOT) + ".png";
            Log.i("pathFlag", pathFlag);
            // The default flag shows until Glide delivers the downloaded image.
            Glide.with(context).load(pathFlag).placeholder(R.drawable.defaut_flag)
                    .into(viewHolder.imageViewCountry);
            viewHolder.textViewCountryName.setText(country.CountryName);
        } catch (Exception ignored) {

        }


        return singleView;
    }
}
