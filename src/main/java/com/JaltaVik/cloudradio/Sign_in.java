/*
 * Registers a new account from a form: on the main thread it checks the fields, then on a worker
 * thread it checks for a maintenance message, posts the user name, e-mail and an MD5 hex digest of
 * the password to the sign-in URL, and parses the JSON reply. A result code of "1" starts an async
 * task that e-mails an activation link built from the returned confirmation code, then opens the
 * login screen; other codes map to localized toasts. The fields Username, Email and
 * ConfirmationCode are filled before the worker thread and the e-mail task read them, and the
 * progress dialog is dismissed on each exit from the worker.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public class Sign_in extends BaseActivity{

	/**
	 * Static, so these are shared by every instance; the worker thread in Sigin writes them and
	 * then reads them back.
	 */
	static InputStream is = null;
	static String json = "";
	/**
	 * Set on the worker thread and then read by the runnable posted to the UI thread, so it must
	 * be assigned before that runnable is posted.
	 */
	JSONObject jObj;
	HttpClient httpclient;
	HttpResponse response;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;
	
	Context context;
	ProgressDialog dialog = null;
	EditText editText_Username_sign_in;
	EditText editText_email_sign_in;
	EditText editText_Password_sign_in;
	EditText editText_confirm_Password_sign_in;
	Button button_Sign_in;
	Button button_cancel;
	TextView textView_result;
	TextView textView_pass_forgot_validation;
	/**
	 * Filled from the server reply on success and read later by EmailSEND to build the activation
	 * link.
	 */
	String ConfirmationCode = null;
	/**
	 * Keeps the untrimmed text as typed; the request trims its own copy, but the activation e-mail
	 * greets with this value.
	 */
	String Username;
	/**
	 * Trimmed address taken once validation passes; it is the recipient of the activation e-mail.
	 */
	String Email = null;

	// Error and success messages
	String Sign_in_Error_Server_1 = "";
	String Sign_in_Error_Server_2 = "";
	String Sign_in_Error_Server_3 = "";
	String Sign_in_Error_Server_4 = "";
	String Sign_in_Error_Server_5 = "";
	String Sign_in_Success_Server = "";	
	
	                                         
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resolved once here so the UI runnables posted from the worker thread can pick a message
		// by result code.
		Sign_in_Error_Server_1 = getResources().getString(R.string.Sign_in_Error_Server_1);
		Sign_in_Error_Server_2 = getResources().getString(R.string.Sign_in_Error_Server_2);
		Sign_in_Error_Server_3 = getResources().getString(R.string.Sign_in_Error_Server_3);
		Sign_in_Error_Server_4 = getResources().getString(R.string.Sign_in_Error_Server_4);
		Sign_in_Error_Server_5 = getResources().getString(R.string.Sign_in_Error_Server_5);
		Sign_in_Success_Server = getResources().getString(R.string.Sign_in_Success_Server);

		context = this;
		
		LinearLayout item = (LinearLayout) findViewById(R.id.Container);
		LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
		if (itemfooter != null) {
			itemfooter.setVisibility(View.GONE);
		}
		LayoutInflater layoutInfater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The sign-in form is inflated into the Container view and attached to it, so the view
		// lookups below search the inflated form.
		View view = layoutInfater.inflate(R.layout.activity_sign_in, item);
		
		//Forgot password 
		textView_pass_forgot_validation = (TextView) view.findViewById(R.id.textView_pass_forgot_validation);
		editText_Username_sign_in = (EditText) view.findViewById(R.id.editText_Username_sign_in);
		editText_email_sign_in = (EditText) view.findViewById(R.id.editText_email_sign_in);
		editText_Password_sign_in = (EditText) view.findViewById(R.id.editText_Password_sign_in);
		editText_confirm_Password_sign_in = (EditText) view.findViewById(R.id.editText_confirm_Password_sign_in);
		button_Sign_in = (Button) view.findViewById(R.id.button_Sign_in);
		button_cancel = (Button) view.findViewById(R.id.button_cancel);
		textView_result = (TextView) view.findViewById(R.id.textView_result);

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, StartupMenu.class);
				startActivity(intent);
				finish();
			}
		});
		
		textView_pass_forgot_validation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				ForgotFragmentValidation forgotFragment = new ForgotFragmentValidation();
				forgotFragment.show(getFragmentManager(), "Forgot credentials");

			}
		});
		
		button_Sign_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EmailValidator emailValidator = new EmailValidator();

				Username = editText_Username_sign_in.getText().toString();
				String email = editText_email_sign_in.getText().toString();
				String Password = editText_Password_sign_in.getText().toString();
				String Password2 = editText_confirm_Password_sign_in.getText().toString();

				// Checks run in this order and only the first failure shows a toast. The user name
				// must be at least 4 characters after trimming, so "abc" fails and " abcd "
				// passes. The password must be at least 6 characters after trimming, and the two
				// passwords are compared after trimming.
				if (Username.trim().isEmpty() || Username.trim().length() < 4) {
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error1), Toast.LENGTH_SHORT).show();
				} else if (email.trim().isEmpty()) {
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error2), Toast.LENGTH_SHORT).show();
				} else if (Password.trim().isEmpty()) {
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error3), Toast.LENGTH_SHORT).show();
				} else if (Password2.trim().isEmpty()) {
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error4), Toast.LENGTH_SHORT).show();
				} else if (Password.trim().length() < 6) {
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error5), Toast.LENGTH_SHORT).show();
				} else if (!emailValidator.validate(editText_email_sign_in.getText().toString().trim())) {
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error6), Toast.LENGTH_SHORT).show();
				} 
				else if (!editText_Password_sign_in.getText().toString().trim().equals(editText_confirm_Password_sign_in.getText().toString().trim())) 
				{
					Toast.makeText(context, getResources().getString(R.string.Sign_in_Error7), Toast.LENGTH_SHORT).show();
				}else {
					Email=editText_email_sign_in.getText().toString().trim();
					// Shown before the worker starts; Sigin dismisses it on each of its return
					// paths.
					dialog = ProgressDialog.show(context, null, getResources().getString(R.string.Sign_in_Sign_in_Wait), true);
					// The network work runs off the main thread, which Android requires for
					// network calls.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Sigin();
						}
					}).start();
				}
			}
		});
	}

	// MD5 Hashing
	public String MD5(String md5) {
		// Stays null if the MD5 algorithm is unavailable, so callers may receive null.
		String x = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < array.length; ++i)
				hex.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));

			x = hex.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return x;
	}
	// END - MD5 Hashing

	private void Sigin() {

		try {
			// MAINTENANCE
			final String Message = Database.CheckMaintenance(Database.StationsSearch);
			Log.e("DownloadStations_Thread-->Message ", "" + Message + " " + Message.length());
			if (Message.length() > 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
						}
					}
				});
				dialog.dismiss();
				return;
			}
			// END MAINTENANCE

			// Send the data to server to authenticate
			Log.i("Sigin", "Starting...");
			httpclient = new DefaultHttpClient();

			// Set connection timeout to 3 seconds and data response timeout to 5 seconds
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			httpclient = new DefaultHttpClient(httpParameters);

			httppost = new HttpPost(Database.SigninUrl);
			// Only the digest of the trimmed password is sent, never the plain text.
			String PasswordMD5 = MD5(editText_Password_sign_in.getText().toString().trim());

			nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("username", editText_Username_sign_in.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("email", editText_email_sign_in.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("password", PasswordMD5));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// Any failure from here up to getting the content stream ends in the catch below,
			// which shows the generic error and returns.
			response = httpclient.execute(httppost);

			HttpEntity httpEntity = response.getEntity();

			is = httpEntity.getContent();

		} 
		catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					textView_result.setText(Database.Error14);
				}
			});
			dialog.dismiss();
			return;
		}

		try {
			// Reads the body as ISO-8859-1 line by line, re-adding a newline after each line; the
			// JSON parser ignores that whitespace.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
			Log.e("JSON", json);

		} catch (Exception e) {
		} finally {
			// Runs whether or not reading succeeded, so the connection manager is shut down before
			// parsing; errors here are swallowed.
			try {
				is.close();
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
		}

		try {
			// Parsing happens on the worker thread; a body that is not valid JSON goes to the
			// catch below and shows the generic error.
			jObj = new JSONObject(json);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						String MessageServer = "";
						// A result code that is not one of the listed values leaves MessageServer
						// empty.
						String CodeServer = jObj.getString("Result_code");

						if (CodeServer.equals("1")) { // Success
							MessageServer = Sign_in_Success_Server;
							
							// Must be stored before EmailSEND runs, because the task reads this
							// field to build the link.
							ConfirmationCode = jObj.getString("Confirm_code");
							
                            EmailSEND eMailSender = new EmailSEND();
                            eMailSender.execute();
                            
							
                            Intent intent = new Intent(context, Login.class);
							startActivity(intent);
							Toast.makeText(context, MessageServer, Toast.LENGTH_LONG).show();
						} else {

							if (CodeServer.equals("-1")) { // username already exist
								MessageServer = Sign_in_Error_Server_1;
							} else if (CodeServer.equals("-2")) { // email already registed
								MessageServer = Sign_in_Error_Server_2;
							} else if (CodeServer.equals("-3")) { // password confirmation
								MessageServer = Sign_in_Error_Server_3;
							} else if (CodeServer.equals("-4")) { // Invalid Password
								MessageServer = Sign_in_Error_Server_4;
							} else if (CodeServer.equals("0")) { // internal server error
								MessageServer = Sign_in_Error_Server_5;
							}

							Toast.makeText(context, MessageServer, Toast.LENGTH_SHORT).show();
							
						}
						
					} catch (Exception ex) {
					}
				}
			});
			Log.e("JSON", jObj.toString());
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
			runOnUiThread(new Runnable() {
				public void run() {
					textView_result.setText(Database.Error14);		
				}		
			});
			
		}

		// Reached after both a successful parse and a parse error; the earlier failure paths
		// dismiss and return on their own.
		dialog.dismiss();
	}
	
	 /**
     * Async Task to send the account activation e-mail
     */
    private class EmailSEND extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
        	try {
				String EmailBody = "<p align='center'><img src="+"'http://"+
						"cloudradio.example/stations/public/images/logo.png' alt='cloud_radio'>"
							+	"</p>"
								+ "<p align='center'><span>Welcome to <b>Cloud Radio</b></span></p>"
								+ "Dear <b>" + TextUtils.htmlEncode(Username) + "</b> Thank you for subscribing to CloudRadio. Kindly verify your account  by clicking on the link below" 
								+ " <a href='"+Database.AcivationUrl+""
										+ "?code="+ConfirmationCode+"'>" +
										"<p><b>" +
										"Activate my account" +
										"</b></p>" +
										"</a>" +
												"<p>If you have any queries please contact me at <b> contact@cloudradio.example " +
												"</b></p>" +
														"<p>Best Regards</p><b>Cloud Radio</b>";
            	Log.i("", EmailBody);
				GMailSender sender = new GMailSender("contact@cloudradio.example","YOUR_EMAIL_PASSWORD");
				Log.e("GMailSender", "GMailSendessssssssssr");
				sender.sendMail("Cloud Radio - Account Activation", EmailBody, "contact@cloudradio.example", Email, true);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, Database.Error14, Toast.LENGTH_LONG).show();
					}
				});
			}
                   	 // The Void result type requires returning null.
                   	 return null;
        }

    }
	
}
