/*
 * Shows a list of City objects in a ListView, one row per city with its CityName in a single
 * TextView. getView inflates singleview_region only when no recycled view is offered, and
 * otherwise reuses the ViewHolder stored in the view's tag.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.City;

import java.util.List;

public class SingleViewCity extends BaseAdapter {

    Context context;
    List<City> Cities;

    public SingleViewCity(Context context, List<City> Cities) {
        this.Cities = Cities;
        this.context = context;
    }

    @Override
    public int getCount() {
        return Cities.size();
    }

    @Override
    public Object getItem(int position) {
        return Cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.singleview_region, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        City c = Cities.get(position);


        holder.textView_region_name.setText(c.CityName);


        return convertView;
    }


    /**
     * Keeps the one TextView so that recycled rows skip the lookup.
     */
    class ViewHolder {

        TextView textView_region_name;

        public ViewHolder(View convertView) {

            textView_region_name = convertView.findViewById(R.id.textView_region_name);
        }
    }
}
