/*
 * Lets the user copy favourite radio stations between the local SQLite station table and a server
 * account, in either direction. Upload reads the (station id, link id) pair of every local row,
 * wraps the pairs with the saved user id and a clear flag in jsonObject, and sends them with
 * SendFouvritesToCloud. Download runs DownloadStations, which fetches the user's stations as JSON
 * into Stations, one entry per listen link, then starts a thread running ForceLoadLogo to fetch
 * each logo and insert each row. Both paths share one ProgressDialog, the Cancel flag, jObj and
 * the static context, and each task gets a 30-second main-thread check that cancels it if still
 * running.
 */
package com.JaltaVik.cloudradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment whose two buttons start the upload or download flow; onCreateView must run
 * before either task, because the tasks read the strings, lists and ProgressDialog it sets up.
 */
public class SynchroDialog extends DialogFragment 
{
	/**
	 * Static so the static OpenHttpGETConnection can show toasts; each onCreateView overwrites it
	 * with the current hosting activity.
	 */
	static Context context;    
    /**
     * One progress dialog reused by both tasks and by ForceLoadLogo; each task's onPreExecute sets
     * its title, style and cancel button again before showing it.
     */
    ProgressDialog dialog = null;
    Button button_upload,button_download;
	/**
	 * Filled by DownloadStations.doInBackground on a worker thread, then read by ForceLoadLogo on
	 * its own thread and by runnables it posts to the UI thread.
	 */
	List<Station>Stations;
	/**
	 * Filled from the local table by GetDataStations and turned into the upload array by
	 * GetStationsId.
	 */
	List<BothId>Stations_upload;  
	/**
	 * Request body for the upload; it is created once per onCreateView, so a second upload puts
	 * new values under the same three keys.
	 */
	JSONObject jsonObject;
	String Message_processing,Message_Loading,Message_stations; 
	String MessageDownloading,MessageStations;   
	DownloadStations downloadStations;
	SendFouvritesToCloud sendFouvritesToCloud;
	StationSqlHelper stationSqlHelper;
	SQLiteDatabase sqLiteDatabase;
	/**
	 * Last server response, written in a task's doInBackground and read in that task's
	 * onPostExecute.
	 */
	JSONObject jObj = null; 
	/**
	 * Created with the fragment on the UI thread, so runnables posted from the logo thread run
	 * where the dialog may be changed.
	 */
	private Handler ProgressHandler = new Handler();
	/**
	 * Set by the download cancel button; the parsing loop and the logo loop both check it and stop
	 * at their next item.
	 */
	boolean Cancel=false;
	/**
	 * Passed to Database.getJson as its page argument on every download.
	 */
	static int Page=1;
	String Title,MessageDialog,cancelDialog,Title1,MessageDialog1; 
	
	
	/**
	 * Empty until onCreateView loads them from resources; the tasks and ForceLoadLogo read them
	 * afterwards.
	 */
	String SynchroDialog_Upload_Message_Error1="";
	String SynchroDialog_Upload_Message_Error2="";
	String SynchroDialog_Upload_Message_Success1="";
	String SynchroDialog_Upload_Message_Success2="";
	String Bookmark_fragment_Please_refresh="";
	String ArtistInfo_OK="";
	
