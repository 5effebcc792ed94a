/*
 * Detects the user's country from a lookup service, asks whether to search stations there, then
 * downloads that country's stations into a list view. onCreate calls performSearch, which runs
 * GetCountryInfo. The Yes button in its confirmation dialog starts DownloadStations. Both tasks
 * share the activity's single ProgressDialog, jObj, the country fields and the Stations list. Each
 * task has a Handler watchdog (20 s and 30 s) that cancels it and shows Error04 if it is still
 * running. A missing network shows a toast and finishes the activity, as does a failed country
 * lookup.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.adapters.SingleListViewStation2;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;

public class Local_station extends BaseActivity {
	


	/**
	 * Page number sent with the station search request. Being static, it is shared by every
	 * instance of this activity.
	 */
	static int Page = 1;
	/**
	 * Static reference set to the current activity in onCreate. getDrawable, toasts and dialogs
	 * use it, including those raised from the tasks.
	 */
	static Context context;
	ProgressDialog dialog = null;
	JSONObject jObj = null;
	Intent intent;
	TextView textView_country_name;
	ListView listView_search_local;
	ImageView imageView_local_country;
	List<Station> Stations;
	
	String Words = null;
	/**
	 * Filled by GetCountryInfo from the "country" key; shown in the confirmation dialog and the
	 * header text view.
	 */
	String GetCountry="";
	/**
	 * Filled from "countryCode"; it drives both the flag image and the station search query.
	 */
	String GetCountryCode="";


	/**
	 * Created on the UI thread, so runnables posted from doInBackground run on the UI thread and
	 * may touch the dialog.
	 */
	private Handler ProgressHandler = new Handler();
	/**
	 * Looks up a drawable id by resource name; getIdentifier returns 0 when no such drawable
	 * exists. For example, code "FR" lowercased becomes a lookup of drawable "fr".
	 */
	public int getDrawable(String name) {
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	private void performSearch() {

		// Empties the shared list and detaches the adapter so stale stations are not shown while
		// the lookup runs.
		Stations.clear();
		listView_search_local.setAdapter(null);
		// Replaces the dialog built in onCreate; both tasks read this field, so they configure and
		// show whichever instance is current.
		dialog = new ProgressDialog(context);		
		final Local_station.GetCountryInfo countryInfo = new Local_station.GetCountryInfo();
		countryInfo.execute();


		// Watchdog: after 20000 ms, a task still RUNNING is cancelled with interruption and its
		// dialog dismissed. A task that already finished is left alone.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public synchronized void run() {
				if (countryInfo.getStatus() == AsyncTask.Status.RUNNING) {
					Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG)
							.show();
					countryInfo.cancel(true);
					dialog.dismiss();
				}

				

			}

		}, 20000L);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_station);
		context = this;
		Words = "Tunisia";
		textView_country_name = (TextView) findViewById(R.id.textView_country_name);
		imageView_local_country = (ImageView) findViewById(R.id.imageView_local_country);
		listView_search_local = (ListView) findViewById(R.id.listView_search_local);
		Stations = new ArrayList<Station>();
		dialog = new ProgressDialog(context);
		performSearch();
		
	}

	/**
	 * Runs the country lookup in the background, then asks the user on the UI thread whether to
	 * search stations for that country.
	 */
	private class GetCountryInfo extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Set when the lookup returns null or throws; onPostExecute then shows Error02 and
		 * finishes.
		 */
		boolean ErrorParsing = false;
		/**
		 * Set only by the dialog's cancel button; it makes onPostExecute return before any toast
		 * or dialog.
		 */
		boolean Cancel = false;
		
		@Override
		protected void onPreExecute() {
			dialog.setTitle("Checking Your Country ....");
			dialog.setMessage("Please Wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(true);
			dialog.setMax(100);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			 dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			    		Cancel = true;
			            dialog.dismiss();
			        }

			    });
			dialog.show();
			Log.i("preexecute Stations", "WAIT.......");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
	
			

			try {
				

				 jObj = Database.getJsonCountry(Database.CountryInfo);
				

				 // A null response counts as a parsing error rather than throwing, so both failure
				 // paths end in the same branch.
				 if (jObj == null){
					 ErrorParsing = true;
				 }else{
					 GetCountry = jObj.getString("country");
					 GetCountryCode=jObj.getString("countryCode");
					 Log.i("Country", GetCountry);
					 dialog.dismiss();
				 }
				 

			} catch (Exception e) {
				ErrorParsing = true;
				Log.i("GetStations", e.getMessage());
				dialog.dismiss();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			if (Cancel) {
				return;
			}

			try {
				super.onPostExecute(unused);
				Log.i("onPostExecute station", "Done:" + Stations.size());

				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				// Connectivity is checked after the fetch, so being offline yields Error01 rather
				// than the parsing message.
				if (!Database.isNetworkAvailable(connectivityManager)) {
					// device not connected to internet
					Toast.makeText(context, Database.Error01,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {

					if (ErrorParsing) {

						Toast.makeText(context, Database.Error02,
								Toast.LENGTH_SHORT).show();
						finish();

					} else {
						
						
						// Yes fills the header and starts the station download; No closes the
						// activity.
						new AlertDialog.Builder(context)
					    .setTitle("Country Information")
					    .setMessage("Cloud Radio has detected that you are connected from :"+GetCountry+"\n Search for station from this country ?" )
					    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					    		textView_country_name.setText(GetCountry);
					    		// A country code with no matching drawable yields id 0, so no flag
					    		// image is found.
					    		imageView_local_country.setImageResource(getDrawable(GetCountryCode.toString().toLowerCase()));
					    		final Local_station.DownloadStations downloadStations = new Local_station.DownloadStations();
					    		downloadStations.execute();
					    		
					    		
					    		// Same watchdog pattern as performSearch, but with 30000 ms since
					    		// the station download is longer.
					    		final Handler handler = new Handler();
					    		handler.postDelayed(new Runnable() {
					    		        @Override
					    		        public synchronized void run() {
					    		            if(downloadStations.getStatus() == AsyncTask.Status.RUNNING){
					    		    			Toast.makeText(context, Database.Error04,
					    								Toast.LENGTH_LONG).show();
					    		            	downloadStations.cancel(true);
					    		            	Local_station.this.dialog.dismiss();
					    		            
					    		            }
					    		           
					    		           
					    		        }

					    		    }, 30000L);


					        }
					     })
					    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
									finish();
					        }
					     })
					    .setIcon(android.R.drawable.ic_dialog_alert)
					     .show();
						
						
					}

				}

				dialog.dismiss();

			} catch (Exception e) {
				Log.i("onPostExecute stationss errorrrr", e.getMessage());
			}

		}
	}	
	
	/**
	 * Background Async Task to download GetStation
	 * */
	private class DownloadStations extends AsyncTask<Void, Integer, Void> {
		boolean ErrorParsing = false;
		boolean Cancel = false;
		
		@Override
		protected void onPreExecute() {
			dialog.setTitle("Searching  Stations");
			dialog.setMessage("Please Wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(true);
			dialog.setMax(100);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			 dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			    		Cancel = true;
			            dialog.dismiss();
			        }

			    });
			dialog.show();
			Log.i("preexecute Stations", "WAIT.......");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				 // The query is made only when Words is non-empty; the search sends the country
				 // code under the "words" parameter together with Page.
				 if (!Words.isEmpty()){
				 jObj = Database.getJson(Database.StationsSearchCountryCode,"words",GetCountryCode,Page);
				 if (jObj == null){
					 ErrorParsing = true;
					 return null;
				 }
				 
				 }
				 
				// Expects a "Station" array; if the key is missing, getJSONArray throws and the
				// catch below marks ErrorParsing.
				JSONArray Station_array = jObj .getJSONArray("Station");
				final int TotalStation = Station_array.length();


				// Switches the dialog to determinate mode and shows the total once it is known.
				ProgressHandler.post(new Runnable() {
					public void run() {
						dialog.setIndeterminate(false);
						dialog.setMessage("Downloading :"+TotalStation+" station(s)");
					}
				});
				

				Log.i("Genre", "coooooooooool" + Station_array.length());

				for (int i1 = 0; i1 < TotalStation; i1++) {

					// Checked once per station, so cancelling stops further additions but keeps
					// stations already added. onPostExecute does not check Cancel, so that partial
					// list is still shown.
					if (Cancel){
						break;
					}else{
					
					
				// Percentage before this item, plus one. With 4 stations, i1 = 0..3 gives 0, 25,
				// 50, 75, published as 1, 26, 51, 76.
				int progress = (int) (((double) i1 / TotalStation) * 100);
				publishProgress(progress + 1);
				JSONObject jsonStation = Station_array.getJSONObject(i1);
				int id = jsonStation.getInt("id");
				final String GetStationName = jsonStation.getString("server_name");
				String GetStationUrl = jsonStation.getString("listen_url");
				String GetStationCountry = jsonStation.getString("country");
				String GetStationCountryCode = jsonStation.getString("countryCode");
				String GetStationType = jsonStation.getString("server_type");
				String GetStationBitRate = jsonStation.getString("bitrate");
				String GetStationGenre = jsonStation.getString("genre");
				String GetStationBio = jsonStation.getString("description");
				String GetLogo_id = jsonStation.getString("logo_id");
				String GetStationLogoUrl = jsonStation.getString("logo_url");

				
				Log.i("LOGO",""+GetStationLogoUrl);
				

				BitmapFactory.decodeResource(getResources(),R.drawable.default_radio_logo); 

				Log.i("doInBackground station", GetStationName);
				// Only values read from the JSON fill some arguments; every other slot gets an
				// empty string, 0 or null.
				Stations.add(new Station(id, "", GetStationName, "", "", "", "", "", GetStationLogoUrl, GetStationCountry,
						GetStationCountryCode, GetStationBio, "", "", "", "", "", "", GetStationGenre, "", "", "", "", "",
						0, GetStationUrl, GetStationBitRate, GetStationType, "", null));

				}
			}
				dialog.dismiss();
		}catch (OutOfMemoryError ex) {

	    ex.printStackTrace();
	}   catch (Exception e) {
			ErrorParsing = true;
			Log.i("GetStations", e.getMessage());
				dialog.dismiss();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			try {
				super.onPostExecute(unused);
				Log.i("onPostExecute station", "Done:" + Stations.size());

				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				if (!Database.isNetworkAvailable(connectivityManager)) {
					// device not connected to internet
					Toast.makeText(context, Database.Error01,
							Toast.LENGTH_SHORT).show();
					finish();
				} else {

					// Unlike the country task, a parsing error here shows Error02 but leaves the
					// activity open.
					if (ErrorParsing) {

						Toast.makeText(context, Database.Error02,
								Toast.LENGTH_SHORT).show();
						

					} else {
						// The adapter receives the shared Stations list that doInBackground
						// filled.
						listView_search_local.setAdapter(new SingleListViewStation2(context, Stations));
						 		
					}

				}

				dialog.dismiss();

			} catch (Exception e) {
				Log.i("onPostExecute stationss errorrrr", e.getMessage());
			}

		}
	}
	 
}
