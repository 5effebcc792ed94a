/*
 * Shows a dialog that collects an email address and checks its format. If the address is valid, a
 * background thread posts it as the form field "email" to a password-recovery endpoint and toasts
 * the outcome. loginforgot disables the inputs through ProgressHandler and runs connectivity,
 * server-reachability and maintenance checks, each of which toasts and closes the dialog when it
 * fails. It then sends the request, reads the body into json and parses it into jObj. A trailing
 * block reads jObj's Result_code to pick a message and re-enables the inputs, handing all UI work
 * back through ProgressHandler or runOnUiThread.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotFragmentValidation extends DialogFragment {
	Context context;
	EditText editText_forgot_password_validation;
	Button button_forgot_send_validation;
	/**
	 * Localized server messages are loaded in onCreateDialog and read later by the worker thread,
	 * so they are set before any request can start.
	 */
	String fragment_forgot_ServerError1 = "";
	String fragment_forgot_ServerError2 = "";
	String fragment_forgot_ServerError0 = "";
	String fragment_forgot_ServerSuccess = "";

	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	List<NameValuePair> nameValuePairs;
	/**
	 * Static, so is and json are shared by every instance; loginforgot overwrites json with each
	 * reply body, or with an empty string when reading fails.
	 */
	static InputStream is = null;
	static String json = "";
	/**
	 * Set on the worker thread and read later by the runnables it posts to the UI thread; it
	 * becomes null after a parse failure, which the trailing block treats as an error.
	 */
	JSONObject jObj;
	Dialog dialog_alert;

	/**
	 * Created at construction, so it posts to the Looper of the thread that built the fragment;
	 * loginforgot uses it to run Enable and Disable from the worker thread.
	 */
	private Handler ProgressHandler = new Handler();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		fragment_forgot_ServerError1 = getResources().getString(
				R.string.fragment_forgot_ServerError1);

		fragment_forgot_ServerError2 = getResources().getString(
				R.string.fragment_forgot_ServerError2);
		fragment_forgot_ServerError0 = getResources().getString(
				R.string.fragment_forgot_ServerError0);
		fragment_forgot_ServerSuccess = getResources().getString(
				R.string.fragment_forgot_ServerSuccess);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.fragment_forgot, null);
		builder.setView(view);

		button_forgot_send_validation = (Button) view
				.findViewById(R.id.button_forgot_send);
		editText_forgot_password_validation = (EditText) view
				.findViewById(R.id.editText_forgot_password);

		// The prefilled address still goes through validation when Send is clicked.
		editText_forgot_password_validation.setText("user@mail.example");

		button_forgot_send_validation
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {

						final String email = editText_forgot_password_validation
								.getText().toString();

						EmailValidator validator = new EmailValidator();
						// An invalid address only gets a toast: no thread starts, so the inputs
						// stay enabled.
						if (!validator.validate(email)) {
							Toast.makeText(
									getActivity().getApplicationContext(),
									getResources().getString(
											R.string.fragment_forgot_Email_no_validr),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(),
									getResources().getString(R.string.fragment_forgot_Server),
									Toast.LENGTH_LONG).show();
							
							// Network work runs off the UI thread, and each click that passes
							// validation starts a new thread.
							Thread thread = new Thread(new Runnable() {
								public void run() {
									loginforgot();
								}
							});
							thread.start();
						}
					}
				});

		dialog_alert = builder.create();
		return dialog_alert;
	}

	/**
	 * Restores the Send label and unlocks both inputs; Disable below is its mirror, shown while a
	 * request is in flight.
	 */
	private void Enable() {
		button_forgot_send_validation.setText(getResources().getString(
				R.string.fragment_forgot_Send));
		button_forgot_send_validation.setEnabled(true);
		editText_forgot_password_validation.setEnabled(true);
	}

	private void Disable() {
		button_forgot_send_validation.setText(getResources().getString(
				R.string.fragment_forgot_Wait));
		button_forgot_send_validation.setEnabled(false);
		editText_forgot_password_validation.setEnabled(false);
	}



	/**
	 * Runs on the worker thread. Each early return closes the dialog and skips the trailing block.
	 * Otherwise control reaches that block whether the request succeeds or throws.
	 */
	private void loginforgot() {
		try {
			// Posted rather than called, because views may only be changed on the thread that owns
			// them.
			ProgressHandler.post(new Runnable() {
				public void run() {

					Disable();

				}
			});
			ConnectivityManager connManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no connectivity, Error01 is shown and the dialog closes before any server
			// contact.
			if (!Database.isNetworkAvailable(connManager)) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							Log.e("DownloadStations_Thread-->Message ",
									"no network");

							Toast.makeText(getActivity(), Database.Error01,Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
						}

					}
				});

				
				dialog_alert.dismiss();
				
				return;
			}
			// Probes the recovery host and port; if it cannot be reached, Error02 is shown and the
			// dialog closes.
			boolean TestConnection = Database.IsServerAlive(
					Database.LoginForgot, Database.PORT);
			if (!TestConnection) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(getActivity(), Database.Error02,Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
						}

					}
				});
				dialog_alert.dismiss();
				return;
			}
			String Message = Database.CheckMaintenance(Database.StationsSearch);
			Log.e("DownloadStations_Thread-->Message ", Message+" "+Message.length());
			// A non-empty maintenance notice is shown as is and aborts the request; an empty
			// string lets the request proceed.
			if (Message.length() > 0) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(getActivity(), Message,Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
						}
					}
				});
				dialog_alert.dismiss();
				
				return;
			}

			Log.i("login", "Starting...");
			httpclient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 10 s and read timeout 15 s; a slow server raises an exception
			// that lands in the outer catch.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// http client
			httpclient = new DefaultHttpClient(httpParameters);

			httppost = new HttpPost(Database.LoginForgotValidation);

			// Add data
			nameValuePairs = new ArrayList<NameValuePair>(1);

			// The field is read again and trimmed here, so leading or trailing spaces are not
			// sent.
			nameValuePairs.add(new BasicNameValuePair("email",
					editText_forgot_password_validation.getText().toString()
							.trim()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			response = httpclient.execute(httppost);
			HttpEntity httpEntity = response.getEntity();

			is = httpEntity.getContent();

			try {

				// Decodes as ISO-8859-1 with an 8-char buffer and adds a newline after each line;
				// a read error leaves json empty, so the parse below fails and jObj becomes null.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");

				}
				is.close();
				json = sb.toString();

			} catch (Exception e2) {
				json = "";
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(getActivity(), Database.Error02,Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				});
				
			} finally {
				is.close();
			}
			try {
				// Parsing happens on the worker thread, while the posted runnable reads jObj later
				// on the UI thread.
				jObj = new JSONObject(json);
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							String CodeServer = jObj
									.getString("Result_code");
							if (CodeServer.equals("1")) {
								String MessageServer = fragment_forgot_ServerSuccess;
								Toast.makeText(
										context,
										MessageServer,
										Toast.LENGTH_LONG).show();
							} else {
								// Codes other than -1 and -2 leave the message empty; for example,
								// Result_code "-3" toasts an empty string.
								String MessageServer = "";

								if (CodeServer.equals("-1"))
									MessageServer = fragment_forgot_ServerError1;
								else if (CodeServer.equals("-2"))
									MessageServer = fragment_forgot_ServerError2;

								Toast.makeText(
										context,
										MessageServer,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				});
			}

			catch (JSONException e2) {
				Log.e("JSON Parser", "Error parsing data " + e2.toString());
				// A null jObj sends the trailing block to its Error17 branch.
				jObj = null;
			}
		} catch (Exception e2) {
			// Any failure while sending or reading, such as a timeout, re-enables the inputs and
			// toasts Error02 but keeps the dialog open.
			e2.printStackTrace();
			ProgressHandler.post(new Runnable() {
				public void run() {

					Enable();

				}
			});
			ProgressHandler.post(new Runnable() {
				public void run() {
					try {
						Toast.makeText(getActivity(), Database.Error02,Toast.LENGTH_SHORT)
								.show();
					} catch (Exception e) {
					}
				}
			});
		}
		
		
		
		
		
		// Runs after both success and failure above. jObj is null when this request's reply was
		// unread or did not parse, and that case shows Error17.
		try {
			Log.i("JSON_2", String.valueOf(jObj));
			if (jObj != null) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							String CodeServer = jObj.getString("Result_code");
							Log.i("JSON_2 CodeServer",CodeServer);
							// Only code "1" closes the dialog; error codes keep it open for
							// another try. For example, {"Result_code":"-1"} toasts ServerError1.
							if (CodeServer.equals("1")) {
								String MessageServer = fragment_forgot_ServerSuccess;
								dialog_alert.dismiss();
								Toast.makeText(getActivity(), MessageServer,Toast.LENGTH_LONG).show();
							} else {
								String MessageServer = "";
								if (CodeServer.equals("-1"))
									MessageServer = fragment_forgot_ServerError1;
								else if (CodeServer.equals("-2"))
									MessageServer = fragment_forgot_ServerError2;
								Toast.makeText(getActivity(), MessageServer,Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				});
				// Inputs are re-enabled whatever the code, so the user can send again.
				ProgressHandler.post(new Runnable() {
					public void run() {
						Enable();
					}
				});
			} else {
				ProgressHandler.post(new Runnable() {
					public void run() {
						Enable();
					}
				});
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(getActivity(), Database.Error17,Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
	
}
