/*
 * Loads the countries of the continent named in the host activity's "continent" intent extra and
 * shows them as a grid. onCreateView shows a cancellable progress dialog and starts
 * DownloadCountries. That task checks for a maintenance message, fetches the JSON for the
 * continent and keeps only countries whose lowercase iso code names a drawable; onPostExecute then
 * binds them to the grid or finishes the activity. Tapping a cell stores that country's id, iso
 * and name in fields, and WebpageTask probes the stations server before opening Regions_activity
 * with those three values as extras.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import com.JaltaVik.cloudradio.Activities.Regions_activity;
import com.JaltaVik.cloudradio.adapters.SingleViewCountry;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.util.CountriesJSONSerializer;
import com.JaltaVik.cloudradio.util.Database;

public class CountryFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Filled on the background thread and read on the UI thread in onPostExecute and onItemClick;
	 * the adapter gets this same list, so grid positions index it directly.
	 */
	ArrayList<Country> countries;

	ProgressDialog dialog_wait;
	ProgressDialog dialog = null;
	JSONObject jObj = null;
	boolean TestConnection=false;
	CountriesJSONSerializer countriesJSONSerializer;
	static int Page = 1;
	GridView gridViewCountries; 
	/**
	 * Static so the static getDrawable can resolve resources; it is set in onCreateView, so
	 * getDrawable must not run before the first onCreateView.
	 */
	static Context context;
	/**
	 * Country_id, Country_iso and CountryName hold the last tapped country; onItemClick writes
	 * them and WebpageTask.onPostExecute reads them into the intent.
	 */
	String Country_id;
	String Country_iso;
	String CountryName;
	String Continent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View V = inflater.inflate(R.layout.countryfragment, container, false);
		gridViewCountries = (GridView)V.findViewById(R.id.gridView_country2);
		dialog_wait = new ProgressDialog(getActivity());
		context=getActivity();
		dialog = new ProgressDialog(context);
		countries=new ArrayList<Country>();
		// Requires the starting intent to carry extras: getExtras returns null otherwise, and this
		// line, outside the try, then throws.
		Continent=getActivity().getIntent().getExtras().getString("continent");
		Log.i("onCreateView", "Done");
		Log.i("countriesJSONSerializer", "Created");
		try{
			dialog.setTitle("Loading Countries ");
			dialog.setMessage("Please Wait...");
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Indeterminate mode, so the max and progress values set below show no numeric
			// progress.
			dialog.setIndeterminate(true);
			dialog.setMax(100);
			dialog.setProgress(0);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), 
					new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
					getActivity().finish();
				}
			});
			  
			
			dialog.show();
			// The task dismisses the dialog itself on every path, whether or not the download
			// succeeds.
			new DownloadCountries().execute();
		}
		catch(Exception e)
		{
			
		}
		
		gridViewCountries.setOnItemClickListener(this);
		return V;
	}
	
	
	
	@Override
	public void onStart() {
		Log.i("onstart", "Done");
		super.onStart();
		
	}
	
	/**
	 * Turns a resource name into a drawable id with getIdentifier, which returns 0 when no
	 * drawable of that name exists; DownloadCountries uses that 0 to drop countries without a flag
	 * image.
	 */
	public static int getDrawable(String name) 
	{ 
		Objects.requireNonNull(context);
		Objects.requireNonNull(name);
		return context.getResources().getIdentifier( name,
				"drawable", context.getPackageName()); 
		  }
	
	private class DownloadCountries extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() 
		{
			Log.i("preexecute", "WAIT.......");
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try {
				final String Message=Database.CheckMaintenance(Database.StationsSearch2);
				Log.i("Message ", Message);
				// A non-empty maintenance message is shown as a toast, and the dialog and activity
				// are closed before any download.
				if(Message.length()>0)
				{
					getActivity().runOnUiThread(new Runnable()
					{
						public void run()
						{
							try{
								Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
							}
							catch(Exception e){}
						}
					});
					dialog.dismiss();
					getActivity().finish();
					return null;
				}
				Log.i("SERVER CONTiNENT", Database.CountriesURL);
				// A null result is turned into an exception below; the catch only dismisses the
				// dialog, so countries stays empty and onPostExecute finishes the activity.
				jObj =Database.getJson(Database.CountriesURL,"continent", Continent,Page);
					
				if(jObj==null)
				{
					throw new Exception(Database.Error22);
				}
				else
				{
					JSONArray Country_array= jObj.getJSONArray("Countries");
					
					// Each country object is read by a key named after the current language; if a
					// country lacks that key, getString throws, the rest of the loop is abandoned,
					// and the countries already added are kept.
					String GetLanguage=Database.GetCurrentAvailableLanguage();
					for (int i = 0; i < Country_array
				       .length(); i++) {
						JSONObject jsonCountry = Country_array
					        .getJSONObject(i);
					
						String GetCountryName =jsonCountry.getString(GetLanguage);
						
						String GetCountryIso =jsonCountry.getString("iso");		
						String GetCountry_id =jsonCountry.getString("country_id");
						// For example, a 20-character name keeps its first 15 characters and gains
						// "...", giving 18 characters.
						if(GetCountryName.length()>15){
							GetCountryName=GetCountryName.substring(0, 15);
							GetCountryName=GetCountryName + "...";
						}
						// The iso code is lowercased to match drawable names, so "FR" is looked up
						// as "fr".
						if(getDrawable(GetCountryIso.toString().toLowerCase()) !=0)
						{
							Country c = new Country(GetCountryName,
									getDrawable(GetCountryIso.toString().toLowerCase()), GetCountryIso,GetCountry_id);
							countries.add(c);
						
						}
						else
						{
							Log.i("NotFound GetCountryName",""+GetCountryName);
						}
									
					}

				}
				
				
				
				dialog.dismiss();
			} catch (Exception e) {
				
				dialog.dismiss();
			}
			return null ;
			

		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			
			super.onPostExecute(result);
			Log.i("onPostExecute", "Done");
			// An empty list covers the maintenance exit, fetch or parse failures, and countries
			// that have no drawable, and it closes the screen.
			if(countries.size()>0)
			{
				gridViewCountries.setAdapter(new SingleViewCountry (context, 
						countries));
			}
			
			else
			{
				getActivity().finish();
				dialog.dismiss();
			}
				
			
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		
		Country_id=countries.get(position).country_id;
		Country_iso=countries.get(position).Iso;
		CountryName=countries.get(position).CountryName;
		new WebpageTask().execute(Database.StationsURL);
       
    }
	
	
	
	//checking connection 
	private class WebpageTask extends AsyncTask<String, Void, Boolean> 
	{
	 protected Boolean doInBackground(String... urls)
	  {
	   
	   try 
	   {
	    Log.i("doInBackground",urls[0]);
	    // Any exception makes the task switch servers through ServerSwitcher and report false, so
	    // the user gets the Error14 toast rather than a crash.
	    TestConnection=	Database.IsServerAlive(urls[0],Database.PORT);
	    return TestConnection;
	   } catch (Exception e)
	   {
		Database.ServerSwitcher(context);  
	    Log.i("","Unable to retrieve web page. URL may be invalid.");
	    return false;
	   }
	  }
	 
	  protected void onPreExecute() 
	  {
	   Log.i("onPreExecute","Processing");
	   dialog_wait.setMessage(getResources().getString(
				R.string.ContinentFragment_Processing));

		dialog_wait.setButton(
				DialogInterface.BUTTON_NEGATIVE, getResources().getString(
						R.string.btnCancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A cancelled task skips onPostExecute, so no screen opens.
						WebpageTask.this.cancel(true);
						dialog_wait.dismiss();
					}
				});

			dialog_wait.show();
	   super.onPreExecute();
	  }

	  protected void onPostExecute(final Boolean result)
	  {
		 // Kept in the field as well as the parameter because the branch below reads
		 // TestConnection.
		 TestConnection=result;
	   Log.i("onPostExecute",""+TestConnection);
		 
	   try
	   {
		
	    if(!(TestConnection))
	    {
	    	// Throwing here sends a dead server down the same path as other errors: toast Error14,
	    	// dismiss and switch servers.
	    	throw new Exception(Database.Error14);  
	    }
	    else
	    {
	    	Log.i("onPostExecute....",""+Country_id);
	    	Intent intent = new Intent(context,Regions_activity.class);
		    intent.putExtra("Country_id", Country_id);
		    intent.putExtra("Country_iso", Country_iso);
		    intent.putExtra("CountryName", CountryName);
		    startActivity(intent);
	    }
	   
	   }
	   catch (Exception ex)
	   {
	    Log.i("Result+++",""+ex.getMessage());
	    Toast.makeText(context,Database.Error14, Toast.LENGTH_SHORT).show();
	    dialog_wait.dismiss();
	    Database.ServerSwitcher(context);
	   }
	   // Reached on both paths, so the wait dialog is always closed, twice after a failure.
	   dialog_wait.dismiss();
	  }
	  
	 }
}