	/**
	 * Loads every string the tasks need, creates the lists, the request object and the progress
	 * dialog, and wires both buttons to a confirm dialog with two choices.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{  
		SynchroDialog_Upload_Message_Error1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error1);
		SynchroDialog_Upload_Message_Error2 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error2);
		SynchroDialog_Upload_Message_Success1= getResources().getString(R.string.SynchroDialog_Upload_Message_Success1);
		SynchroDialog_Upload_Message_Success2= getResources().getString(R.string.SynchroDialog_Upload_Message_Success2);
		Bookmark_fragment_Please_refresh= getResources().getString(R.string.Bookmark_fragment_Please_refresh);
		ArtistInfo_OK= getResources().getString(R.string.ArtistInfo_OK);
		
		Message_processing=getResources().getString(R.string.Message_processing);
		Message_Loading = getResources().getString(R.string.Message_Loading);
	 	Message_stations=getResources().getString(R.string.Message_stations);
 		MessageDownloading=getResources().getString(R.string.Message_Downloading); 		 
		MessageStations=getResources().getString(R.string.Message_stations); 
	 	// Saved before the ProgressDialog is built, which needs it, and before any task, since
	 	// toasts and database helpers all use it.
	 	context = getActivity();                    
	 	Stations=new ArrayList<Station>();
	 	Stations_upload=new ArrayList<BothId>();
	 	jsonObject=new JSONObject();
	 	// Built hidden here; only a task's onPreExecute shows it.
	 	dialog = new ProgressDialog(context);
	    View page = inflater.inflate(R.layout.dialog_synchro_fragment, null);
        getDialog().setTitle(getResources().getString(R.string.SynchroDialog_favourite));
		button_upload= (Button)page.findViewById(R.id.button_upload); 
		button_download= (Button)page.findViewById(R.id.button_download);
        Title = getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);	
        Title1 = getResources().getString(R.string.SynchroDialog_synchro_Upload);
		MessageDialog1 = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);	
	    cancelDialog=getResources().getString(R.string.SynchroDialog_synchro_Cancel);
	    
		button_upload.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
            	// Closes this fragment first; the follow-up confirm dialog is built from
            	// getActivity, not from this fragment's view.
            	SynchroDialog.this.dismiss();
            	// Reads every local row into Stations_upload so the request can list them once the
            	// user picks a choice.
            	GetDataStations();
            	GetStationsId();
            	dismiss();
            	// One listener serves both buttons; the only difference between the branches is
            	// the "clear" value sent, 0 for the positive button and 1 for the negative.
            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog2, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                            	try 
        			    	    {
        			    	    	// -1 is used as the no-saved-user value; break here leaves the
        			    	    	// switch, so nothing is sent and no watchdog is set.
        			    	    	if(Database.GetSavedUserId(context)==-1)
        			    	    	{
        			    	    		Toast.makeText(context, context.getResources().getString(R.string.Synchro_dialog_failed),Toast.LENGTH_SHORT).show();	 	
        			    	    		break;
        			    	    	}
        			    	    	jsonObject.put("user_id",Database.GetSavedUserId(context));	    	                    
        			    	    	// Rebuilds the id array from Stations_upload at send time,
        			    	    	// e.g. two local rows give [{..},{..}] under "StationsId".
        			    	    	jsonObject.put("StationsId",GetStationsId());
        			    	    	jsonObject.put("clear",0);
        			    	    } 
        			    	    catch (JSONException e) 
        			    	    {
        			    	    	e.printStackTrace();
        			    	    }
        			    	    Log.i("JSON", ""+jsonObject);
        			    	    // Sending data to the server to Save	
        			    	    sendFouvritesToCloud=new SendFouvritesToCloud();
        					 	// execute runs onPreExecute at once on this thread, which shows
        					 	// the progress dialog before the request starts.
        					 	sendFouvritesToCloud.execute();
        					 	
        					 	// Watchdog: a Handler on the UI thread runs the check after 30000
        					 	// ms. AsyncTask moves to FINISHED only after onPostExecute, so a
        					 	// reply at 12 s means this finds FINISHED and does nothing; a
        					 	// request still open at 30 s is cancelled and its dialog closed.
        					 	Handler handler = new Handler();
                    			handler.postDelayed(new Runnable()
                    			{
                 					@Override
                 					public synchronized void run()
                 					{
                 						if(sendFouvritesToCloud.getStatus() ==AsyncTask.Status.RUNNING)
      			                        { 			                        	
      			                        	Toast.makeText(context, Database.Error04,Toast.LENGTH_LONG).show();     
      			                        	// cancel(true) interrupts the worker, and AsyncTask
      			                        	// then calls onCancelled instead of onPostExecute, so
      			                        	// no result toast follows.
      			                        	sendFouvritesToCloud.cancel(true);    
      			                        	dialog.dismiss();
      			                        	Log.e("downloadStations.cancel(true);", "CANCELLED");
      			                        }	                        		            		            
                 					}
                 			     }, 30000);  
                            } 
                                break;
                            // Same steps as the positive branch, with "clear" set to 1.
                            case DialogInterface.BUTTON_NEGATIVE:
                            {
                            	try 
        			    	    {
        			    	    	if(Database.GetSavedUserId(context)==-1)
        			    	    	{
        			    	    		Toast.makeText(context, context.getResources().getString(R.string.Synchro_dialog_failed),Toast.LENGTH_SHORT).show();
        			    	    		break;
        			    	    	}
        			    	    	jsonObject.put("user_id",Database.GetSavedUserId(context));	    	                        			    	    	
        			    	    	jsonObject.put("StationsId",GetStationsId());
        			    	    	jsonObject.put("clear",1);
        			    	    } 
        			    	    catch (JSONException e) 
        			    	    {
        			    	    	e.printStackTrace();
        			    	    }
        			    	    Log.i("JSON", ""+jsonObject);
        			    	    // Sending data to the server to Save	
        			    	    sendFouvritesToCloud=new SendFouvritesToCloud();
        					 	sendFouvritesToCloud.execute();
        					 	
        					 	Handler handler_1 = new Handler();
                    			handler_1.postDelayed(new Runnable() 
                    			{
                 					@Override
                 					public synchronized void run()
                 					{
                 						if(sendFouvritesToCloud.getStatus() ==AsyncTask.Status.RUNNING)
      			                        { 			                        	
      			                        	Toast.makeText(context, Database.Error04,Toast.LENGTH_LONG).show();     
      			                        	sendFouvritesToCloud.cancel(true);    
      			                        	dialog.dismiss();      
      			                        	Log.e("downloadStations.cancel(true);", "CANCELLED");
      			                        }		            		            
                 					}
                 			     }, 30000);  
                            }                               
                                break;
                        }
                    }
                };
                // Both buttons of this confirm dialog go to dialogClickListener, which tells them
                // apart by the which value.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.dialog_synchro_fragment_download_keep_or_not)).setPositiveButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_no), dialogClickListener).show();
            }
        });
		
		// Download flow: closes this fragment, then asks whether to keep or first empty the local
		// table.
		button_download.setOnClickListener(new View.OnClickListener() 
		{
            @Override
            public void onClick(View v)
            {
            	dismiss();
		        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		        {
		            @Override
		            public void onClick(DialogInterface dialog2, int which)
		            {
		                switch (which)
		                {
		                    case DialogInterface.BUTTON_POSITIVE:
		                    {
		                    	// No saved user means the server request can't be made, so only a
		                    	// toast is shown.
		                    	if(Database.GetSavedUserId(context)==-1)
				                {
				                	Toast.makeText(context, context.getResources().getString(R.string.SynchroDialog_synchro_failed_login),Toast.LENGTH_SHORT).show();
				                }
				                else
				                {		                
				        	    	// Positive choice keeps existing local rows; the downloaded
				        	    	// stations are inserted alongside them.
				        	    	downloadStations=new DownloadStations();
			                    	downloadStations.execute();
			                    	// Download Favourite Stations
			                    	Handler handler = new Handler();
			                    	// Same 30-second check as for upload, but it covers only
			                    	// DownloadStations; the logo thread started in its
			                    	// onPostExecute runs after the task is FINISHED and is not
			                    	// limited by this timer.
			                    	handler.postDelayed(new Runnable() 
			                    	{
			                 			@Override
			                 			public synchronized void run()
			                 			{
			                 				if(downloadStations.getStatus() ==AsyncTask.Status.RUNNING)
			                 				{			                        	
			                 					Toast.makeText(context, Database.Error04,Toast.LENGTH_LONG).show();     
			                 					downloadStations.cancel(true);    
			                 					dialog.dismiss();
			                 					Log.e("downloadStations.cancel(true);", "CANCELLED");
			                 				}     		                    		            		            
			                 			}
			                 	  }, 30000);  
				                }
		                    } 
		                        break;
		                    case DialogInterface.BUTTON_NEGATIVE:
		                    {
		                    	if(Database.GetSavedUserId(context)==-1)
				                {
				                	Toast.makeText(context, context.getResources().getString(R.string.SynchroDialog_synchro_failed_login),Toast.LENGTH_SHORT).show();
				                }
				                else
				                {
				                	// Negative choice closes the question, empties the local
				                	// station table with Database.ClearDatabaseTable, then
				                	// downloads, so the table ends up holding only the server's
				                	// list.
				                	dialog2.dismiss();
				                	Database.ClearDatabaseTable(context);
				                	downloadStations=new DownloadStations();
			                    	downloadStations.execute();
			                    	// Download Favourite Stations
			                    	Handler handler = new Handler();
			                    	handler.postDelayed(new Runnable()
			                    	{
			                 			@Override
			                 			public synchronized void run()
			                 			{
			                 				if(downloadStations.getStatus() ==AsyncTask.Status.RUNNING)
			                 				{			                        	
			                 					Toast.makeText(context, Database.Error04,Toast.LENGTH_LONG).show();     
			                 					downloadStations.cancel(true);    
			                 					dialog.dismiss();
			                 					Log.e("downloadStations.cancel(true);", "CANCELLED");
			                 				}		                    		            		            
			                 			}
			                 		}, 30000);  
				                }		                      
		                    }
		                       break;
		                 }
		           }
		       };

		       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		       builder.setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1)).setPositiveButton(getResources().getString(R.string.btn_yes), dialogClickListener)
		       .setNegativeButton(getResources().getString(R.string.btn_no), dialogClickListener).show();
            }
        });
		// The inflated layout holding the two buttons is the fragment's view.
		return page;
	 }
	
	
	// Method to open the URL using HTTP
	public static InputStream OpenHttpGETConnection(String URL)
	{
		// Returns the response body stream, or null after any failure, so callers must check for
		// null. Both the connect and the per-read socket timeouts are 10000 ms, so a stalled
		// server fails after about 10 s rather than hanging the worker.
		InputStream inputStream = null;
		try
		{
			 // Setting timeout for the HTTP request
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			// Making HTTP GET connection	
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(new HttpGet(URL));
			// A response with no entity makes getEntity() null, and the resulting exception lands
			// in the catch below, so that case also returns null.
			inputStream = httpResponse.getEntity().getContent();
			// Fail if no stream was returned
			if(inputStream == null)
			{
				throw(new Exception("OpenHttpGETConnection:Network is down"));
			}
		} catch(Exception e){
			// This runs on AsyncTask worker threads, which have no Looper for a Toast, so the
			// message is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(context, Database.Error04,Toast.LENGTH_LONG).show();
				}
			});
			 Log.d("InputStream", e.getLocalizedMessage());
		}
		// Return the input stream which represents the logo
		return inputStream;
	}
			

	 /** * Downloads a single station's logo
	  * @param URL the logo URL */	
	 private Bitmap DownloadImage(String URL)
	 {
		 // Returns null when no stream arrives, when decoding fails or when memory runs out;
		 // ForceLoadLogo then falls back to the default logo.
		 Bitmap bitmap = null;
		 InputStream in = null;
		 try
		 {	 		
	         // Loading the station logo using  the URL 
			 in = OpenHttpGETConnection(URL);
			 // Turning a null stream into an exception sends it to the same catch as other
			 // failures, leaving bitmap null.
			 if(in==null) 
			 {
				 throw(new Exception("DownloadImage:Network is down"));
			 }
			 BitmapFactory.Options options = new BitmapFactory.Options();
			 // inSampleSize 1 decodes the logo at full size; 2 would halve each dimension.
			 options.inSampleSize = 1;
			 // bitmap is the object contain the logo image
		     bitmap = BitmapFactory.decodeStream(in, null, options);
		     // Closed after decoding, since decodeStream has read all it needs by then.
		     in.close();
		     // Compress the bitmap into a byte stream
		     ByteArrayOutputStream stream = new ByteArrayOutputStream();
		     bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		 } 
		 catch (OutOfMemoryError ex)
	     {
			 ex.printStackTrace();
	     }		
		 catch (Exception e)
	     {
		     Log.d("Exception: DownloadImage", e.getMessage());			     
		 }
		 // Return image as bitmap
		 return bitmap;
	 }
		
