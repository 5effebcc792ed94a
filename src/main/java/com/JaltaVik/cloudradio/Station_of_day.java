/*
 * A screen that fetches station data from the StationOfTheDay endpoint and shows the details of
 * the first entry, with a play button. onCreate binds the views and starts DownloadStations. Its
 * background step checks for a maintenance notice, parses the JSON and appends one Station per
 * listen link to the synchronized Stations list. onPostExecute then checks that list and either
 * shows an error toast or fills the views from entry 0. The play button reads the same list, so it
 * does nothing until the download has added at least one entry.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;


public class Station_of_day extends BaseActivity {

	
	
	
	
	/**
	 * Created in onCreate and configured and shown in onPreExecute. Both the task and the activity
	 * dismiss it.
	 */
	ProgressDialog dialog   = null;

	ImageView imageView_logo_day;
	TextView textView_name_day;
	TextView textView_slogan_day;
	TextView textView_lang_genre_day;
	TextView textView_location_stream_bitrate_day;
	TextView textView_freq_band_day;
	TextView textView_description_day;
	TextView textView_email_day;
	TextView textView_address_day;
	TextView textView_phone_day;
	Button button_play_station_day;
	Station StationListenInfo;
	/**
	 * DownloadStations fills this list on a background thread while the UI thread reads it, hence
	 * the synchronized wrapper set in onCreate.
	 */
	List<Station> Stations; 
	
	Intent intent;
	/**
	 * This field is static, so all instances share it, and nothing on this screen changes it from
	 * 1 before it is passed to getJson.
	 */
	static int Page=1;
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_station_of_day);
			context=this;
			Station_of_day.this.dialog = new ProgressDialog(context);
			Stations = Collections.synchronizedList(new ArrayList<Station>()); 
			
			imageView_logo_day = (ImageView)findViewById(R.id.imageView_logo_day);
			textView_name_day = (TextView)findViewById(R.id.textView_name_day);
			textView_slogan_day = (TextView)findViewById(R.id.textView_slogan_day);
			textView_lang_genre_day = (TextView)findViewById(R.id.textView_lang_genre_day);
			textView_location_stream_bitrate_day = (TextView)findViewById(R.id.textView_location_stream_bitrate_day);
			textView_freq_band_day = (TextView)findViewById(R.id.textView_freq_band_day);
			textView_description_day = (TextView)findViewById(R.id.textView_description_day);
			textView_email_day = (TextView)findViewById(R.id.textView_email_day);
			textView_address_day = (TextView)findViewById(R.id.textView_address_day);
			textView_phone_day = (TextView)findViewById(R.id.textView_phone_day);
			button_play_station_day = (Button)findViewById(R.id.button_play_station_day);
			
			
			button_play_station_day.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // The press is ignored while the list is empty. Entry 0
					 // is the first listen link of the first station returned.
					 if(Stations.isEmpty())
						 return;
					 StationListenInfo = Stations.get(0);
					 // If the chosen URL matches the one the player service is currently playing,
					 // the service keeps running and only the listen screen opens. Otherwise the
					 // service is stopped first. Both branches clear the stored current station
					 // before starting the activity.
					 if(StationListenInfo.listen_url.equals(MyMediaPlayerService.CurrentUrl))
						 {

							 intent = new Intent(context,StationListenActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("StationListenInfo",StationListenInfo);
								Database.ClearDatabaseCrrentStation(getApplicationContext());
								startActivity(intent);
						 }else
						 {
							 
								Intent intent1 = new Intent(context, MyMediaPlayerService.class);
								Database.ClearDatabaseCrrentStation(getApplicationContext());
							 stopService(intent1);
							 intent = new Intent(context,StationListenActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("StationListenInfo",StationListenInfo);

							startActivity(intent);
						 }
						
					
				}
			});
			
			// An AsyncTask instance can run only once, so each onCreate builds a new one after the
			// views and listener are ready.
			DownloadStations dls=new DownloadStations();
			dls.execute();

		
		
		}// end of on create
	
	private class DownloadStations extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * The Cancel button sets Cancel on the UI thread and the loop reads it on the background
		 * thread, hence volatile. ErrorParsing is set in the background and read in onPostExecute.
		 */
		volatile boolean ErrorParsing=false,Cancel=false;
		/**
		 * An empty Message means there was no maintenance notice and the fetch went ahead.
		 */
		String Message="";
		
		@Override
		protected void onPreExecute() {
			Station_of_day.this.dialog.setTitle("Searching  Stations");
			Station_of_day.this.dialog.setMessage("Please Wait...");
			Station_of_day.this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			Station_of_day.this.dialog.setIndeterminate(true);
			Station_of_day.this.dialog.setMax(100);
			// The back key cannot dismiss the dialog, so the Cancel button is the only way to stop
			// the wait.
			Station_of_day.this.dialog.setCancelable(false);
			Station_of_day.this.dialog.setProgress(0);
			Station_of_day.this.dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which){

					// Cancel only skips stations the loop has not reached yet. Entries already
					// added stay in the list and are still shown.
					Cancel=true;
					dialog.dismiss();
				}
			});
			Station_of_day.this.dialog.show();
			Log.i("preexecute Stations","WAIT.......");

		}
		@Override
		protected Void doInBackground(Void... arg0) {

			try{

				// A non-empty result is treated as a notice to show instead of loading any
				// stations.
				Message=Database.CheckMaintenance(Database.AllGenre);
				if(Message.length()<=0)
				{
					// Getting JSON from URL

					jObj = Database.getJson(Database.StationOfTheDay,"words","",Page);

					// A null response is recorded as a parsing error, which onPostExecute reports
					// after it has checked the network.
					if (jObj == null) {
						ErrorParsing=true;

					} else {
						JSONArray Station_array=jObj.getJSONArray("Station");


						int TotalStation=Station_array.length();

						Log.i("Genre", "coooooooooool"+Station_array.length());

						// Each station object expands into one Station per listen entry. For
						// example, a station with three links adds three entries that share the id
						// and details but differ in link_id, listen_url, bitrate, media_type and
						// is_direct. A missing key makes getString or getInt throw, which jumps to
						// the catch block; entries added before that point are kept.
						for(int i=0;i<TotalStation;i++)
						{
							if(!Cancel)
							{
								JSONObject jsonStation=Station_array.getJSONObject(i);
								Log.e("jsonCountry", ""+jsonStation);

								int StationId=jsonStation.getInt("id");
								String station_code=jsonStation.getString("station_code");
								String name=jsonStation.getString("name");
								String slogan=jsonStation.getString("slogan");
								String frequency=jsonStation.getString("frequency");
								String band=jsonStation.getString("band");
								String url=jsonStation.getString("url");
								String twitter_id=jsonStation.getString("twitter_id");
								String logo=jsonStation.getString("logo");
								String location=jsonStation.getString("location");
								String countryCode= jsonStation.getString("countryCode");
								String description=jsonStation.getString("description");
								String email=jsonStation.getString("email");
								String phone=jsonStation.getString("phone");
								String mailing_address=jsonStation.getString("mailing_address");
								String language=jsonStation.getString("language");
								String language_id=jsonStation.getString("language_id");
								String genre_id=jsonStation.getString("genre_id");
								String genre_name= jsonStation.getString("genre_name");
								String region_id=jsonStation.getString("region_id");
								String region_name=jsonStation.getString("region_name");
								String tz=jsonStation.getString("tz");
								String tz_offset=jsonStation.getString("tz_offset");
								String content_classification=jsonStation.getString("content_classification");

								JSONArray Station_listen_array=jsonStation.getJSONArray("listen");

								for(int j=0;j<Station_listen_array.length();j++)
								{
									JSONObject listen_links=Station_listen_array.getJSONObject(j);
									int link_id=listen_links.getInt("link_id");
									String listen_url=listen_links.getString("listen_url");
									String bitrate=listen_links.getString("bitrate");
									String media_type=listen_links.getString("media_type");
									String is_direct=listen_links.getString("is_direct");

									Log.i("listen_url", ""+listen_url);

									Station S=new Station(StationId, station_code,
											name, slogan, frequency, band,
											url, twitter_id, logo, location,
											countryCode, description, email, phone,
											mailing_address, language, language_id,
											genre_id, genre_name, region_id,
											region_name, tz, tz_offset,
											content_classification, link_id, listen_url, bitrate,
											media_type, is_direct, null);

									Stations.add(S);

								}
								
							}
						}

						
						Station_of_day.this.dialog.dismiss();
					}
				}


			}catch(Exception ex)
			{
				// An exception leaves ErrorParsing false, so if nothing was added, onPostExecute
				// reports it through the empty-list branch.
				ex.printStackTrace();
				Station_of_day.this.dialog.dismiss();
			}

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {

			try{
				super.onPostExecute(result);
				Log.i("onPostExecute station", "Done:"+Stations.size());
				
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);

				// The checks run in a fixed order and only the first match acts: network, then
				// parse error, then maintenance message, then an empty list. For example, when
				// offline with an empty list, only Error01 is shown and the activity finishes. An
				// empty list alone shows a toast but keeps the screen open.
				if (!Database.isNetworkAvailable(connectivityManager)) {
					
						Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();

						finish();

				}else if(ErrorParsing)
				{

					Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
				
					finish();

				}
			
					else if(Message.length()>0)
					{
						Station_of_day.this.dialog.dismiss();
						Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
						finish();
					}else if(Stations.isEmpty())
					{
						Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
					}else 
					{
						UpdateStationOfTheDay();
					}
					
					
				// Runs after whichever branch was taken, so the dialog is closed even on the paths
				// that call finish.
				Station_of_day.this.dialog.dismiss();

			}catch(Exception x)
			{
				x.printStackTrace();
			}
		}



		

	}
	
	
	/**
	 * Called only when the list is non-empty. Every field comes from entry 0, the first link of
	 * the first station. For example, location "Paris" with genre "Jazz" shows "Paris-Jazz", and
	 * media type "MP3" with bitrate "128" shows "MP3(128)".
	 */
	private void UpdateStationOfTheDay()
	{
		textView_name_day.setText(Stations.get(0).name);
		textView_slogan_day.setText(Stations.get(0).slogan);
		textView_lang_genre_day.setText(Stations.get(0).location + "-"+Stations.get(0).genre_name);
		textView_location_stream_bitrate_day.setText(Stations.get(0).media_type+ "("+Stations.get(0).bitrate+ ")");
		textView_freq_band_day.setText(Stations.get(0).band+" "+Stations.get(0).frequency);
		textView_description_day.setText(Stations.get(0).description) ;
		textView_email_day.setText(Stations.get(0).email);
		textView_address_day.setText(Stations.get(0).mailing_address);
		textView_phone_day.setText(Stations.get(0).phone) ;
	}
}
