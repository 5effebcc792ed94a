/*
 * Shows the cities of one region. It reads a region id, name and country code from the starting
 * intent, shows the name and a flag, and downloads the region's cities on a plain background
 * thread while a progress dialog tracks them. The worker shares the Cancel flag with the dialog's
 * Cancel button and polls it between cities. Tapping a city or the region name first runs an
 * AsyncTask that checks for a maintenance message and for a live server, then opens
 * StationActivity2 with the city id or the region id. Any failure goes through a server switch and
 * a toast.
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
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own item click listener, so onItemClick receives the taps on listView_cities.
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Held per instance, so each screen has its own. The dialog's Cancel button sets it, the download loop
	 * polls it, and CancelOperation resets it to false.
	 */
	boolean Cancel = false;
	/**
	 * Filled only by the download thread and then handed to SingleViewCity, so list positions in
	 * onItemClick index this list directly.
	 */
	List<City> Cities;
	/**
	 * Set by onItemClick before WebpageTask runs, and read in its onPostExecute for the city_id
	 * extra.
	 */
	City CityInfo;
	TextView textView_region_name;
	ImageView imageView_flag_country;
	ListView listView_cities;
	/**
	 * Both default to the empty string when the intent lacks them; an empty region_id skips the
	 * cities request.
	 */
	String region_id, RegionName;
	String Country_iso;
	ImageView imageView_Help;
	/**
	 * Wait dialog shared by both connection-check tasks; each task's onPreExecute resets its
	 * message and Cancel button before showing it.
	 */
	ProgressDialog dialog_wait;
	/**
	 * Holds the last server check result, written by the check tasks in both doInBackground and
	 * onPostExecute.
	 */
	boolean TestConnection = false;
	/**
	 * Progress dialog of the city download; the check tasks also dismiss it when a maintenance
	 * message arrives.
	 */
	ProgressDialog dialog = null;

	/**
	 * Passed to Database.getJson with the cities request; nothing in this class changes it from 0.
	 */
	int Page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Cities = new ArrayList<City>();
		dialog = new ProgressDialog(context);
		dialog_wait = new ProgressDialog(context);
		// Get Data sent
		region_id = getIntent().getExtras().getString("region_id") == null ? ""
				: getIntent().getExtras().getString("region_id");

		// Missing extras become empty strings, so later calls such as isEmpty on region_id and
		// toLowerCase on Country_iso never see null.
		RegionName = getIntent().getExtras().getString("RegionName") == null ? ""
				: getIntent().getExtras().getString("RegionName");

		Country_iso = getIntent().getExtras().getString("Country_iso") == null ? ""
				: getIntent().getExtras().getString("Country_iso");

		LinearLayout item = (LinearLayout) findViewById(R.id.Container);

		// HIDE bottom BORDER
		LinearLayout _FOOTER = (LinearLayout) findViewById(R.id.footerLinearLayout);
		_FOOTER.setVisibility(View.GONE);

		// initializing main activity layout
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches activity_city to Container and returns Container,
		// so the findViewById calls below search inside it.
		View view = inflater.inflate(R.layout.activity_city, item);

		// HIDE menu icon
		navigationDrawerFragment.mDrawerToggle
				.setDrawerIndicatorEnabled(false);

		// ADD listener to the menu button
		navigationDrawerFragment.mDrawerToggle
				.setToolbarNavigationClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// With the drawer indicator turned off, the toolbar's navigation button
						// acts as back and just closes this screen.
						finish();
					}
				});

		textView_region_name = (TextView) view
				.findViewById(R.id.textView_region_name);
		imageView_flag_country = (ImageView) view
				.findViewById(R.id.imageView_flag_country);
		listView_cities = (ListView) view.findViewById(R.id.listView_cities);
		imageView_Help = (ImageView) view.findViewById(R.id.imageView_Help);

		// Click event////////////////////////////////////////////////////////
		textView_region_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the region name checks the server first, then opens StationActivity2
				// for the whole region rather than a single city.
				new WebpageTask2().execute(Database.RegionsURL2);
			}
		});

		// Help button Listener
		imageView_Help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(BaseActivity.context,
						getResources().getString(R.string.City_Help),
						Toast.LENGTH_LONG).show();
			}
		});

		// SET TEXT for title, flag and city list
		textView_region_name.setText(RegionName);
		// UNDERLINE region name
		textView_region_name.setPaintFlags(textView_region_name.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		// Set REGION NAME
		textView_region_name.setText(RegionName);
		// Show flag
		imageView_flag_country.setImageResource(getDrawable(Country_iso
				.toString().toLowerCase(Locale.ROOT)));

		// LIST
		listView_cities.setOnItemClickListener(this);

		Log.i("REGION FOR CITIES", RegionName + " " + region_id);
		// Open dialog that shows the progress of downloading
		StartUpDialog();
		// Download the cities in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				// JSON
				DownloadCities_Thread();
			}
		}).start();

	}

	public int getDrawable(String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * The dialog starts indeterminate with a 0 to 100 range, and the download switches it to a
	 * counted bar once the number of cities is known. setCancelable(false) stops back presses from
	 * closing it, so the Cancel button is the only way out while it shows.
	 */
	private void StartUpDialog() {
		// Set Dialog box Properties

		dialog.setTitle(getResources().getString(
				R.string.Regions_activity_Loading_stations));
		dialog.setMessage(getResources().getString(
				R.string.Regions_activity_Please_wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(true);
		dialog.setMax(100);
		dialog.setCancelable(false);
		dialog.setProgress(0);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
				.getString(R.string.Regions_activity_Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(
								BaseActivity.context,
								getResources()
										.getString(
												R.string.Regions_activity_Please_wait_while),
								Toast.LENGTH_LONG).show();
						// The flag is set before finish, so the worker stops at its next check
						// instead of filling a list for a closed screen.
						Cancel = true;
						dialog.dismiss();
						finish();
					}
				});
		dialog.show();

	}

	/**
	 * Dismisses the download dialog on the calling thread, then posts the server switch and the
	 * message toast to the UI thread; the worker's error and cancel paths end here.
	 */
	private void CancelOperation(String Message) {
		dialog.dismiss();
		// Switch server
		runOnUiThread(new Runnable() {
			public void run() {
				// Any exception from the switch or the toast is swallowed, so it cannot escape on
				// the UI thread.
				try {
					Database.ServerSwitcher(context);
					Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}
		});
		Cancel = false;
	}

	/**
	 * Synchronized on the activity, so two calls on the same screen never run at once. It fetches
	 * the region's JSON, reads its cities array and switches the dialog to a counted bar. It then
	 * builds one City per entry while Cancel stays false and, on success, checks the network and
	 * hands the list to the adapter. Download failures leave through CancelOperation, each with
	 * its own error text.
	 */
	private synchronized void DownloadCities_Thread() {
		boolean ErrorParsing = false;

		Log.i("DownloadRegions_Thread   ", "WAIT.......");
		try {
			// With an empty region_id no request is sent, and the array below is read from jObj as
			// it already stands.
			if (!region_id.isEmpty()) {
				jObj = Database.getJson(Database.CitiesURL, "region_id",
						region_id, Page);

				// if data does not exist close the downloadDialog
				if (jObj == null) {
					// A null reply is reported as Error16 and ends the worker before any city is
					// read.
					ErrorParsing = true;
					CancelOperation(Database.Error16);
					return;
				}
			}
			// The reply must hold a cities array; a missing key throws JSONException, and the
			// generic catch reports it as Error17.
			JSONArray Station_array = jObj.getJSONArray("cities");
			final int TotalStation = Station_array.length();

			Log.i("Genre", "coooooooooool " + Station_array.length());

			// Dialog changes are posted to the UI thread; TotalStation is final so the Runnable
			// can capture it.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						dialog.setIndeterminate(false);
						dialog.setMessage("Downloading :" + TotalStation
								+ " cities(s)");

					} catch (Exception e) {
					}
				}
			});

			// A cancel made while the request was in flight is caught here, before any City is
			// built.
			if (Cancel) {
				CancelOperation(Database.Error08);
				return;
			}

			// The language string is used as the JSON key for the city name, so every city entry
			// needs a field under that key; otherwise getString throws and the whole download ends
			// with Error17.
			String GetLanguage = Database.GetCurrentAvailableLanguage();
			Log.e("GetLanguage", GetLanguage);

			// LOOP on json
			for (int i = 0; i < TotalStation && !Cancel; i++) {

				// This is the share of cities done before the current one: with 4 cities the bar
				// gets 0, 25, 50 and 75. The division uses double, so 1/4 is not cut to 0.
				final int progress = (int) ((i / (double) TotalStation) * 100);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							dialog.setProgress(progress);
						} catch (Exception e) {
						}
					}
				});
				// City_id, Region_id, Name_EN,Name_XX
				JSONObject jsonCity = Station_array.getJSONObject(i);

				// Android's org.json getString turns a numeric value into its string form, so the
				// ids arrive as strings either way.
				String GetCity_id = jsonCity.getString("city_id");
				String GetRegion_id = jsonCity.getString("region_id");
				String GetCityName = jsonCity.getString(GetLanguage);

				Log.i("City ", "" + GetCityName + " Regio_id " + GetRegion_id
						+ " City_id " + GetCity_id);

				City C = new City(GetCity_id, GetRegion_id, GetCityName);
				// Add to the city list
				Cities.add(C);
			}

			// Remove Dialog, finished downloading etc.
			dialog.dismiss();
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first; both give
			// Error14.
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
			// Any other failure, including JSON errors and a null jObj when region_id was empty,
			// reports Error17.
			Cancel = true;
			CancelOperation(Database.Error17);
			return;
		}
		// Reached only when the try block finished; a cancel that stopped the loop early reports
		// Error08 instead of showing a partial list.
		if (Cancel) {
			CancelOperation(Database.Error08);
		} else {
			try {
				Log.i("onPostExecute station", "Done:" + Cities.size());

				// An empty result is not treated as an error: the toast is shown and the flow goes
				// on to the network check and the adapter.
				if (Cities.size() == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								Toast.makeText(context, "NO RESULT",
										Toast.LENGTH_LONG).show();
							} catch (Exception e) {
							}
						}
					});
				}

				// Check connectivity
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Check if network is available or not

				if (!Database.isNetworkAvailable(connectivityManager)) {
					// Not connected to the network
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								Toast.makeText(BaseActivity.context,
										Database.Error01, Toast.LENGTH_SHORT)
										.show();
							} catch (Exception e) {
							}
						}
					});
					// The cities were downloaded, but without a network the screen closes instead
					// of listing them.
					finish(); // Go back
				} else {
					if (ErrorParsing) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									CancelOperation(Database.Error14);
								} catch (Exception e) {
								}
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									// The adapter is set on the UI thread because list views may
									// only be changed there; SingleViewCity receives the same
									// Cities list that onItemClick indexes.
									listView_cities
											.setAdapter(new SingleViewCity(
													BaseActivity.context,
													Cities));
								} catch (Exception e) {
								}
							}
						});
					}
				}
				// Remove dialog
				dialog.dismiss();
			} catch (Exception e) {
				// Failures in this last stage only log and close the dialog; no server switch or
				// message follows.
				e.printStackTrace();
				// Something went wrong while downloading, remove dialog
				dialog.dismiss();
				Log.i("onPostExecute stationss errorrrr", "ERRRRRRROR");
			}
		}
	}

	/**
	 * Takes the same steps as CancelOperation; both check tasks route their failures here.
	 */
	private void CancelOperation2(String Message) {
		dialog.dismiss();
		// Switch server

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Database.ServerSwitcher(context);
					Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
			}
		});
		Cancel = false;
	}

	/**
	 * Stores the tapped city first, because WebpageTask reads CityInfo only after its server check
	 * finishes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicking the city
		CityInfo = Cities.get(position);
		// CHECK CONNECTION BEFORE CONTINUING
		new WebpageTask().execute(Database.RegionsURL2);
	}

	// TEST THE CONNECTION FOR REGION DETAILS
	private class WebpageTask2 extends AsyncTask<String, Void, Boolean> {
		/**
		 * Holds CheckMaintenance's reply; a non-empty value means maintenance.
		 */
		String Message = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			// Runs off the UI thread. A maintenance reply returns true so that onPostExecute can
			// see Message; otherwise the result is a socket check of urls[0] on Database.PORT. Any
			// exception counts as a failed check.
			Boolean result = false;
			try {
				// Check maintenance
				Message = Database.CheckMaintenance(Database.StationsSearch2);
				if (Message.length() > 0) {
					// Maintenance found.
					result = true;
				} else {
					Log.i("doInBackground", "" + urls[0]);
					TestConnection = Database.IsServerAlive(urls[0],
							Database.PORT);
					result = TestConnection;
				}
			} catch (Exception e) {
				Log.i("", "Unable to retrieve web page. URL may be invalid.");
				result = false;
			}
			return result;
		}

		/**
		 * Runs on the UI thread before doInBackground. dialog_wait is shared with WebpageTask, so
		 * its message and Cancel button are set again on every run.
		 */
		@Override
		protected void onPreExecute() {
			Log.i("onPreExecute", "Processing");
			dialog_wait.setMessage(getResources().getString(
					R.string.Regions_activity_Processing));
			dialog_wait.setCancelable(false);
			dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE,
					getResources().getString(
							R.string.Regions_activity_Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes the wait dialog and cancels the task, so the next screen
							// is not opened.
							WebpageTask2.this.cancel(true);
							dialog_wait.dismiss();
						}
					});
			dialog_wait.show();
			super.onPreExecute();
		}

		/**
		 * Runs on the UI thread only if the task was not cancelled. A maintenance message and a
		 * failed check are both turned into exceptions, and the catch reports Error14 in each
		 * case, only logging the real message. dialog_wait is dismissed on every path.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			TestConnection = result;
			Log.i("onPostExecute", "" + TestConnection);

			try {
				if (TestConnection) {
					if (Message.length() > 0) {
						dialog.dismiss();
						// throw an error
						throw new Exception(Message);
					} else {
						// START the next activity when result = true
						Intent newActIntent = new Intent(
								BaseActivity.context, StationActivity2.class);
						// Send data to the new activity///////////////////////
						newActIntent.putExtra("region_id", region_id);
						// STARTTT!!!
						startActivity(newActIntent);
					}
				} else {
					throw new Exception(Database.Error14);
				}
			} catch (Exception ex) {
				Log.i("Result+++", "" + ex.getMessage());
				// Switch server
				CancelOperation2(Database.Error14);
			}
			dialog_wait.dismiss();
		}

	}

	// TEST THE CONNECTION FOR Station DETAILS
	private class WebpageTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Holds CheckMaintenance's reply, read in onPostExecute to tell maintenance apart from a
		 * passed check.
		 */
		String Message = "";

		@Override
		protected Boolean doInBackground(String... urls) {
			Boolean result = false;
			try {
				// Check maintenance
				Message = Database.CheckMaintenance(Database.StationsSearch2);
				if (Message.length() > 0) {
					// Maintenance found.
					result = true;
				} else {
					Log.i("doInBackground", "" + urls[0]);
					TestConnection = Database.IsServerAlive(urls[0],
							Database.PORT);
					result = TestConnection;
				}
			} catch (Exception e) {
				Log.i("", "Unable to retrieve web page. URL may be invalid.");
				result = false;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			Log.i("onPreExecute", "Processing");
			dialog_wait.setMessage(getResources().getString(
					R.string.Regions_activity_Processing));
			dialog_wait.setCancelable(false);
			dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE,
					getResources().getString(
							R.string.Regions_activity_Cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the wait dialog closes; the task keeps running, and its
							// onPostExecute still acts on the result.
							dialog_wait.dismiss();
						}
					});
			dialog_wait.show();
			super.onPreExecute();
		}

		/**
		 * Follows the same flow as WebpageTask2, but a passed check opens StationActivity2 for the
		 * tapped city, using the CityInfo set in onItemClick.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			TestConnection = result;
			Log.i("onPostExecute", "" + TestConnection);

			try {
				if (TestConnection) {
					if (Message.length() > 0) {
						dialog.dismiss();
						// throw an error
						throw new Exception(Message);
					} else {
						// START the next activity when result = true
						Intent newActIntent = new Intent(
								BaseActivity.context, StationActivity2.class);
						// Send data to the new activity///////////////////////
						newActIntent.putExtra("city_id", CityInfo.city_id);
						// STARTTT!!!
						startActivity(newActIntent);
					}
				} else {
					throw new Exception(Database.Error14);
				}
			} catch (Exception ex) {
				Log.i("Result+++", "" + ex.getMessage());
				// Switch server
				CancelOperation2(Database.Error14);
			}
			dialog_wait.dismiss();
		}
	}

}