	// Downloads each station's logo and stores the stations in the local database
	private void ForceLoadLogo()
	{
		// Runs on the thread started by DownloadStations.onPostExecute, never on the UI thread, so
		// every dialog change is posted through ProgressHandler. It opens its own writable
		// database and closes it in finally, whatever happens in the loop.
		Log.i("ForceLoadLogo", "Loading....");	
		stationSqlHelper = new StationSqlHelper(context);
        // This local variable hides the field of the same name; only this connection is used and
        // closed here.
        SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();		
        // Copied into a final local so the posted runnable can read it.
        final int  TotalStation=Stations.size();
        ProgressHandler.post(new Runnable()
        {
    		public void run()
    		{
    			dialog.setProgress(0);
    			dialog.setIndeterminate(false);
    			dialog.setMessage(Message_Loading+TotalStation+" "+Message_stations);
    		}
    	});	
        try
        {	
        	int Total=Stations.size();
			// Handles stations one at a time: update the dialog, fetch the logo, store the row.
			for(int i=0;i<Stations.size();i++)
        	{	
				if(Cancel)
  			  break;
				Log.i("ForceLoadLogo", Stations.get(i).name+""); 
        		 // Final copies so the posted runnable sees this iteration's values, not later
        		 // ones.
        		 final  int count= i;
				 // Share done before this station: with 8 stations, i=3 gives (3/8)*100 = 37; the
				 // last station shows 87, and the completion step below sets 100.
				 final int percent=(int)(((double)i/Total)*100);
				 ProgressHandler.post(new Runnable() 
					 {
     					public void run()
     					{    
     						dialog.setIndeterminate(false);
     				  		dialog.setMessage(Message_processing+" "+Stations.get(count).name);
     				  		dialog.setProgress(percent);
     					}
     				});	 
        		String GetStationLogoUrl=Stations.get(i).logo;
        		Log.i("ForceLoadLogo", GetStationLogoUrl+""); 
        		// A new task per logo because an AsyncTask instance may only execute once; get()
        		// blocks this loader thread until the download returns, so logos come one after
        		// another.
        		DownloadStationLogo downloadStationLogo=new DownloadStationLogo();
   			    // Download each station's logo using an AsyncTask Executors to implement the loading process
			    Bitmap bb=downloadStationLogo.execute(GetStationLogoUrl).get();	
			    // A failed download gets the bundled default logo; if that decode also fails, bb
			    // stays null and the row insert for this station fails inside
			    // InsertDataIntoLocalDataBase and is logged there.
			    if(bb==null)
			    {
			    	try 
			        {
			    		bb=BitmapFactory.decodeResource(context.getResources(),R.drawable.default_radio_logo);
			        }
			        catch (OutOfMemoryError ex)
			        {
						 ex.printStackTrace();
			         } 
					 catch (Exception e) 
			         {						 
					 }
			    }
			    // The logo is stored on the Station so the insert can write it as a blob.
			    Stations.get(i).StationLogo=bb;
			    // Insert the downloadede data from the Web
			    InsertDataIntoLocalDataBase(sqLiteDatabase,Stations.get(i));
        	}			
		   	// Final dialog state: the cancel button is relabelled OK, the title shows success, the
		   	// message asks for a refresh, and the dialog becomes cancelable so the user can close
		   	// it.
		   	ProgressHandler.post(new Runnable() 
			{
     					public void run()
     					{
     						dialog.setIndeterminate(false);
     						// BUTTON2 is the older constant for the same button the tasks set up
     						// with setButton(BUTTON2, ...).
     						Button btn_cancel=dialog.getButton(DialogInterface.BUTTON2);
     						btn_cancel.setText(ArtistInfo_OK);   							
     						btn_cancel.invalidate();
     						dialog.setTitle(SynchroDialog_Upload_Message_Success1);
     				  		dialog.setMessage(Bookmark_fragment_Please_refresh);
     				  		dialog.setProgress(100); 
     				  		dialog.setCancelable(true);
     					}
     				});	
		   	ProgressHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(context, SynchroDialog_Upload_Message_Success1,Toast.LENGTH_SHORT).show();
				}
			});
        }
        catch (Exception e)
		{		
		}
        finally
        {
        	// Closes the connection opened at the start even if get() threw part way through the
        	// loop.
        	sqLiteDatabase.close();
        }
	}
		
	// Inserts a station into the local database to use as offline data
	private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase2,Station station)
	{
		// Copies the Station fields into ContentValues keyed by column name, adds the logo as PNG
		// bytes and the insert time in milliseconds, and inserts one row; any exception is logged
		// and the row is skipped.
		try
		{
			Date date= new Date();
			// Timestamp.getTime() returns the same epoch milliseconds as the Date, e.g.
			// 1700000000000, stored in inserted_at.
			Timestamp ts = new Timestamp(date.getTime());			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    // Insert new item into database
			int StationId=station.StationId;
			String station_code=station.station_code;
			String name=station.name;
			String slogan=station.slogan;
			String frequency=station.frequency;
			String band=station.band;			
			String url=station.url;
			String twitter_id=station.twitter_id;
			String logo=station.logo;			
			String location=station.location;
			String description=station.description;
			String email=station.email;
			String phone=station.phone;
			String mailing_address=station.mailing_address;
			String language=station.language;
			String language_id=station.language_id;
			String genre_id=station.genre_id;
			String genre_name=station.genre_name;
			String region_id=station.region_id;			
			String tz=station.tz;
			String tz_offset=station.tz_offset;
			String content_classification=station.content_classification;
			int link_id=station.link_id;			
			String listen_url=station.listen_url;
			String bitrate=station.bitrate;
			String media_type=station.media_type;
			String is_direct=station.is_direct;
			Bitmap StationLogo=station.StationLogo;
			// Turning bitmap to BytArray			
			StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] ByteArray = stream.toByteArray();			
			ContentValues contentValues = new ContentValues();
			// Adding all variables into contentValues
			contentValues.put("id", StationId);
			contentValues.put("station_code", station_code);
			contentValues.put("name", name);			
			contentValues.put("slogan", slogan);
			contentValues.put("frequency", frequency);
			contentValues.put("band", band);			
			contentValues.put("url", url);
			contentValues.put("twitter_id", twitter_id);
			contentValues.put("logo", logo);			
			contentValues.put("location", location);
			contentValues.put("description", description);
			contentValues.put("email", email);			
			contentValues.put("phone", phone);
			contentValues.put("mailing_address", mailing_address);
			contentValues.put("language", language);			
			contentValues.put("language_id", language_id);
			contentValues.put("genre_id", genre_id);
			contentValues.put("genre_name", genre_name);			
			contentValues.put("region_id", region_id);
			contentValues.put("tz", tz);
			contentValues.put("tz_offset", tz_offset);			
			contentValues.put("content_classification", content_classification);
			contentValues.put("link_id", link_id);
			contentValues.put("listen_url", listen_url);			
			contentValues.put("bitrate", bitrate);
			contentValues.put("media_type", media_type);
			contentValues.put("is_direct", is_direct);			
			contentValues.put("inserted_at", ts.getTime());
			contentValues.put("StationLogo", ByteArray);
			// Inserting Row into the database
			sqLiteDatabase2.insert("station", "description", contentValues);
			Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");	
		}
		catch(Exception ex)
		{
			Log.i("Exception:InsertData", ex.getMessage());
		}
	}
	
	
	/** Class Download Station Logo using AsyncTask Executors **/ 
	private class DownloadStationLogo extends AsyncTask<String, Void, Bitmap> 
	{
	    /**
	     * Only the first URL is used, so each execute fetches one logo.
	     */
	    @Override
	    protected Bitmap doInBackground(String... url)
	    {
	    	Log.i("doInBackground StationLogo", url[0]);
	        return DownloadImage(url[0]);
	    }
	 
	    protected void onPreExecute() 
	    {
	    	Log.i("preexecute DownloadStationLogo", "WAIT.......");
	    }
	 
	    /**
	     * Only logs; the bitmap reaches ForceLoadLogo through get(), not through this callback.
	     */
	    protected void onPostExecute(Bitmap result)
	    {
	    	super.onPostExecute(result);
	        Log.i("onPostExecute", "Downloadig Done");		       	        
	    }
	}
	
	
	
    /** Class ************** Download Favourite Stations*/ 
	private class DownloadStations extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * Outcome flags set in doInBackground and read in onPostExecute: ErrorParsing for a null
		 * JSON reply, TestConnection false when the server can't be reached, Message non-empty
		 * when a maintenance notice is returned.
		 */
		boolean ErrorParsing=false;
		boolean TestConnection=true;
		String Message="";
		
	    /**
	     * Shows a horizontal bar, indeterminate until the station count is known. Back-press
	     * cancelling is off, so the dialog's own cancel button is the only way to stop: it sets
	     * Cancel, closes the dialog and cancels this task.
	     */
	    protected void onPreExecute() 
	    {
	    	dialog.setTitle(Title);	  
	        dialog.setMessage(MessageDialog);
	        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);             
	        dialog.setIndeterminate(true); 
	        dialog.setMax(100);
	        dialog.setProgress(0);
	        dialog.setCancelable(false);    
	        dialog.setButton(DialogInterface.BUTTON2, cancelDialog, new DialogInterface.OnClickListener() 
	        {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Setting Cancel also stops ForceLoadLogo at its next station if the logo
					// thread is already running.
					Cancel=true;
					dialog.dismiss();
					downloadStations.cancel(true);
				}
			});
	        dialog.show();
	        Log.i("preexecute Stations", "WAIT.......");
	    }
	    
	    /**
	     * Gets the values passed to publishProgress in doInBackground, on the UI thread.
	     */
	    protected void onProgressUpdate(Integer... values) 
	    {
	        dialog.setProgress(values[0]);	   
	    }
	 
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	    	try
	    	{
	    		// Checks run in order: server reachable, then no maintenance message, then the
	    		// fetch; a failure at any step leaves Stations empty and the matching flag set.
	    		TestConnection=Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
	    		if(TestConnection)
	    		{
	    			Message = Database.CheckMaintenance(Database.StationsSearch2);
	    			if(Message.length()<=0)
		    		{
		    			// The saved user id is turned into a decimal string and passed through
		    			// Security.encrypt before it is sent as the user_id parameter.
		    			jObj=Database.getJson(Database.StationsFavouriteUrl,"user_id",Security.encrypt(Long.toString(Database.GetSavedUserId(context)), "ENCRYPT_KEY_0016"),Page);		    			
		    			if (jObj == null)
		    			{
		    				ErrorParsing=true;
		    				Log.i("Error","Error JSON");	    							    			
		    			}	
		    			else
		    			{
		    				// A reply without a "Station" array throws JSONException, which the
		    				// outer catch only prints, leaving Stations as filled so far.
		    				JSONArray Station_array = jObj.getJSONArray("Station");
		    				final int  TotalStation=Station_array.length();				    			 
		    				ProgressHandler.post(new Runnable()
		    		        {				    			
		    		    		public void run()
		    		    		{
		    		    			dialog.setIndeterminate(false);
		    		    			dialog.setMessage(MessageDownloading+TotalStation+" "+MessageStations);	
		    		    		}
		    		    	});
		    				for (int i = 0; i < TotalStation; i++) 
		    		    	{		    							    					    			
		    					if(Cancel)
		    					  break;
		    					// Progress before this item plus 1: with 4 stations, i=0..3
		    					// publish 1, 26, 51 and 76.
		    					final int percent=(int)(((double)i/TotalStation)*100);
		    					publishProgress(percent+1);
		    		            // get station JSON object
		    		            JSONObject jsonCountry = Station_array.getJSONObject(i);
		    		            Log.e("jsonCountry", jsonCountry+"");
		    		            // getInt and getString throw when a key is missing, which ends the
		    		            // whole parse at this station.
		    		            int StationId=jsonCountry.getInt("id");
		    					String station_code=jsonCountry.getString("station_code");
		    					String name=jsonCountry.getString("name"); 
		    					String slogan=jsonCountry.getString("slogan");
		    					String frequency=jsonCountry.getString("frequency");    	
		    					String band=jsonCountry.getString("band");
		    					String url=jsonCountry.getString("url");
		    					String twitter_id=jsonCountry.getString("twitter_id");
		    					String logo=jsonCountry.getString("logo");  
		    					String location=jsonCountry.getString("location");
		    					String countryCode=jsonCountry.getString("countryCode"); 
		    					String description=jsonCountry.getString("description"); 
		    					String email=jsonCountry.getString("email");
		    					String phone=jsonCountry.getString("phone");
		    					String mailing_address=jsonCountry.getString("mailing_address"); 
		    					String language=jsonCountry.getString("language");
		    					String language_id=jsonCountry.getString("language_id");
		    					String genre_id=jsonCountry.getString("genre_id"); 
		    					String genre_name=jsonCountry.getString("genre_name");
		    					String region_id=jsonCountry.getString("region_id");
		    					String region_name=jsonCountry.getString("region_name");
		    					String tz=jsonCountry.getString("tz");
		    					String tz_offset=jsonCountry.getString("tz_offset");
		    					String content_classification=jsonCountry.getString("content_classification");

		    					// LISTEN
		    					JSONArray Station_listen_array = jsonCountry.getJSONArray("listen");
		    					for (int j = 0; j < Station_listen_array.length(); j++)
		    					{
		    						JSONObject listen_links = Station_listen_array.getJSONObject(j);	  
		    						 int link_id=listen_links.getInt("link_id");
		    						String listen_url=listen_links.getString("listen_url");
		    						// listen_url arrives encrypted and is stored decrypted with
		    						// Security.decrypt.
		    						listen_url=Security.decrypt(listen_url, "DECRYPT_KEY_0016");
		    						String bitrate=listen_links.getString("bitrate");
		    						String media_type=listen_links.getString("media_type");
		    						String is_direct=listen_links.getString("is_direct");
		    						Log.i("listen_url", listen_url+"");
		    						// The final null is the logo bitmap, filled in later by
		    						// ForceLoadLogo.
		    						Station S=new Station(StationId,station_code,name,slogan,frequency,band,url,twitter_id,logo,location,countryCode,description,email,phone,mailing_address,language,language_id,genre_id,genre_name,region_id,region_name,tz,tz_offset,content_classification,link_id,listen_url,bitrate,media_type,is_direct,null);  	   						    					 	    			
		        		    	    Stations.add(S);	    		        		    	    		            
		        		    	} 		    			            
		    		    	}
		    			} 	 			    			
		    		}		
	    		}
	    	} 
	    	catch (Exception e)
	        {	    		
	    		e.printStackTrace();
	        }			   	
			return null;
	    }
	 
	    @Override
	    protected void onPostExecute(Void result) 
	    {
	        try 
	        {
	    		// Each check below shows its own toast; only ErrorParsing decides whether the logo
	    		// thread starts, and with an empty Stations list ForceLoadLogo skips its loop and
	    		// posts only the completion state.
	    		super.onPostExecute(result);
				Log.i("onPostExecute station", "Done:"+Stations.size());
				Log.i("Downloading LOGO", "STARTING...."+ TestConnection);
				// Database.isNetworkAvailable gets the ConnectivityManager from the saved activity
				// context.
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    			if (!Database.isNetworkAvailable(cm))
    			{    				
    				Toast.makeText(context, Database.Error01,Toast.LENGTH_SHORT).show();			
    			}
        		if(!TestConnection)
        		{   
        			dialog.dismiss();
        			Toast.makeText(context, Database.Error02,Toast.LENGTH_SHORT).show();			
        		}   
        		if(Message.length()>0)
				{
					dialog.dismiss();	
					Toast.makeText(context, Message,Toast.LENGTH_LONG).show(); 										
				}	
        		// A null JSON reply finishes the hosting activity, which context holds.
        		if (ErrorParsing)
        		{
        			Toast.makeText(context, Database.Error03,Toast.LENGTH_SHORT).show();
        			dialog.dismiss();
        			((Activity)context).finish();
        		}
    			else
    			{
    				// ForceLoadLogo blocks on every logo download, so it runs on its own thread;
    				// on the UI thread it would freeze the screen.
    				Thread Loader=new Thread()
    				{
    					public void run()
    					{
    						ForceLoadLogo();
    					}
    				};
    				Loader.start(); 	
    			}		
	        }
	        catch (Exception e)
	        {
	        }
	    }
	}
	
	
	
	
	// Builds the JSON array of station and link ids to upload
	private JSONArray GetStationsId()
	{  
		List<BothId>Listdata=new ArrayList<BothId>();
		JSONArray arr = new JSONArray(); 
		// Each stored pair is copied into a new BothId and turned into JSON with toJson; an empty
		// Stations_upload gives an empty array.
		for(BothId S:Stations_upload)
		{
			BothId TwoIds=new BothId(S.Station_id,S.Link_id);
			JSONObject JsonIds = TwoIds.toJson(); 
			arr.put(JsonIds);
		}   	
		Log.e("GetStationsId", ""+arr);
		return arr;
	}
	
	
	
	// Method to fill the list with data from the database
	public void GetDataStations() 
	{
		// Reads every row of the station table and keeps only its station id and link id as a
		// BothId in Stations_upload. The values are read by column position, so they rely on the
		// table's column order. Each call appends to the list, and the cursor and connection are
		// closed at the end.
		Log.i("GetDataStations","CALLED");	
		stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.query("station", null,null, null, null, null, null);  	
	    while (cursor.moveToNext()) 
	    {
	    	// Column 0 is read as the station id and column 24 as the link id.
	    	int StationId = cursor.getInt(0);
			cursor.getString(1);
			cursor.getString(2);
			cursor.getString(3);
			cursor.getString(4);
			cursor.getString(5);
			cursor.getString(6);
			cursor.getString(7);
			cursor.getString(8);
			cursor.getString(9);
			cursor.getString(10);
			cursor.getString(11);
			cursor.getString(12);
			cursor.getString(13);
			cursor.getString(14);
			cursor.getString(15);
			cursor.getString(16);
			cursor.getString(17);
			cursor.getString(18);
			cursor.getString(19);
			cursor.getString(20);
			cursor.getString(21);
			cursor.getString(22);
			cursor.getString(23);
			int link_id = cursor.getInt(24);
			cursor.getString(25);
			cursor.getString(26);
			cursor.getString(27);
			cursor.getString(28);
			cursor.getLong(29);
	    	Bitmap StationLogo=null;
	    	byte[] blob = cursor.getBlob(30);
			StationLogo=BitmapFactory.decodeByteArray(blob, 0, blob.length);	    		
			// Add the station and link ids to the upload list
	    	BothId B=new BothId(StationId,link_id);	    		    
			// A station stored once per link gives one pair per link, e.g. (12,1) and (12,2).
			Stations_upload.add(B);
	    }
	    cursor.close();
	    sqLiteDatabase.close();
	}
		
	
	 /** Runs in background to upload the user favourites to the server **/
	private class SendFouvritesToCloud extends AsyncTask<Void, Void, Void>
    {
    	/**
    	 * Same outcome flags as in DownloadStations, read by onPostExecute to pick one message.
    	 */
    	boolean ErrorParsing=false;
    	boolean TestConnection=true;
    	String Message="";
    	@Override
    	protected void onPreExecute()
    	{ 
    		dialog.setTitle(Title1);	  
	        dialog.setMessage(MessageDialog1);
	        // A spinner rather than a bar, since the upload is a single request with no progress
	        // to report.
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);             
	        dialog.setIndeterminate(true); 
	        dialog.setMax(100);
	        dialog.setProgress(0);	   
    		dialog.setButton(DialogInterface.BUTTON2, cancelDialog, new DialogInterface.OnClickListener() 
	        {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cancelling with interrupt means onPostExecute is not called, so the dialog
					// is closed here.
					sendFouvritesToCloud.cancel(true);
					dialog.dismiss();	
				}
			});
    		dialog.show();  
    		Log.i("preexecute", "WAIT.......");
    	}
	    
    	@Override
    	protected Void doInBackground(Void... params)
    	{
	    	try
	        {		    	    		
	    	    // Same reachability and maintenance checks as the download, then the JSON body
	    	    // goes to Database.SendJsonObject with the "synchro" name.
	    	    TestConnection=Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
	    	    if(TestConnection)
	    	    {
	    	    	Message = Database.CheckMaintenance(Database.StationsSearch2);
	    	    	if(Message.length()<=0)
		    		{
		    	    	jObj=Database.SendJsonObject(Database.StationsSynchroUrl,"synchro",jsonObject);
		    	    	Log.i("doInBackground--->", jObj+"");
		    	    	// A null reply is treated as a parse error, shown as Database.Error03 in
		    	    	// onPostExecute.
		    	    	if(jObj==null)
		    	    	{
		    	    		Log.i("doInBackground", jObj+"");
		    	    		ErrorParsing=true;
		    	    	}
		    		}
	    	    }  
	        } 
	    	catch (Exception e)
	        {
				Log.i("errorrr", e.getMessage());		
	        }
   		    return null;
    	}
    		
    	@Override
    	protected void onPostExecute(Void result) 
    	{
    		// Closes the dialog first, then shows exactly one message: server unreachable,
    		// maintenance text, parse error, or the server's reply.
    		super.onPostExecute(result);
    		String Result;
    		String CodeResult=null;
    		dialog.dismiss();
    		if(!TestConnection)
    		{    			
    			Toast.makeText(context, Database.Error02,Toast.LENGTH_SHORT).show();
    		}
    		else if(Message.length()>0)
    		{
    			dialog.dismiss();
    			Toast.makeText(context, Message,Toast.LENGTH_LONG).show(); 	
    		}
    		else
    		{		
    			Log.i("onPostExecute", "Done");
    			if(ErrorParsing)
    			{
    				Toast.makeText(context, Database.Error03,Toast.LENGTH_SHORT).show();
    			}
    			else
    			{
    				Result=null;	
    				try 
        		    {
        		    	Log.e("jObj", jObj+"");
        		    	// A reply without "Result" throws, Result stays null and the unreachable
        		    	// message is shown.
        		    	Result = jObj.getString("Result").toString();
        		    	CodeResult = jObj.getString("Code").toString();
        		    } 
        		    catch (JSONException e) 
        		    {		    	
        		    	e.printStackTrace();
        		    }
    				if(Result==null)
    				{
    					Toast.makeText(context, Database.Error02,Toast.LENGTH_LONG).show();
    				}
    				else
    				{
    			        // This local hides the task's Message field; it starts empty, so an
    			        // unknown code shows an empty toast.
    			        String Message="";
    			        // Code is checked against three values: "-2" and "-1" pick an error text
    			        // and reach the else below; e.g. "-2" sets Error1, skips the other two
    			        // tests and is shown by the else branch.
    			        if(CodeResult.equals("-2"))
    			        {
    			        	Message=SynchroDialog_Upload_Message_Error1;
    			        }
    			        if(CodeResult.equals("-1"))
    			        {
    			        	Message=SynchroDialog_Upload_Message_Error2;
    			        }
    			        if(CodeResult.equals("1"))
    			        {
    			        	// Defaults to "0" when the reply has no "Count"; with Count "5" the
    			        	// toast reads Success1 + " 5 " + Success2.
    			        	String COUNT="0";
    			        	try 
        		    	    {
        		    	    	COUNT= jObj.getString("Count").toString();
        		    	    } 
        		    	    catch (JSONException e)
        		    	    {
        		    	    	e.printStackTrace();
        		    	    }
    			        	Message=SynchroDialog_Upload_Message_Success1+" "+COUNT+" "+SynchroDialog_Upload_Message_Success2;  
    			        	Toast.makeText(context, Message,Toast.LENGTH_LONG).show(); 		        	
    			        }	
    			        else
    			        {
    			        	Toast.makeText(context, Message,Toast.LENGTH_LONG).show(); 	
    			        }    			        
    				}
    			}
    		}
    	}
    }
}
