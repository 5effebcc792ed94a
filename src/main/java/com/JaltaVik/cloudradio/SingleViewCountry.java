/*
 * Adapts a list of Country objects to rows showing a flag image and the country name, recycling
 * rows through a ViewHolder stored as the view tag.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SingleViewCountry extends BaseAdapter {
	Context context;
	List<Country> Countries;

	public SingleViewCountry(Context context, List<Country> _Countries) {
		this.Countries = _Countries;
		this.context = context;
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;

		// Only a null convertView inflates a new row; otherwise the holder saved in its tag is
		// reused, so both fields are rebound on every call to overwrite the previous row's values.
		if (v == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.singleview_country_layout, parent, false);

			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Country Temp = Countries.get(position);

		Log.i("getView", Temp.CountryName + " " + Temp.imageIds + " "
				+ Temp.Iso);

		// imageIds is used directly as a drawable resource id.
		holder.imageViewCountry.setImageResource(Temp.imageIds);

		holder.textViewCountryName.setText(Temp.CountryName);

		return v;
	}

	class ViewHolder {
		ImageView imageViewCountry;
		TextView textViewCountryName;

		public ViewHolder(View itemView) {
			this.imageViewCountry = (ImageView) itemView
					.findViewById(R.id.ImageViewCountry);
			this.textViewCountryName = (TextView) itemView
					.findViewById(R.id.textViewCountry);
		}

	}
}
