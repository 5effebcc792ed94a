/*
 * Shows the regions of one country, which arrives as the Country_id, Country_iso and CountryName
 * extras. onCreate inflates the screen into BaseActivity's container, shows a blocking progress
 * dialog and starts a worker thread. That thread fetches the region JSON, fills the shared Regions
 * list and, back on the UI thread, hands it to a SingleViewRegion adapter. Tapping the country
 * name or a region runs one of three AsyncTasks that check for maintenance and server reachability
 * before opening StationActivity2 or CityActivity. The static Cancel flag links the dialog's
 * Cancel button to the download loop.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own item click listener, so onItemClick receives taps on listview_region.
 */
public class Regions_activity extends BaseActivity implements AdapterView.OnItemClickListener {
	ImageView imageView_Help;
	ImageView imageView_flag_country;
	ProgressDialog dialog_wait;
	TextView textView_region_name;
	ListView listview_region;
	String CountryName;
	String Country_id;
	String Country_iso;
	/**
	 * Loaded from resources in onCreate so the worker thread can show it when the response holds
	 * no regions.
	 */
	String Regions_activity_Processing_no_result="";
	String regionCode;
	/**
	 * The region last tapped; WebpageTask and WebpageTask3 read its id and name in onPostExecute,
	 * so onItemClick must set it before starting them.
	 */
	Region RegionInfo;
	/**
	 * Written by the worker thread, then given to the adapter on the UI thread; onItemClick
	 * indexes it by list position, which matches because the adapter is built from this same list.
	 */
	List<Region> Regions;
	/**
	 * The region-loading dialog; dialog_wait is the separate short "processing" dialog used by the
	 * three AsyncTasks.
	 */
	ProgressDialog dialog = null;
	private Handler ProgressHandler = new Handler();
	

