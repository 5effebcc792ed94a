/*
 * Turns a list of Station objects into rows for an Android list: each row shows the station name,
 * a description line built from media type, bitrate, location, region and genre, and a logo. The
 * logo is read from a blob in the local "myradios" SQLite table, looked up by station code each
 * time a row is bound, with a bundled drawable as the fallback. A SparseBooleanArray keyed by row
 * position holds the multi-select state; toggleSelection and selectView change it, removeSelection
 * resets it, and each change calls notifyDataSetChanged so the list redraws. Helpers also open
 * HTTP GET streams, download bitmaps, delete rows from a "station" table and insert a station into
 * it.
 */
package com.JaltaVik.cloudradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class SingleListViewStation_myradios extends BaseAdapter {
	Context context;
	List<Station> Stations;
	ImageView StationLogo;
	ImageView ImageView_favourites;
	ImageView	ImageView_play;
	/**
	 * Decoded once in the constructor; stays null if decoding fails, and then LoadLogo can return
	 * null for stations with no stored logo.
	 */
	Bitmap Default = null;
	/**
	 * Favourite id pairs loaded once at construction and only read by AlreadyFavStation.
	 */
	List<BothId> StationsIds;
	/**
	 * Keys are list positions and only true values are stored, so size() equals the number of
	 * selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;

	StationSqlHelper stationSqlHelper;

	/**
	 * The list is kept by reference, so remove() also changes the list the caller passed in.
	 */
	public SingleListViewStation_myradios(Context context, List<Station> _Stations) {
		this.context = context;
		this.Stations = _Stations;
		StationsIds = Database.LoadIDFavouriteStation(context);
		mSelectedItemsIds = new SparseBooleanArray();
		try {
			Default = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		
		return Stations.size();
	}

	@Override
	public Object getItem(int arg0) {

		return Stations.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// The position doubles as the id, so ids shift when an earlier station is removed.
		return arg0;
	}
	
	public void removeSelection() {
		// A new array replaces the old one, so a reference taken earlier from getSelectedIds keeps
		// its old contents.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void remove(Station object)
 {
		// Uses List.remove(Object), which matches by equals; selection keys are left unchanged.
		Stations.remove(object);
		notifyDataSetChanged();
	}
	public List<Station> getStations()
	{
		return Stations;
	}
	
	public void toggleSelection(int position) {
		// get returns false for an absent key, so the first toggle of position 3 calls
		// selectView(3, true) and a second toggle deletes it again.
		selectView(position, !mSelectedItemsIds.get(position));
	}
	
	public void selectView(int position, boolean value) {
		// Deleting instead of storing false keeps getSelectedCount equal to the selected rows.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	@Override
	public View getView(final int position, View v, ViewGroup vg) {
		View row = v;
		ViewHolder holder = null;
		// A row is inflated only when there is no recycled view; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.single_station_layout_recent, vg, false);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		 // Any exception while binding is swallowed, so the row keeps whatever a recycled view
		 // last showed.
		 try {
        final Station Temp = Stations.get(position);
        String logo = Temp.logo;
        	// The favourites icon is hidden on every row.
        	holder.ImageView_favourites.setVisibility(View.GONE);
			
			Log.i("GetView",""+position);
			holder.StationName.setText(Temp.name);
			// For media type MP3, bitrate 128, location Paris, region Ile and genre Jazz the text
			// is "MP3(128)-Paris(Ile)-Jazz"; region and genre are skipped when null or empty.
			String Result=Temp.media_type+"("+Temp.bitrate+")"+"-"+Temp.location;
			if(Temp.region_name!=null && !Temp.region_name.isEmpty())
			{
				Result=Result+"("+Temp.region_name+")";
			}
			if(Temp.genre_name!=null && !Temp.genre_name.isEmpty())
			{
				Result=Result+"-"+Temp.genre_name;
			}
			holder.StationDiscrption.setText(Result);
			
			 AQuery aq = new AQuery(context);
			 BitmapAjaxCallback cb=new BitmapAjaxCallback();
			 // LoadLogo queries the database on the calling thread for every bind; its bitmap is
			 // given to the callback, and AQuery shows it with a fade-in animation.
			 cb.bitmap(LoadLogo(context,Temp,Temp.station_code));
			 cb.animation(R.anim.fadein2);
			 aq.id(holder.StationLogo).image(cb);
		 }catch (Exception e) {
		}
		return row;
	}

	/**
	 * True only when a single entry matches both the station id and the link id; the scan is
	 * linear.
	 */
	boolean AlreadyFavStation(int id,int Link_id) {
		for (int i = 0; i < StationsIds.size(); i++) {
			if (StationsIds.get(i).Station_id == id && StationsIds.get(i).Link_id ==Link_id)
				return true;
		}
		return false;
	}
	
	 /**
	  * Returns the response body stream, or null when anything throws; the status code is not
	  * inspected, so a body is returned whatever the status.
	  */
	 public static InputStream OpenHttpGETConnection(String url) {
			InputStream inputStream =null;
		      try {
		            HttpClient httpClient = new DefaultHttpClient();
		            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
		            inputStream = httpResponse.getEntity().getContent();
		            
		            if(inputStream==null)
		    		{
		    			throw new Exception("OpenHttpGETConnection:Network is down");
		    		}
		        } catch (Exception e) {
		            Log.d("InputStream", e.getLocalizedMessage());
		        }
			  return inputStream;
		    }
	 
	 /**
	  * Finds the row's child views once per inflated row, sets the name font and shows the default
	  * logo until one is bound.
	  */
	 class ViewHolder {
			TextView StationDiscrption;
			ImageView  StationLogo,ImageView_favourites;
			TextView StationName;

			public ViewHolder(View v)
			{
				StationName=(TextView)v.findViewById(R.id.textVie_station_name);
				StationName.setTypeface(Database.GetFont(context));
				StationDiscrption=(TextView)v.findViewById(R.id.textVie_station_description);
				StationLogo=(ImageView)v.findViewById(R.id.ImageViewCountry);
				ImageView_favourites=(ImageView)v.findViewById(R.id.ImageView_favourites);
				
				try {
					StationLogo.setImageResource(R.drawable.logo);	
				} catch (Exception e) {
				}
				
			}
	 	}
		
		/**
		 * Returns null when the stream can't be opened or decoding fails.
		 */
		private Bitmap DownloadImage(String URL)
		{        
			Bitmap bitmap = null;
			try {
				
				InputStream in;
				
				in = OpenHttpGETConnection(URL);
				
			    if(in==null)
					{
							throw new Exception("DownloadImage:Network is down");
					}
				BitmapFactory.Options op=new BitmapFactory.Options();
				// A sample size of 8 decodes at one eighth of the width and height, so an 800x800
				// image becomes 100x100, one sixty-fourth of the pixels.
				op.inSampleSize=8;
				bitmap = BitmapFactory.decodeStream(in,null,op);
				in.close();
			}
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			   catch (Exception e)
			   {
				  Log.d("Exception: DownloadImage",e.getMessage()); 
			   }
			return bitmap;          
		}
 
		private int DeleteStationFromLocalDatabase(SQLiteDatabase database,int id,int link_id)
		{
			Log.i("DeleteStationFromLocalDatabase", id+" "+link_id);
			// Both id and link_id must match; the values go in as bound arguments rather than
			// being pasted into the clause.
			String where = "id=? AND link_id=?";
			String ids[] = new String[2];
				ids[0] = ""+id;
				ids[1] = ""+link_id;
			int count = database.delete("station", where, ids);
			Log.e("DeleteStationFromLocalDatabase", "DELETED "+count);
			// Returns the number of rows deleted and leaves the database open, so the caller
			// closes it.
			return count;
			
		}
	 
		/**
		 * Loads the stored logo of the station with the given station code from the local
		 * "myradios" table, stores it on the station and returns it, or the default logo if none.
		 * @param context
		 * @param Temp
		 * @param station_code
		 */
		private Bitmap LoadLogo(Context context,Station Temp,String station_code) {
			
			Bitmap _StationLogo = null;
			SQLiteDatabase database = null;
			Cursor cursor = null;
			try 
			{
				Log.i("LoadStationById", "CALLED "+station_code);
				// A new helper and connection are opened on each call and closed in the finally
				// block.
				StationSqlHelper stationSqlHelper =new StationSqlHelper(context);
				database=stationSqlHelper.getWritableDatabase();
				
				String selection = "station_code = ?";
				String[] selectionArgs = new String[] {""+station_code};
				
				cursor = database.query(
						"myradios",  // The table to query
					    null,             // The array of columns to return (pass null to get all)
					    selection,              // The columns for the WHERE clause
					    selectionArgs,          // The values for the WHERE clause
					    null,                   // don't group the rows
					    null,                   // don't filter by row groups
					    null               // The sort order
				);
				
				Log.i("cursor", ""+cursor.getCount());
				byte[] StationLogo = null;
				
				// If several rows share the station code, the last row with a non-null blob wins;
				// a later null blob does not clear an earlier result.
				while(cursor.moveToNext())
				{
					// column 30 holds the logo blob
					StationLogo = cursor.getBlob(30);
					if(StationLogo!=null)
					_StationLogo = BitmapFactory.decodeByteArray(StationLogo, 0,StationLogo.length);
					
				}
				database.close();
			
				}
				catch (OutOfMemoryError e) 
				{
					e.printStackTrace();
				}
			   catch (Exception e)
			   {
			   }
			   finally
			   {
				   if (cursor != null)
					   cursor.close();
				   if (database != null && database.isOpen())
					   database.close();
			   }
			
			// The station gets the decoded bitmap or null, never the default logo.
			Temp.StationLogo = _StationLogo==null?null:_StationLogo;
			
			// Falls back to the default logo when no stored blob decoded.
			return _StationLogo == null ? Default : _StationLogo;
			
		}
		
		
		/**
		 * Runs DownloadImage on a background thread, taking the first argument as the URL; the
		 * other callbacks only log.
		 */
		private class DownloadStationLogo extends AsyncTask<String, Void, Bitmap>
		{

			@Override
			protected Bitmap doInBackground(String... arg0) {
				Log.i("doInBackground StationLogo", arg0[0]);
				return DownloadImage(arg0[0]);
			}
			@Override
			protected void onPreExecute() {
				Log.i("preexecute DownloadStationLogo", "WAIT.......");
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				Log.i("onPostExecute", "Downloadig Done");
			}
			
		}
		
		
		//STATION TABLE ENTRIES
		private void InsertDataIntoLocalDataBase(SQLiteDatabase database,Station Entry)
		{
			
			try {
				Log.i("InsertDataIntoLocalDataBase", Entry.StationId+"");
				Date date = new Date();
				// inserted_at is stored as milliseconds since the epoch.
				Timestamp ts = new java.sql.Timestamp(date.getTime());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				byte[] ByteArray = null;
				
				 int StationId = Entry.StationId;
				 String station_code = Entry.station_code;
				 String name = Entry.name;
				 String slogan = Entry.slogan;
				 String frequency = Entry.frequency;
				 String band = Entry.band;
				 String url = Entry.url;
				 String twitter_id = Entry.twitter_id;
				 String logo = Entry.logo;
				 String location = Entry.location;
				 String description = Entry.description;
				 String countryCode = Entry.countryCode;
				 String email = Entry.email;
				 String phone = Entry.phone;
				 String mailing_address = Entry.mailing_address;
				 String language = Entry.language;
				 String language_id = Entry.language_id;
				 String genre_id = Entry.genre_id;
				 String genre_name = Entry.genre_name;
				 String region_id = Entry.region_id;
				 String region_name = Entry.region_name;
				 String tz = Entry.tz;
				 String tz_offset = Entry.tz_offset;
				 String content_classification = Entry.content_classification;
				 int link_id = Entry.link_id;
				 String listen_url = Entry.listen_url;
				 String bitrate = Entry.bitrate;
				 String media_type = Entry.media_type;
				 String is_direct = Entry.is_direct;
				
				 Bitmap StationLogo=Entry.StationLogo;
				try
				{
					// PNG is lossless, so the quality value 100 has no effect; when the station
					// has no bitmap the call throws, the catch leaves ByteArray null, and the
					// column is later stored as NULL.
					StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
					ByteArray = stream.toByteArray();
				}
				catch (Exception e) {}
				
				ContentValues val = new ContentValues();
				
				 val.put("id", StationId);
				 val.put("station_code", station_code); 
				 val.put("name", name); 
				 val.put("slogan", slogan); 
				 val.put("frequency", frequency); 
				 val.put("band", band); 
				 val.put("url", url); 
				 val.put("twitter_id", twitter_id); 
				 val.put("logo", logo); 
				 val.put("location", location); 
				 val.put("countryCode", countryCode);
				 val.put("description", description); 
				 val.put("email", email); 
				 val.put("phone", phone); 
				 val.put("mailing_address", mailing_address);
				 val.put("language", language); 
				 val.put("language_id", language_id); 
				 val.put("genre_id", genre_id); 
				 val.put("genre_name", genre_name); 
				 val.put("region_id", region_id); 
				 val.put("region_name", region_name); 
				 val.put("tz", tz); 
				 val.put("tz_offset", tz_offset); 
				 val.put("content_classification", content_classification); 
				 val.put("link_id", link_id); 
				 val.put("listen_url", listen_url); 
				 val.put("bitrate", bitrate); 
				 val.put("media_type", media_type); 
				 val.put("is_direct", is_direct); 
				 val.put("inserted_at", ts.getTime());
				 
				
				 if(ByteArray==null)
				 {
					 val.putNull("StationLogo");
				 }
				 else
				 {
					 val.put("StationLogo", ByteArray);
				 }
			
				  
				// The "description" null-column hack only matters for an empty ContentValues,
				// which can't happen here; insert reports failure by returning -1 rather than
				// throwing, so the success log prints either way.
				database.insert("station", "description", val);
				
				Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
				// Closes the connection the caller passed in on both the normal and the exception
				// path, so the caller can't use it again afterwards.
				database.close();
				
			} 
			  catch (Exception e)
			   {
				database.close();
				  Log.i("Exception:InsertData",e.getMessage());
			   }
			
		}
}
