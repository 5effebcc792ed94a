/*
 * Fills a grid with one cell per continent, pairing a fixed sequence of eight drawable images with
 * names read from the Continent string array resource. The constructor builds the whole list once.
 * getView inflates a cell layout only when no recycled view is passed in, and caches that cell's
 * image and text views in a ViewHolder stored as the row's tag, so reused rows skip the
 * findViewById lookups.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ContinentGridviewAdapter extends android.widget.BaseAdapter {
	
	Context context;
	ArrayList<Continent> ListContient;

	
	public ContinentGridviewAdapter(Context src) {
		context = src;
		ListContient = new ArrayList<Continent>();
		
		
		String[] ContinentName = src.getResources().getStringArray(R.array.Continent);

		int[] ContientImage = {R.drawable.africa, R.drawable.europe,R.drawable.north_america, R.drawable.south_america, R.drawable.central_america, 
				R.drawable.asia, R.drawable.australia, R.drawable.antarctica };
		
		// The loop runs exactly eight times, so the Continent string array must hold at least
		// eight entries, in the same order as the image array, or indexing throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0;i<8;i++)
		{
			Continent continent = new Continent(ContientImage[i], ContinentName[i]);
			ListContient.add(continent);
		}
		
	}

	@Override
	public int getCount() {
		return ListContient.size();
	}

	@Override
	public Object getItem(int position) {
		return ListContient.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.single_view_continent_layout,
					parent, false);

			holder = new ViewHolder(row);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Continent temp = ListContient.get(position);
// Any error while setting the image, including OutOfMemoryError, is swallowed. The name is then
// not set either, and a recycled row keeps what it showed before.
try{
			holder.MyContient.setImageResource(temp.ImageId);
			holder.ContientName.setText(temp.ContinentName);
			
	    }catch(java.lang.OutOfMemoryError e)
	    {
	    }
	    catch(Exception e)
	    {
	    }
		return row;
	}

	class ViewHolder {
		ImageView MyContient;
		TextView ContientName;

		public ViewHolder(View v) {
			// initialize all ui elements;
			MyContient = (ImageView) v.findViewById(R.id.imageView1);
			ContientName =  (TextView)v.findViewById(R.id.textView_contient_name);
		}
		
	}


}