		Context context;
		Intent intent;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context = this;
			// Page is passed to Database.getJson as its page argument.
			Page = 0;
			Regions_activity_Processing_no_result = getResources().getString(R.string.Regions_activity_Processing_no_result);
			LinearLayout item = (LinearLayout) findViewById(R.id.Container);
			LinearLayout footerLinearLayout = (LinearLayout) findViewById(R.id.footerLinearLayout);
			footerLinearLayout.setVisibility(View.GONE);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a non-null root, inflate attaches the layout to the container and returns that
			// root, so the findViewById calls below search the container.
			View inflatedView = inflater.inflate(R.layout.activity_regions,item);
			// The drawer indicator is turned off and the toolbar navigation button closes this
			// screen, acting as a back button.
			navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
			navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog = new ProgressDialog(context);
			dialog_wait = new ProgressDialog(context);
			Regions = new ArrayList<>();
			// Each missing extra falls back to "", but getExtras() itself must not be null, so the
			// caller has to supply extras.
			Country_id = (getIntent().getExtras().getString("Country_id") == null) ? "" : getIntent().getExtras().getString("Country_id");
			Country_iso = (getIntent().getExtras().getString("Country_iso") == null) ? "" : getIntent().getExtras().getString("Country_iso");
			CountryName = (getIntent().getExtras().getString("CountryName") == null) ? "" : getIntent().getExtras().getString("CountryName");
			Log.i("INFO",CountryName+ " "+ Country_iso);
			imageView_flag_country = (ImageView) inflatedView.findViewById(R.id.imageView_flag_country);
			textView_region_name = (TextView) inflatedView.findViewById(R.id.textView_country_name2);
			listview_region = (ListView) inflatedView.findViewById(R.id.listView_regions);
			imageView_Help = (ImageView) inflatedView.findViewById(R.id.imageView_Help);
			imageView_Help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context, getResources().getString(R.string.region_help), Toast.LENGTH_LONG).show();
				}
			});
			
			textView_region_name.setPaintFlags(textView_region_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			textView_region_name.setText(CountryName);
			// Looks up a drawable named by the lowercased ISO code, for example "FR" becomes "fr";
			// getIdentifier returns 0 when no drawable has that name.
			imageView_flag_country.setImageResource(getDrawable(Country_iso.toString().toLowerCase()));
			listview_region.setOnItemClickListener(this);
			/**WEB LINK  CLICK **/
            textView_region_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
            	Log.e("country_id",Country_iso);
            	// WebpageTask2 checks the server and then opens StationActivity2 for the whole
            	// country, passing only Country_iso.
            	new WebpageTask2().execute(Database.RegionsURL);
				
            }
        });    		
			// The dialog is shown before the thread starts so the thread's runOnUiThread updates
			// act on a dialog that is already visible.
			StartUpDialog();
		    // The download does network I/O, so it runs off the UI thread.
		    new Thread(new Runnable() {
			    public void run() {
			    	DownloadRegions_Thread();
			    }
			}).start();	
		}

		
		
		/**
		 * The dialog stays indeterminate until the region count is known and is not cancelable, so
		 * only its Cancel button can stop it. That button sets the static Cancel flag, which the
		 * download loop checks on each pass, and then finishes the activity.
		 */
		private void StartUpDialog(){
			dialog.setTitle(getResources().getString(R.string.Regions_activity_Loading_stations));
			dialog.setMessage(getResources().getString(R.string.Regions_activity_Please_wait));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setIndeterminate(true);
			dialog.setMax(100);
			dialog.setCancelable(false);
			dialog.setProgress(0);
			dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(context,getResources().getString(R.string.Regions_activity_Please_wait_while),Toast.LENGTH_LONG).show();
						Cancel = true;
						dialog.dismiss();
						finish();
						}
			});
			dialog.show();
		}

		/**
		 * Dismisses the load dialog, then on the UI thread calls Database.ServerSwitcher and shows
		 * the message. Cancel is static and outlives this instance, so it is reset here to keep it
		 * from stopping the next download.
		 */
		private void CancelOperation(final String Message){
			dialog.dismiss();
			runOnUiThread(new Runnable() {
				 public void run() {
					 try{
						 Database.ServerSwitcher(context);
						 Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
					 }catch(Exception e){
					 }
				}
			});
			Cancel = false;
		}	
		
		/**
		 * Same steps as CancelOperation; the AsyncTasks call this one from onPostExecute.
		 */
		private void CancelOperation2(final String Message){
			dialog.dismiss();
			runOnUiThread(new Runnable() {
				 public void run() {
					 try{
						 Database.ServerSwitcher(context);
						 Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
					 }catch(Exception e){
					 }
				}
			});
			Cancel = false;
		}		
		/**
		 * Holds the parsed regions response from Database.getJson.
		 */
		JSONObject jObj = null;
		/**
		 * Synchronized on the activity, so two calls on the same instance cannot fill Regions at
		 * the same time.
		 */
		private synchronized void DownloadRegions_Thread(){
			boolean ErrorParsing = false;
			Log.i("DownloadRegions_Thread   ", "WAIT.......");
			try{	
				if (!Country_id.isEmpty()) {
					jObj = Database.getJson(Database.RegionsURL2,"Country_id",Country_id,Page);
					// A null response is treated as a failed fetch: Error16 is reported and
					// nothing is parsed.
					if(jObj == null){
						ErrorParsing = true;
						CancelOperation(Database.Error16);
						return;
					}
				}
				// The response must hold a "regions" array. Each element carries region_id,
				// country_id and NBCities, plus a name keyed by the code from
				// GetCurrentAvailableLanguage.
				final JSONArray Station_array = jObj.getJSONArray("regions");
				final int TotalStation = Station_array.length();
				Log.i("Genre", "coooooooooool " + Station_array.length());
				runOnUiThread(new Runnable() {
					 public void run() {
						 try{
							dialog.setIndeterminate(false);
							dialog.setMessage("Downloading :" + TotalStation +" region(s)");
						 }catch(Exception e){}
					}
				});
				// A cancel made during the fetch is caught here, before any parsing.
				if (Cancel) {
					CancelOperation(Database.Error08);
					return;
				}
				final String GetLanguage = Database.GetCurrentAvailableLanguage();
				Log.e("GetLanguage",GetLanguage);
				// The loop also stops as soon as Cancel is set; the check after the try block then
				// reports Error08.
				for (int i =0; (i < TotalStation) && !Cancel; i++) {
					// Percent done before item i. For example, i=3 of 12 gives 25, and the last
					// pass, 11 of 12, gives 91 (truncated), so the bar does not reach 100 before
					// it is dismissed.
					final int progress = (int) (((double) i / (double) TotalStation) * 100);
					runOnUiThread(new Runnable() {
						 public void run() {
							 try{
								 dialog.setProgress(progress);
							 }catch(Exception e){}
						}
					});
					JSONObject jsonCountry = Station_array.getJSONObject(i);
					final String GetRegion_id =  jsonCountry.getString("region_id");
					final String GetCountry_id =  jsonCountry.getString("country_id");
					final String GetNBCities =  jsonCountry.getString("NBCities");
							
					final String GetRegionName;
					// getString throws a JSONException when an element has no name for the current
					// language; the general catch below turns that into Error17.
					GetRegionName =  jsonCountry.getString(GetLanguage);	

					Log.i("Region ","" + GetRegionName + " Country " +GetCountry_id + " Region " + GetRegion_id + " NBCities :"+ GetNBCities); 
					Region R = new Region(GetRegion_id,GetCountry_id,GetRegionName,GetNBCities);
					Regions.add(R);
				}
				dialog.dismiss();
				}catch (ClientProtocolException e) {
					CancelOperation(Database.Error14);
					Log.i("ClientProtocolException", "Exception");
					return;
				} catch (IOException e) {
					Log.i("IOException", "Exception");
					CancelOperation(Database.Error14);
					return;
				} catch (Exception ex) {
					Log.i("GetStations", "Exception:");
	                ex.printStackTrace();
	                Cancel = true;
	                CancelOperation(Database.Error17);
	                return;
		    	}
			if (Cancel) {
				CancelOperation(Database.Error08);
			}else {
			try{
					Log.i("onPostExecute station", "Done:" + Regions.size());
					// An empty result only shows a toast; the code goes on and sets an empty
					// adapter.
					if(Regions.size() == 0){
						runOnUiThread(new Runnable() {
							 public void run() {
								 try{
								Toast.makeText(context, Regions_activity_Processing_no_result,Toast.LENGTH_LONG).show();
								 }catch(Exception e){}
							}
						});
					}
					// Connectivity is checked after the download. With no network the screen shows
					// Error01 and closes instead of showing the list.
					if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
						runOnUiThread(new Runnable() {
							 public void run() {
								 try{
								Toast.makeText(context,Database.Error01, Toast.LENGTH_SHORT).show();
								 }catch(Exception e){}
							}
						});
						finish();
					} else {
						if (ErrorParsing) {
							runOnUiThread(new Runnable() {
								 public void run() {
									 try{
										CancelOperation(Database.Error14);
									 }catch(Exception e){}
								}
							});			
						} else {
							runOnUiThread(new Runnable() {
								 public void run() {
									 try{
										// The adapter is set inside runOnUiThread because views
										// may only be changed on the UI thread.
										listview_region.setAdapter(new SingleViewRegion(context,Regions));
									 }catch(Exception e){}
								}
							});
						}
					}
				dialog.dismiss();
				}catch(Exception e){
				e.printStackTrace();
				Log.i("onPostExecute stationss errorrrr", "ERRRRRRROR");
		    }
			}
		}	
		
		/**RUN ON UI THREAD **/
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			RegionInfo = Regions.get(position);
			// NBCities is compared as text. With "0" the region has no cities, so WebpageTask
			// opens its stations directly; any other value goes to CityActivity through
			// WebpageTask3.
			if(RegionInfo.NBCities.equals("0")){		
				new WebpageTask().execute(Database.RegionsURL2); 
				Log.i("RegionInfo",RegionInfo.region_id+ " "+RegionInfo.country_id+ " " + RegionInfo.RegionName);
			}else{
				new WebpageTask3().execute(Database.RegionsURL2); 
			}
		}

		/**
		 * Checks for a maintenance message, then server reachability, then opens the country's
		 * station list.
		 */
		private class WebpageTask2 extends AsyncTask<String, Void, Boolean> {
			String Message = "";
			@Override
		       protected Boolean doInBackground(String... urls) {
				Boolean result = false;
		           	try{
						 // A non-empty maintenance message skips the reachability test and returns
						 // true, so onPostExecute shows the message instead of opening the next
						 // screen.
						 Message = Database.CheckMaintenance(Database.StationsSearch2); 
						 if(Message.length() > 0) {
							 result = true;
						 }else{
							 Log.i("doInBackground",urls[0]);
							 result = Database.IsServerAlive(urls[0],Database.PORT);
							 TestConnection = result;		
						 }
					} catch(Exception e){Log.i("", "Unable to retrieve web page. URL may be invalid.");result = false;}
					return result;
		      }
		    protected void onPreExecute(){
		    	Log.i("onPreExecute", "Processing");
		    	dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
		    	dialog_wait.setCancelable(false);
			    // This button only dismisses dialog_wait; it does not cancel the task, so
			    // onPostExecute still runs.
			    dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel),new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
						dialog_wait.dismiss();
						}
					});
		    	dialog_wait.show();
		    	super.onPreExecute();
		    }
		    /**
		     * Runs on the UI thread. Both failure cases are thrown as exceptions so a single catch
		     * block handles them.
		     */
		    protected void onPostExecute(Boolean result){			
		    	TestConnection = result;		
		    	Log.i("onPostExecute",""+TestConnection);
		    	try{
		    	if (!TestConnection)
					throw new Exception(Database.Error14);
		    	else if (Message.length() > 0)
					{dialog.dismiss();throw new Exception(Message);}	    		
		   		Log.i("onPostExecute....", ""+Country_id);
		   		 Intent intent = new Intent(context,StationActivity2.class);
                 intent.putExtra("Country_iso", Country_iso);
                 startActivity(intent);
		   		}catch (Exception ex) {
		   		   Log.i("Result+++",""+ex.getMessage());
					runOnUiThread(new Runnable() {
						 public void run() {
							 try{
								 // A maintenance message is shown as it is; any other failure
								 // ends with the Error14 toast and a server switch.
								 if (Message.length() == 0)
									 Database.ServerSwitcher(context);
								 Toast.makeText(context, (Message.length() > 0) ? Message : Database.Error14, Toast.LENGTH_SHORT).show();
							 }catch(Exception e){}
						}
					});
				
		   		}
		    	// dialog_wait is dismissed on success and on failure alike.
		    	dialog_wait.dismiss();
		    }
		}	
		
		
		/**
		 * Runs the same checks as WebpageTask2, but opens StationActivity2 for the region in
		 * RegionInfo.
		 */
		private class WebpageTask extends AsyncTask<String, Void, Boolean> {
				String Message = "";
				@Override
			       protected Boolean doInBackground(String... urls) {
					Boolean result = false;
			           	try{
							 Message = Database.CheckMaintenance(Database.StationsSearch2); 
							 if(Message.length() > 0) {
								 result = true;
							 }else{
								 Log.i("doInBackground",urls[0]);
								 result = Database.IsServerAlive(urls[0],Database.PORT);
								 TestConnection = result;		
							 }
						} catch(Exception e){Log.i("", "Unable to retrieve web page. URL may be invalid.");result = false;}
						return result;
			      }
			    protected void onPreExecute(){
			    	Log.i("onPreExecute", "Processing");
			    	dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
			    	dialog_wait.setCancelable(false);
				    dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel),new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int which) {
							dialog_wait.dismiss();
							}
						});
			    	dialog_wait.show();
			    	super.onPreExecute();
			    }
			    protected void onPostExecute(Boolean result){			
			    	TestConnection = result;		
			    	Log.i("onPostExecute",""+TestConnection);
			    	try{
			    	if (!TestConnection)
						throw new Exception(Database.Error14);
			    	else if (Message.length() > 0)
						{dialog.dismiss();throw new Exception(Message);}	    		
			   		Log.i("onPostExecute....", ""+Country_id);
			   		 Intent intent = new Intent(context,StationActivity2.class);
			   		 intent.putExtra("region_id", RegionInfo.region_id);
	                 intent.putExtra("RegionName", RegionInfo.RegionName);
	                 intent.putExtra("Country_iso", Country_iso);
	                 startActivity(intent);
			   		}catch (Exception ex) {
			   		   Log.i("Result+++",""+ex.getMessage());
			   		// A maintenance message is shown as it is. Other failures go through
			   		// CancelOperation2, which switches server before showing Error14.
			   		if (Message.length() > 0)
			   			Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
			   		else
			   			CancelOperation2(Database.Error14);
					
			   		}
			    	dialog_wait.dismiss();
			    }
			}	
	
		/**
		 * Runs the same checks, then opens CityActivity for the tapped region, which has cities.
		 */
		private class WebpageTask3 extends AsyncTask<String, Void, Boolean> {
			String Message = "";
			@Override
		       protected Boolean doInBackground(String... urls) {
				Boolean result = false;
		           	try{
						 Message = Database.CheckMaintenance(Database.StationsSearch2); 
						 if(Message.length() > 0) {
							 result = true;
						 }else{
							 Log.i("doInBackground",urls[0]);
							 result = Database.IsServerAlive(urls[0],Database.PORT);
							 TestConnection = result;		
						 }
					} catch(Exception e){Log.i("", "Unable to retrieve web page. URL may be invalid.");result = false;}
					return result;
		      }
		    protected void onPreExecute(){
		    	Log.i("onPreExecute", "Processing");
		    	dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
		    	dialog_wait.setCancelable(false);
			    dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Regions_activity_Cancel),new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
						dialog_wait.dismiss();
						}
					});
		    	dialog_wait.show();
		    	super.onPreExecute();
		    }
		    @Override
		    protected void onPostExecute(Boolean result){			
		    	TestConnection = result;		
		    	Log.i("onPostExecute",""+TestConnection);
		    	try{
			    	if (!TestConnection)
						throw new Exception(Database.Error14);
			    	// The throw above leaves the try block, so this check only runs once the
			    	// connection test has passed.
			    	if (Message.length() > 0)
						{dialog.dismiss();throw new Exception(Message);}	    		
			   		Log.i("onPostExecute....", ""+Country_id);
			   		Intent intent = new Intent(context,CityActivity.class);
	                intent.putExtra("region_id", RegionInfo.region_id);
	                intent.putExtra("RegionName", RegionInfo.RegionName);
	                intent.putExtra("Country_iso", Country_iso);
	                startActivity(intent);		    		
			    	}catch (Exception ex) {
		   		   Log.i("Result+++",""+ex.getMessage());
		   		if (Message.length() > 0)
		   			Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
		   		else
		   			CancelOperation2(Database.Error14);
				
		   		}
		    	dialog_wait.dismiss();
		    }
		}	
		/**
		 * Resolves a drawable resource id by name in the app package, or returns 0 when no
		 * drawable has that name.
		 */
		public int getDrawable(String name) {
	        Context mtx = context;
	        return mtx.getResources().getIdentifier(name, "drawable", mtx.getPackageName());
	    }
	
	static int Switcher = 0;
	/**
	 * Static, so every instance shares it; the dialog's Cancel button sets it and CancelOperation
	 * clears it.
	 */
	static boolean Cancel = false;
	/**
	 * Set by each AsyncTask's doInBackground and again in onPostExecute from the task's result.
	 */
	boolean TestConnection = false;
	int Page = 0;
}
