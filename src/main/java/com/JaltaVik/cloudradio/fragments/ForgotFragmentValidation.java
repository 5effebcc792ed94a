/*
 * Shows a dialog where the user enters an email address and asks the server to send a
 * password-reset validation to it. The Send button checks the address locally, then starts a
 * background thread that runs loginforgot. That method checks network, server reachability and a
 * maintenance message, then posts the address as a form with OkHttp and parses the JSON reply.
 * Result_code picks the toast: "1" is success, "-1" and "-2" map to error strings. UI work goes
 * back to the main thread through ProgressHandler and runOnUiThread, and the inputs are disabled
 * while the request runs.
 */
package com.JaltaVik.cloudradio.fragments;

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

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.EmailValidator;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotFragmentValidation extends DialogFragment 
{
	Dialog							dialog_alert;
	EditText 						editText_forgot_password_validation;
	Button							button_forgot_send_validation;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, so Enable
	 * and Disable posted here run on that thread, not on the worker thread.
	 */
	private Handler					ProgressHandler 					= new Handler();
	/**
	 * These four messages start empty and are loaded from resources in onCreateDialog, before any
	 * request can start.
	 */
	String 							fragment_forgot_ServerError1		= "";
	String 							fragment_forgot_ServerError2		= "";
	String							fragment_forgot_ServerError0		= "";
	String							fragment_forgot_ServerSuccess		= "";
	Context 						context;
	static InputStream 				is 									= null;
	static String 					json 								= "";
	/**
	 * The parsed reply, shared between the worker thread and the Runnables it posts; loginforgot
	 * resets it to null at the start of each attempt.
	 */
	JSONObject 						jObj;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Server response messages
		fragment_forgot_ServerError1     = getResources().getString(R.string.fragment_forgot_ServerError1);
		fragment_forgot_ServerError2     = getResources().getString(R.string.fragment_forgot_ServerError2);
		fragment_forgot_ServerError0     = getResources().getString(R.string.fragment_forgot_ServerError0);
		fragment_forgot_ServerSuccess    = getResources().getString(R.string.fragment_forgot_validation_ServerSuccess);
		AlertDialog.Builder 			builder								= new AlertDialog.Builder(getActivity());
		LayoutInflater 					inflater							= getActivity().getLayoutInflater();
		// The inflated layout reuses the fragment_forgot view ids, so the lookups below use
		// button_forgot_send and editText_forgot_password.
		View 							v									= inflater.inflate(R.layout.fragment_forgot, null);
		builder.setView(v);
		button_forgot_send_validation   = (Button)v.findViewById(R.id.button_forgot_send);   		
		editText_forgot_password_validation = (EditText)v.findViewById(R.id.editText_forgot_password);
		button_forgot_send_validation.setOnClickListener(new View.OnClickListener() 
	    {  
	          public void onClick(View view) 
	          {
	        	  EmailValidator emailValidator = new EmailValidator();
	        	  // An address that fails EmailValidator only raises a toast; no thread is started
	        	  // and no request is sent.
	        	  if (!emailValidator.validate(editText_forgot_password_validation.getText().toString()))
	        	  {
	        		  Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.fragment_forgot_Email_no_validr), Toast.LENGTH_SHORT).show();
	        	  }
	        	  else
	        	  {
			        	Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.fragment_forgot_Server), Toast.LENGTH_LONG).show();
			        	// The request runs off the main thread because OkHttp's execute() blocks,
			        	// and Android does not allow network calls on the main thread.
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
		// The dialog is kept in a field so loginforgot can dismiss it on its early-exit paths.
		dialog_alert = builder.create();
		return dialog_alert;
	}
	private void Enable()
	{
    	button_forgot_send_validation.setText(getResources().getString(R.string.fragment_forgot_Send));
    	button_forgot_send_validation.setEnabled(true);
    	editText_forgot_password_validation.setEnabled(true);
	}
	private void Disable()
	{
    	button_forgot_send_validation.setText(getResources().getString(R.string.fragment_forgot_Wait));
    	button_forgot_send_validation.setEnabled(false);
    	editText_forgot_password_validation.setEnabled(false);
	}
	/**
	 * Runs on the worker thread. Each early return dismisses the dialog and skips the trailing
	 * block, so the inputs are not re-enabled on those paths.
	 */
	private void loginforgot()
	{
		jObj = null;
        try
        {	
	    	// Disable is posted, not called, because views may only be changed on the thread that
	    	// owns them.
	    	ProgressHandler.post(new Runnable() 
			{
		    	public void run() 
		    	{
		    		Disable();
		    	}
		    });
	        // If the fragment is detached, getActivity() returns null, and the resulting exception
	        // lands in the outer catch.
	        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (Database.isNetworkAvailable(conMgr))
			{
				if (Database.IsServerAlive(Database.LoginForgot,Database.PORT))
				{
					// A non-empty string means the service is in maintenance, so the message is
					// shown and nothing is sent.
					String Message = Database.CheckMaintenance(Database.StationsSearch);
					if (Message.length() > 0)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								try
								{
									Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
								}
								catch (Exception e)
								{
								}
							}
						});	
						dialog_alert.dismiss();
						return;
					}
					else
					{
						// Both timeouts are 15 s. A timeout throws in execute() and reaches the
						// outer catch, which shows Error02. Then the trailing block sees jObj
						// still null and also shows Error17.
						OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
								.connectTimeout(15, TimeUnit.SECONDS)
								.readTimeout(15, TimeUnit.SECONDS)
								.build();
						FormBody requestBody = new FormBody.Builder()
								.add("email", editText_forgot_password_validation.getText().toString().trim())
						.build();
						Request request = new Request.Builder()
						.url(Database.LoginForgotValidation)
						.post(requestBody)
						.build();
							// Blocks until the whole body is read; the raw text is kept in the
							// static json field.
							json = okHttpClient.newCall(request).execute().body().string();
							try
							{
								// If parsing fails, the catch below logs it and shows Error17, and
								// jObj stays null for the trailing block.
								jObj = new JSONObject(json);
								getActivity().runOnUiThread(new Runnable() 
								{
									public void run() 
									{
										try 
										{
											// A reply without Result_code throws here; the empty
											// catch swallows it, so no toast appears.
											String codeServer = jObj.getString("Result_code");			
											if (codeServer.equals("1"))
											{
												Toast.makeText(context, fragment_forgot_ServerSuccess, Toast.LENGTH_LONG).show();
											}
											else
											{
												// Any code other than "1", "-1" or "-2" leaves
												// serverError empty, so an empty toast is shown.
												String serverError = "";			
												if (codeServer.equals("-1"))
												{
													serverError = fragment_forgot_ServerError1;
												}
												else if (codeServer.equals("-2"))
												{
													serverError = fragment_forgot_ServerError2;
												}
												Toast.makeText(context, serverError, Toast.LENGTH_SHORT).show();
											}							
										}
										catch(Exception e)
										{	
										}
							        }});	
							}
							catch (JSONException e)
							{
								Log.e("JSON Parser", "Error parsing data " + e.toString());
								getActivity().runOnUiThread(new Runnable()
								{
									public void run()
									{
										try
										{
											Toast.makeText(getActivity(), Database.Error17, Toast.LENGTH_SHORT).show();
										}
										catch (Exception e)
										{
										}
									}
								});
							}
					}
				}
				else
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							try
							{
								Toast.makeText(getActivity(), Database.Error02, Toast.LENGTH_SHORT).show();
							}
							catch (Exception e)
							{
							}
						}
					});
					dialog_alert.dismiss();
					return;
				}
			}
			else
			{
				getActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						try
						{
							Toast.makeText(getActivity(), Database.Error01, Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
						}
					}
				});
				dialog_alert.dismiss();
				return;
			}
        }
		catch(Exception e)
		{
			// Reached on any exception in the request path, including network errors and a null
			// activity. Enable is posted so the user can retry.
			e.printStackTrace();
			ProgressHandler.post(new Runnable() 
			{
		    	public void run() 
		    	{
		    		Enable();
		    	}
		    });
			// Guards against a detached fragment, where getActivity() would return null.
			if (getActivity() != null)
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Toast.makeText(getActivity(), Database.Error02, Toast.LENGTH_SHORT).show();
					}
					catch (Exception e)
					{
					}
				}
			});
		}
        // This block runs on every path that did not return early: after a parsed reply, after a
        // parse failure, or after an exception caught above. jObj being null here means nothing
        // was parsed on this attempt, so Error17 is shown and the inputs are re-enabled.
        try 
	    {
	        Log.i("JSON_2", String.valueOf(jObj));
        	// A non-null jObj means this attempt parsed a reply. Its Result_code is read again on
        	// the UI thread to decide whether to dismiss.
        	if (jObj != null)
        	{
	        	getActivity().runOnUiThread(new Runnable() 
	    		{
	    	        public void run() 
	    	        {
	    	        	try 
	    	        	{
	    	        		String codeServer = jObj.getString("Result_code");
							Log.i("JSON_2 CodeServer", codeServer);
	
							if (codeServer.equals("1"))
							{
								// Only a success code closes the dialog; on error codes it stays
								// open with the inputs re-enabled.
								dialog_alert.dismiss();
								Toast.makeText(getActivity(), fragment_forgot_ServerSuccess, Toast.LENGTH_LONG).show();
							}
							else
							{
								String serverError = "";			
								if (codeServer.equals("-1"))
								{
									serverError = fragment_forgot_ServerError1;
								}
								else if (codeServer.equals("-2"))
								{
									serverError = fragment_forgot_ServerError2;
								}
								Toast.makeText(getActivity(), serverError, Toast.LENGTH_SHORT).show();									
							}	    	        		
	    					
				    }
	    	        	catch(Exception e)
				{	
				}
	            }});	
	    	    // Posted after the result Runnable on the same main thread, so the inputs come
	    	    // back after the toast.
	    	    ProgressHandler.post(new Runnable() 
			{
		    	  public void run() 
		    	  {
		    		  Enable();
		    	  }
		      });	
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
    			// Shown whenever nothing was parsed, even when the outer catch has already shown
    			// Error02.
    			getActivity().runOnUiThread(new Runnable() 
    	    	{
                	public void run() 
                	{
                    	try
                    	{
                    		Toast.makeText(getActivity(), Database.Error17, Toast.LENGTH_SHORT).show();
                    	}
                    	catch (Exception e)
                    	{
                    		e.printStackTrace();
                    	}
                    }
                });	
        	}
	    }
	    catch (Exception e)
		{
	    	e.printStackTrace();
		}
	}
}
