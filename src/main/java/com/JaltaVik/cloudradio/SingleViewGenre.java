/*
 * Adapts a list of Genre objects to rows with an icon and a label, recycling rows through a
 * ViewHolder kept as the view tag. The icon is found at bind time by using genre_id as a drawable
 * name, and the label shows lang.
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

public class SingleViewGenre extends BaseAdapter {
	Context context;
	List<Genre> Genres;

	public SingleViewGenre(Context context, List<Genre> _Genre) {
		this.Genres = _Genre;
		this.context = context;

	}

	public int getCount() {
		return Genres.size();
	}

	public Object getItem(int position) {

		return Genres.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;

		// A new row and holder are made only when there is no view to recycle; otherwise the
		// tagged holder is reused and both fields are overwritten below.
		if (v == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.singleview_genre_layout, parent, false);

			holder = new ViewHolder(v);
			v.setTag(holder);
			Log.i("getView", "firstTime  " + position);
		} else {
			Log.i("getView", "Recycling...  " + position);
			holder = (ViewHolder) v.getTag();
		}

		Genre Temp = Genres.get(position);
		Log.i("", Temp.lang);
		// The drawable id is looked up by name on each bind rather than cached.
		holder.ImageViewGenre.setImageResource(getDrawable(Temp.genre_id));

		holder.TextViewGenre.setText(Temp.lang);

		return v;
	}

	/**
	 * Resolves a drawable by name within the app's own package; getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	public int getDrawable(String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	class ViewHolder {
		ImageView ImageViewGenre;
		TextView TextViewGenre;

		public ViewHolder(View itemView) {
			this.ImageViewGenre = (ImageView) itemView
					.findViewById(R.id.ImageViewGenre);
			this.TextViewGenre = (TextView) itemView
					.findViewById(R.id.textViewGenre);
		}

	}
}
