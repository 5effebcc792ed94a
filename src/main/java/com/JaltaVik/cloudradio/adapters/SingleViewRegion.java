/*
 * Shows a list of Region objects as single text rows with each region's name. Unlike the country
 * and genre adapters it registers no filter listener, so its rows change only when the list passed
 * in at construction changes. Rows are recycled through a holder kept in the view tag.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.Region;

import java.util.List;

public class SingleViewRegion extends BaseAdapter  {
    Context context;
    List<Region> Regions;


    /**
     * The list is kept by reference, so getCount and getView reflect whatever it holds when the
     * list asks for rows.
     */
    public SingleViewRegion(Context context, List<Region> Regions) {
        this.Regions = Regions;
        this.context = context;
    }

    @Override
    public int getCount() {
        return Regions.size();
    }

    @Override
    public Object getItem(int position) {
        return Regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView textView_region_name;

        public ViewHolder(View v) {
            textView_region_name = (TextView) v.findViewById(R.id.textView_region_name);
        }
    }

    @Override
    public View getView(int position, View singleView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when none is offered for reuse, and its holder is stored so
        // later reuses skip the view lookup.
        if (singleView == null) {
            singleView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.singleview_region, parent, false);
            viewHolder = new ViewHolder(singleView);
            singleView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) singleView.getTag();
        }

        Region Region = Regions.get(position);
        // Only RegionName is shown for each region.
        viewHolder.textView_region_name.setText(Region.RegionName);

        return singleView;
    }
}
