/*
 * Shows a grid of continents. A tap checks that a network is available and runs an AsyncTask that
 * asks for a maintenance message and then probes the countries server by TCP. On success it opens
 * CountryActivity with the continent code matching the tapped name; a maintenance message, a
 * failed probe or a lost network each switch the server and show a toast. A Handler cancels the
 * check if it is still running after 20 seconds. The class also has socket and HTTP reachability
 * checks that each report success as a boolean.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.util.Database;

public class ContinentFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	GridView MyGridContinent;
	/**
	 * Grid position of the last tap, read by WebpageTask's onPostExecute to pick the continent.
	 */
	int ContientChosen;
	/**
	 * The activity's base context, used for toasts and server switches.
	 */
	Context context;
	ProgressDialog dialog;
	volatile boolean DoInBackgroundDone = false;

	/**
	 * Last server check result, written by doInBackground and again in onPostExecute.
	 */
	boolean TestConnection = false;

	// asyncTask
	WebpageTask webpageTask;

	@Override
	public void onLowMemory() {
		Log.e("onLowMemory", "onLowMemory CALLED");
		super.onLowMemory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View V = inflater.inflate(R.layout.continent_layout, container, false);
		MyGridContinent = (GridView) V.findViewById(R.id.gridView1);

		MyGridContinent.setAdapter(new ContinentGridviewAdapter(V.getContext()));
		MyGridContinent.setOnItemClickListener(this);

		// The dialog is created here, so onItemClick and WebpageTask need onCreateView to have run
		// first.
		dialog = new ProgressDialog(getActivity());
		context = getActivity().getBaseContext();

		return V;
	}

	// Check the server by opening a TCP socket
	private boolean IsServerAlive(String urlString, int Port) {
		// Returns true only if the connect succeeds within 10000 ms; a failed host lookup, a
		// timeout and other I/O errors are each logged and give false. UnknownHostException and
		// SocketTimeoutException extend IOException, so they must be caught before it.
		boolean result = false;
		String host = urlString;
		int port = Port;
		try {
			Socket dnsSocket = new Socket();
			InetSocketAddress socAddress = new InetSocketAddress(host, port);
			dnsSocket.connect(socAddress, 10000);
			result = true;
		} catch (UnknownHostException unknownHost) {
			Log.e("ServerSock",
					"I couldn't resolve the host you've provided!");
		} catch (SocketTimeoutException socketTimeout) {
			Log.e("ServerSock",
					"After a reasonable amount of time, I'm not able to connect, Server is probably down!");
		} catch (IOException io) {
			Log.e("ServerSock",
					"Hmmm... Sudden disconnection, probably you should start again!");
		}
		return result;
	}

	// Test Ip Connection
	public static boolean isReachableByTcp(String host, int port, int timeout) {
		Log.i("isReachableByTcp ", "start");
		// The socket is closed on both paths; timeout is in milliseconds, and any IOException
		// yields false.
		Socket socket = new Socket();
		try {
			Log.i("isReachableByTcp ", "socket");
			SocketAddress socketAddress = new InetSocketAddress(host, port);
			Log.i("isReachableByTcp ", "InetSocketAddress");
			socket.connect(socketAddress, timeout);
			socket.close();
			Log.i("isReachableByTcp ", "true");
			return true;
		} catch (IOException e) {
			// Either we have a timeout or unreachable host or failed DNS lookup
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			Log.i("isReachableByTcp ", "false");

			Log.i("isReachableByTcp ", e.getMessage());
			return false;
		}
	}

	// Test connection
	public boolean isURLReachable(Context context) {
		// Returns true only on an HTTP 200 reply, with a 5000 ms connect timeout; other codes
		// count as unreachable, and every exception is logged and gives false.
		boolean Reachable = false;
		try {
			Log.wtf("Connection", "starting");
			URL url = new URL("http://192.168.2.7");
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.setConnectTimeout(5000);
			urlc.connect();
			int httpRes = urlc.getResponseCode();
			if (httpRes == HttpURLConnection.HTTP_OK) {
				Log.wtf("Connection", "Success !");
				Reachable = true;
			} else {
				Log.wtf("Connection", "failed !");
			}
		} catch (MalformedURLException e1) {
			Log.wtf("MalformedURLException", e1.getMessage());
		} catch (IOException e) {
			Log.wtf("IOException", e.getMessage());
		} catch (Exception e) {
			Log.wtf("Exception", e.getMessage());
		}
		return Reachable;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Check if network is available or not
		if (!Database.isNetworkAvailable(connectivityManager)) {
			// Not connected to the network
			Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT)
					.show();
			dialog.dismiss();
		} else {
			// Stored before the task starts, because onPostExecute reads it to choose the
			// continent.
			ContientChosen = position;

			// CHECK SERVER IS UP BEFORE PROCEED
			webpageTask = new WebpageTask();
			webpageTask.execute(Database.CountriesURL);

			// cancel the webpageTask after 20s
			final Handler handler = new Handler();
			// The task is captured in a final local, so a later tap that replaces webpageTask does
			// not retarget this timeout.
			final WebpageTask task = webpageTask;
			handler.postDelayed(new Runnable() {
				public synchronized void run() {
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						Toast.makeText(context, Database.Error04,
								Toast.LENGTH_LONG).show();
						Database.ServerSwitcher(context);
						task.cancel(true);
						dialog.dismiss();
					}
				}
			}, 20000);

			// execute returns at once, so this logs the value left by an earlier check, not this
			// one.
			Log.i("Result", "" + TestConnection);

			try {
				// Rechecks the network right after the task starts; a loss here only switches the
				// server and shows a toast, and the task keeps running.
				if (!Database.isNetworkAvailable(connectivityManager)) {
					throw new Exception(Database.Error01);
				}
			} catch (Exception ex) {
				Log.i("Result++++s", "" + ex.getMessage());
				// Switch server
				Database.ServerSwitcher(context);
				Toast.makeText(getActivity().getApplicationContext(),
						Database.Error01, Toast.LENGTH_LONG).show();
			}

		}
	}

	// TEST THE CONNECTION BEFORE OPENING THE COUNTRIES
	private class WebpageTask extends AsyncTask<String, Void, Boolean> {
		String Message = "";

		/**
		 * Runs off the UI thread. A maintenance message returns true so that onPostExecute can
		 * report it; otherwise the result is a TCP probe of urls[0] on Database.PORT, and any
		 * exception counts as failure.
		 */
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
					TestConnection = Database.IsServerAlive(urls[0], Database.PORT);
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
			dialog.setMessage(getResources().getString(
					R.string.ContinentFragment_Processing));
			dialog.setCancelable(false);
			// This Cancel button switches the server, then cancels the task held in webpageTask,
			// so that task's onPostExecute is skipped.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
					.getString(R.string.btnCancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Database.ServerSwitcher(context);
							webpageTask.cancel(true);
							dialog.dismiss();
						}
					});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("onPostExecute", "START");

			// Names and codes are parallel arrays, and the tapped name is looked up again with
			// lastIndexOf: a name listed once at position 2 gives CodePosition 2, and a name
			// listed twice maps to its last index.
			try {
				// Continent names
				String[] ContinentName = getResources().getStringArray(
						R.array.Continent);
				// Continent codes
				String[] ContinentCode = getResources().getStringArray(
						R.array.Continent_code);

				// Select the Continent
				String ContientClicked = ContinentName[ContientChosen];

				// GET THE POSITION OF the clicked item
				int CodePosition = Arrays.asList(ContinentName).lastIndexOf(
						ContientClicked);

				// Connectivity manager
				ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// Result of the server check
				TestConnection = result;

				// Start the next activity
				if (Database.isNetworkAvailable(connectivityManager)) {
					// Each failure becomes an exception whose message the catch shows: Error14 for
					// a failed probe, the maintenance text, or Error01 when the network is gone.
					if (!TestConnection) {
						throw new Exception(Database.Error14);
					} else {
						if (Message.length() > 0) {
							dialog.dismiss();
							// throw an error
							throw new Exception(Message);
						} else {
							// Start new activity
							Intent newActIntent = new Intent(getActivity(),
									CountryActivity.class);

							// Send data to the new activity///////////////////////
							newActIntent.putExtra("continent",
									ContinentCode[CodePosition]);

							// STARTTT!!!
							startActivity(newActIntent);
						}
					}
				} else {
					throw new Exception(Database.Error01);
				}

			} catch (Exception ex) {
				// Switch server
				Database.ServerSwitcher(context);
				// Every failure also switches the server before the toast.
				Toast.makeText(getActivity().getApplicationContext(),
						ex.getMessage(), Toast.LENGTH_LONG).show();
			}

			// Runs on every path, closing the dialog whether or not the next screen opened.
			dialog.dismiss();
		}

	}

}
