/*
 * A dialog that asks for an email address and posts it to Database.LoginForgot as a password-reset
 * request. The send button checks the address with EmailValidator and then runs loginforgot on a
 * new thread. loginforgot disables the controls, then checks the network, the server and a
 * maintenance message in turn, and each failed check shows a toast and closes the dialog.
 * Otherwise it posts the email, reads the JSON reply and, on the UI thread, turns Result_code into
 * a message. Code "1" closes the dialog; any other code re-enables the controls so the user can
 * retry.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

public class ForgotFragment extends DialogFragment{
	Button button_forgot_send;
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nameValuePairs;
	HttpResponse response;
	EditText editText_forgot_password;
	String information;
	static InputStream is = null;
	static String json = "";
	JSONObject jObj = null;
	Context context;
	Dialog dialog_alert;
	/**
	 * A Handler bound to the looper of the thread that creates the fragment; the worker posts
	 * Enable and Disable through it so they do not touch views from the worker thread.
	 */
	private Handler ProgressHandler = new Handler();
	
	/**
	 * The message strings are resolved in onCreateDialog and later only read by the runnable that
	 * handles the server reply.
	 */
	String fragment_forgot_ServerError1="";
	String fragment_forgot_ServerError2="";
	String fragment_forgot_ServerError0="";

	String fragment_forgot_ServerSuccess="";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		fragment_forgot_ServerError1=getResources().getString(R.string.fragment_forgot_ServerError1);
		fragment_forgot_ServerError2=getResources().getString(R.string.fragment_forgot_ServerError2);
		fragment_forgot_ServerError0=getResources().getString(R.string.fragment_forgot_ServerError0);
		
		fragment_forgot_ServerSuccess=getResources().getString(R.string.fragment_forgot_ServerSuccess);
		
		information=getResources().getString(R.string.ArtistInfo_information);
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    View view=getActivity().getLayoutInflater().inflate(R.layout.fragment_forgot, null);
	    builder.setView(view);
	    
	    button_forgot_send=(Button)view.findViewById(R.id.button_forgot_send);
	    editText_forgot_password=(EditText)view.findViewById(R.id.editText_forgot_password);
	    editText_forgot_password.setText("user@mail.example");
	    button_forgot_send.setOnClickListener(new View.OnClickListener() 
	    {  
	    
	        @Override
	        public void onClick(View v) {
	        	EmailValidator emailValidator=new EmailValidator();
	        	// An invalid address only shows a toast; no thread starts and the controls stay
	        	// enabled.
	        	if(!emailValidator.validate(editText_forgot_password.getText().toString()))
	        	{
	        		Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.fragment_forgot_Email_no_validr), Toast.LENGTH_SHORT).show();	
	        		
	        	}
	        	else
	        	{
	        		Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.fragment_forgot_Server), Toast.LENGTH_LONG).show();	
	        		 // The network calls run off the main thread, where Android forbids network
	        		 // access.
	        		 new Thread(new Runnable()
	 	    		{
	 	    			public void run()
	 	    			{
	 	    				loginforgot();
	 	    			}
	 	    		}).start();			
	        	}
	        }
	    });
	    
	    dialog_alert=builder.create();
	   
	    return dialog_alert;
	}
	
	/**
	 * Enable runs after a non-success code or an error so the user can retry; the success path
	 * closes the dialog instead.
	 */
	private void Enable()
	{
		button_forgot_send.setText(getResources().getString(R.string.fragment_forgot_Send));
		button_forgot_send.setEnabled(true);
		editText_forgot_password.setEnabled(true);
	}
	
	/**
	 * Disable runs at the start of each attempt so a second send cannot begin while one is in
	 * flight.
	 */
	private void Disable()
	{
		button_forgot_send.setText(getResources().getString(R.string.fragment_forgot_Wait));
		button_forgot_send.setEnabled(false);
		editText_forgot_password.setEnabled(false);
	}
	
	
	
	
	private void loginforgot()
	{
		try
    	{
			
			ProgressHandler.post(new Runnable()
 	    	{
 	    		 public void run()
 	    		 {
 	    			Disable(); 
 	    		}
 	    	});
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    	// Without a network, the request is never sent: the code shows an Error01 toast and
	    	// closes the dialog.
	    	if(!(Database.isNetworkAvailable(connectivityManager)))
			{
				getActivity().runOnUiThread(new Runnable()
		        {
		          public void run()
		          {
		            try
		            {
		            	Log.e("DownloadStations_Thread-->Message ","no network");
	            		Toast.makeText(getActivity(), Database.Error01, Toast.LENGTH_SHORT).show();	
		            }
		            catch(Exception e)
		            {
		    
		            }
		          }
		        });
				dialog_alert.dismiss();
			}
			else
			{
	    	boolean TestConnection=	Database.IsServerAlive(Database.LoginForgot,Database.PORT);
	    	
    	if(!(TestConnection))
    	{
    		getActivity().runOnUiThread(new Runnable()
	        {
	          public void run()
	          {
	            try
	            {
	            	Toast.makeText(getActivity(), Database.Error14, Toast.LENGTH_SHORT).show();
	            }
	            catch(Exception e)
	            {
	    
	            }
	          }
	        });
    		dialog_alert.dismiss();
    	}
    	else
    	{
    		
    		try
			{
				// Any exception from the maintenance check is swallowed, so the request still goes
				// ahead when the check itself fails.
				final String Message=Database.CheckMaintenance(Database.StationsSearch);
				Log.e("DownloadStations_Thread-->Message ",Message+" "+Message.length());
				if(Message.length()>0)
				{
					getActivity().runOnUiThread(new Runnable()
			        {
			          public void run()
			          {
			            try
			            {
			            	Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
				          
			            }
			            catch(Exception e)
			            {
			    
			            }
			          }
			        }); 
					
					dialog_alert.dismiss();
					// The return skips the HTTP request completely.
					return;
				}
				
			}
			catch (Exception e) 
			{
				
			}
    		Log.i("login", "Starting...");
    		 	
    		  // This first client is replaced by one with timeouts of 10 s to connect and 15 s per
    		  // socket read (values in milliseconds).
    		  httpclient = new DefaultHttpClient(); 
    		  HttpParams httpParameters = new BasicHttpParams();
		       	HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		       	HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		       	httpclient = new DefaultHttpClient(httpParameters);
    		 httppost = new HttpPost(Database.LoginForgot); 
    		
    		// Add your data
    		nameValuePairs = new ArrayList<NameValuePair>(1);
    		// The request has one form field, "email", holding the trimmed address.
    		nameValuePairs.add(new BasicNameValuePair("email", editText_forgot_password.getText().toString().trim()));
    		
    		 
    		// Execute HTTP Post Request
    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		
    		// A timeout or I/O failure here goes to the outer catch, which re-enables the controls
    		// and shows an Error02 toast.
    		response = httpclient.execute(httppost);
    		 
    		HttpEntity httpEntity = response.getEntity();
            final InputStream is = httpEntity.getContent();
            String json;
            
            try {
                // The body is decoded as ISO-8859-1 and rebuilt line by line, each line followed
                // by "\n". If reading throws, the stream is closed and the error goes to the outer handler.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
                Log.e("JSONNNNNNNS", json);
            } catch (Exception e) {
                is.close();
                throw e;
            }
        
           // A reply that is not valid JSON only re-enables the controls and logs the error; the
           // user sees no message.
           try {
                final JSONObject jObj = new JSONObject(json);
                
                getActivity().runOnUiThread(new Runnable()
		        {
		          public void run()
		          {
		            try
		            {
		            	// If Result_code is missing, getString throws and the empty catch below
		            	// leaves the controls as they are.
		            	String CodeServer=jObj.getString("Result_code");
		            	
		            	if(CodeServer.equals("1"))
		            	{
		            		String MessageServer=fragment_forgot_ServerSuccess;
		            		new AlertDialog.Builder(getActivity())
			                .setTitle(information)
			                .setMessage(MessageServer)
			                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) { 
			                    	dialog.dismiss();
			                    }
			                 })
			                 .setIcon(android.R.drawable.ic_dialog_alert)
			                 .show();
		            		// The success message appears both in the alert and as a toast.
		            		Toast.makeText(getActivity().getApplicationContext(),MessageServer, Toast.LENGTH_LONG).show();
		            		
		            		// Only the fragment's own dialog closes here; the success alert is a
		            		// separate dialog and stays open until the user taps its button.
		            		dialog_alert.dismiss();
		            		
		            	}
		            	else
		            	{
		            		ProgressHandler.post(new Runnable()
		     	    		 {
		     	    			 public void run()
		     	    			 {
		     	    				Enable(); 
		     	    			}
		     	    		});
		            		// A code other than "-1", "-2" or "0", such as "5", leaves
		            		// MessageServer empty, so the alert and the toast show no text.
		            		String MessageServer="";
		            		
		            		if(CodeServer.equals("-1"))
		            		{
		            			MessageServer=fragment_forgot_ServerError1;
		            		}
		            		else if(CodeServer.equals("-2"))
		            		{
		            			MessageServer=fragment_forgot_ServerError2;
		            		}
		            		else if(CodeServer.equals("0"))
		            		{
		            			MessageServer=fragment_forgot_ServerError0;
		            		}
		            		
		            		new AlertDialog.Builder(getActivity())
			                .setTitle(information)
			                .setMessage(MessageServer)
			                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) { 
			                    	dialog.dismiss();
			                    }
			                 })
			                 .setIcon(android.R.drawable.ic_dialog_alert)
			                 .show();
		            		
		            		Toast.makeText(getActivity().getApplicationContext(),MessageServer, Toast.LENGTH_SHORT).show();
		            	}

		            }
		            catch(Exception e)
		            {
		    
		            }
		          }
		        });
            } catch (JSONException e) {
            	ProgressHandler.post(new Runnable()
	    		 {
	    			 public void run()
	    			 {
	    				 Enable(); 
	    			}
	    		});
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
    		
    	
				}
			}
	    } catch (Exception e) 
	    {
	          // The outer catch handles every failure that no inner block catches first.
	          e.printStackTrace();
	          ProgressHandler.post(new Runnable()
	     		 {
	     			 public void run()
	     			 {
	     				 Enable(); 
	     			}
	     		});
		      getActivity().runOnUiThread(new Runnable()
		        {
		          public void run()
		          {
		            try
		            {
		            	Toast.makeText(getActivity(), Database.Error02, Toast.LENGTH_SHORT).show();
		            }
		            catch(Exception e)
		            {
		    
		            }
		          }
		        });
	    	
	    }
		
	}

}
