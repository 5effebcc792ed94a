/*
 * Shows the stations stored in the local "myradios" table as a list, with buttons to reload, clear
 * every row and add a station, and a multi-select action bar for deleting the rows the user picks.
 * Each load runs Loader on a new background thread. GetDataStations reads the table into
 * pendingStations. Loader then posts a message whose "Done" value is 1, with the list as obj, or 0
 * after a database error. The handler swaps that list into Stations, rebuilds the adapter and
 * switches between the list and the empty-state layout. Tapping a row opens the listen screen, and
 * the player service is stopped first unless that row's listen_url is the one it is already
 * playing.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import com.JaltaVik.cloudradio.Activities.MyRadioActivity;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class MyRadio_stations extends Fragment
{
	/**
	 * The list that the adapter and the row-click listener read from; the handler replaces it
	 * whenever a load message carries a list.
	 */
	List<Station> Stations;
	/**
	 * Written by GetDataStations on the loader thread and read by Loader right after; it stays
	 * null when the load failed or ran out of memory.
	 */
	List<Station> pendingStations;
	/**
	 * The latest background load. onResume and the clear button start a new one only if this one
	 * has finished, while refresh and the action-bar deleteAll start one regardless.
	 */
	Thread LoaderThread;
	ListView listView_recent_station;
	SingleListViewStation_myradios SingleListViewStation_myradios;
	RelativeLayout no_favourites;
	Button button_clear_recent,btn_refresh_recent,btn_add_station;
	Intent intent;
	ProgressBar progressBar_loader_recent;

	StationSqlHelper stationSqlHelper;
	SQLiteDatabase sqLiteDatabase;

	/**
	 * Static, so it keeps the activity set by the most recent onCreateView; the database helper,
	 * dialogs and intents all use it.
	 */
	static Context context;

	/**
	 * Created with the no-argument constructor on the thread that builds the fragment, so
	 * handleMessage runs there and can touch the views, unlike the loader threads.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int Res=msg.getData().getInt("Done");
			if(Res==1)
			{
				Log.e("handleMessage  --> Recent_station","Got the message:"+Res);
				// A message with a null obj, which happens when the load hit OutOfMemoryError,
				// keeps the previous list, so the old rows are drawn again.
				if(msg.obj!=null)
					Stations=(List<Station>)msg.obj;

				
				// Exceptions are swallowed, so a failure partway leaves the views as they were at
				// that point, possibly with the progress bar still showing.
				try
				{
					listView_recent_station.setAdapter(null);
					progressBar_loader_recent.setVisibility(View.VISIBLE);
					no_favourites.setVisibility(View.GONE);
					// With zero stations the empty-state layout shows and the list hides; with one
					// or more it is the other way round.
					if(Stations.size()==0)
					no_favourites.setVisibility(View.VISIBLE);				 		 
					if(Stations.size()>0)
						listView_recent_station.setVisibility(View.VISIBLE);
					else
						listView_recent_station.setVisibility(View.GONE);
					
					// A new adapter is built over the current list on each load rather than
					// updating the old one; the multi-select callbacks use whichever adapter this
					// field holds at the time.
					SingleListViewStation_myradios=new SingleListViewStation_myradios(context,Stations);
										
					listView_recent_station.setAdapter(SingleListViewStation_myradios);
					getActivity().runOnUiThread(new Runnable()
					{
						  @Override
						  public void run()
						  { 
							  SingleListViewStation_myradios.notifyDataSetChanged();
						  }
					});

					progressBar_loader_recent.setVisibility(View.GONE);
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				// A "Done" value other than 1 means Loader caught an exception; the toast asks the
				// user to refresh, and the try covers a fragment that is no longer attached.
				try
				{
					Toast.makeText(getActivity(),getResources().getString(R.string.Bookmark_fragment_Please_refresh), Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
				}
				
			}
			
		}	
	};


	

	@Override
	public void onLowMemory() {
		Log.e("onLowMemory","onLowMemory CALLED");
		super.onLowMemory();
	}


	
	/**
	 * Reads every row of "myradios" into a new list, ordered by inserted_at descending. Columns are
	 * read by position, so indexes 0 to 29 must follow the table's column order. The list is
	 * handed to the handler through pendingStations, and an exception is rethrown to Loader.
	 */
	public void GetDataStations()
	{
		Cursor cursor=null;
		pendingStations=null;
		sqLiteDatabase=null;
		try
		{
			Log.i("GetDataStations Myradios","CALLED");

			List<Station> loaded=new ArrayList<Station>();
			// A new helper and connection are opened for each load; the connection and cursor are
			// closed in finally, whether or not the read succeeds.
			stationSqlHelper=new StationSqlHelper(context);
			sqLiteDatabase=stationSqlHelper.getWritableDatabase();

			// Passing null for the columns selects all of them, which is why the reads below
			// depend on column position.
			cursor=sqLiteDatabase.query("myradios",null,null, null, null, null, "inserted_at DESC");

			while(cursor.moveToNext())
			{
				 int StationId=cursor.getInt(0);
				 String station_code=cursor.getString(1);
				 String name=cursor.getString(2);
				 String slogan=cursor.getString(3);
				 String frequency=cursor.getString(4);
				 String band=cursor.getString(5);
				 String url=cursor.getString(6);
				 String twitter_id=cursor.getString(7);
				 String logo=cursor.getString(8);
				 String location=cursor.getString(9);
				 String countryCode=cursor.getString(10);
				 String description=cursor.getString(11);
				 String email=cursor.getString(12);
				 String phone=cursor.getString(13);
				 String mailing_address=cursor.getString(14);
				 String language=cursor.getString(15);
				 String language_id=cursor.getString(16);
				 String genre_id=cursor.getString(17);
				 String genre_name=cursor.getString(18);
				 String region_id=cursor.getString(19);
				 String region_name=cursor.getString(20);

				 String tz=cursor.getString(21);
				 String tz_offset=cursor.getString(22);

				 String content_classification=cursor.getString(23);
				 int link_id=cursor.getInt(24);

				 String listen_url=cursor.getString(25);
				 String bitrate=cursor.getString(26);
				 String media_type=cursor.getString(27);
				 String is_direct=cursor.getString(28);
				 long inserted_at=cursor.getLong(29);
				 

				 // The last constructor argument is null, and inserted_at, read at index 29, is
				 // not passed to Station; it serves only the sort order.
				 Station station=new Station( StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct, null);
	
				 loaded.add(station);

				 Log.e("Stations Myradios",station.name+"-->"+station.listen_url);
			}
			// Assigned only after every row is read, so a failed read never exposes a partial
			// list.
			pendingStations=loaded;
		}
		catch(java.lang.OutOfMemoryError e)
		{
			// OutOfMemoryError is only logged: pendingStations stays null, and Loader still
			// reports Done 1 with a null obj.
			e.printStackTrace();
		}
		
		catch(Exception e)
		{
			Log.e("ERROR GETDATASTATION",e.getMessage());
			// Rethrown so that Loader's catch runs and posts Done 0 instead of a list.
			throw new RuntimeException(e);
		}
		finally
		{
			if(cursor!=null)
				cursor.close();
			if(sqLiteDatabase!=null)
				sqLiteDatabase.close();
		}
		
	}

	@Override
	public void onResume()
	{
		
	     // LoaderThread is set in onCreateView, which runs before onResume, so it is not null
	     // here; a new load starts only if the last one has finished.
	     if(!LoaderThread.isAlive())
	     {
	         LoaderThread=new Thread(new Runnable() {
				   	
						@Override
						public void run() 
						{
									Loader();
									
						}
			    });
		     LoaderThread.start();		     
	     }
	     
	     
	     try 
	     {
	     // The adapter is still null until the first load message arrives; the exception in that
	     // case is ignored.
	     SingleListViewStation_myradios.notifyDataSetChanged(); 
	     }catch(Exception e){}

          	          
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		context=getActivity();

		// Starts with an empty list, so the row-click listener and the handler have a list before
		// the first load finishes.
		Stations=new ArrayList<Station>();

		View view=inflater.inflate(R.layout.fragment_my_radio_stations, container,false);
			 
			 button_clear_recent=(Button) view.findViewById(R.id.button_clear_recent);
			 btn_refresh_recent=(Button) view.findViewById(R.id.btn_refresh_recent);


			 // Starts a new load even while another is running; because Loader is synchronized,
			 // the loads run one after another and each posts its own message.
			 btn_refresh_recent.setOnClickListener(new View.OnClickListener() {
	    	     public void onClick(View arg0) 
	    	     {
	    	    	 LoaderThread=new Thread(new Runnable() {
						   	
								@Override
								public void run() 
								{
											Loader();
								}
					});
	    	    	 LoaderThread.start();		    
	    	     }
	        });
			 
			 
			 button_clear_recent.setOnClickListener(new View.OnClickListener()
			 {
				      public void onClick(View arg0) 
				      {
				    	  new AlertDialog.Builder(context)
			    	        .setTitle(getResources().getString(R.string.my_radio_station_delete_all))
			    	        .setMessage(getResources().getString(R.string.my_radio_station_Are_you_Sure))
			    	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
			    	        {
			    	            public void onClick(DialogInterface dialog, int which) 
			    	            {
			    	            	// Deletes every row, then reloads to show the empty state, but
			    	            	// only if no load is running already.
			    	            	Database.ClearDatabaseTable_myradios(context);
			    	               	
			    	                     if(LoaderThread!=null)
			    	                     {   	                    
			    	                    	 	 if(!LoaderThread.isAlive())
							                     {
							                    		 LoaderThread=new Thread(new Runnable()
							                    		 {
																@Override
																public void run() {
																	Loader();
																}
														});
									                LoaderThread.start();
									                
						                	 }  
			    	                    }	 
			    	            	
			    	            	dialog.dismiss();
			    	            }
			    	        })
			    	        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			    	            public void onClick(DialogInterface dialog, int which) 
			    	            {
			    	                dialog.dismiss();
			    	            }
			    	        })
			    	        .setIcon(android.R.drawable.ic_dialog_alert)
			    	        .show();	 	
				      }
			  });
			 
	    
			listView_recent_station=(ListView) view.findViewById(R.id.listView_recent_station);
			progressBar_loader_recent=(ProgressBar) view.findViewById(R.id.progressBar_loader_recent);
			btn_add_station=(Button)view.findViewById(R.id.btn_add_station);
			btn_add_station.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					Intent intent_add_station =new Intent(context, MyRadioActivity.class);
					getActivity().startActivity(intent_add_station);
				}
			});

			no_favourites=(RelativeLayout) view.findViewById(R.id.no_favourites);
			no_favourites.setVisibility(android.view.View.GONE);
	    
			
		// Multi-choice modal mode turns a long press into a contextual action bar; the listener
		// keeps the adapter's selection in step with the ListView's checked rows.
		listView_recent_station.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView_recent_station.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
		{  
    
			@Override  
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) 
			{  
				// For example, checking a third row gives a count of 3 and the title "3 Selected".
				int checkedCount = listView_recent_station.getCheckedItemCount();
				  
				
				// Set the  CAB title according to total checked items  
				mode.setTitle(checkedCount + " Selected");  
				
				  
				// Toggle the selection state of this item in the adapter
				SingleListViewStation_myradios.toggleSelection(position);      
			}  
        
			@Override  
			public boolean onCreateActionMode(ActionMode mode, Menu menu) 
			{  
				// Inflate the menu for the CAB (contextual action bar)
				
				mode.getMenuInflater().inflate(R.menu.activity_main, menu);  
				return true;  
			}  
            
			@Override  
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
			{  
            	  
				return false;  
			}  
             
			@Override  
			public boolean onActionItemClicked(ActionMode mode, MenuItem item)
			{  
				switch (item.getItemId())
				{  
					// Deletes all items selected in the adapter
					case R.id.delete:  
                        
						// Capture total checked items  
						SparseBooleanArray selected = SingleListViewStation_myradios.getSelectedIds();  
						// Iterate backwards so removals don't shift pending positions
						for (int i = (selected.size() - 1); i >= 0; i--) 
						{  
							if (selected.valueAt(i)) 
							{  
								// Keys in the sparse array are adapter positions; each checked
								// station is deleted from the table by station_code and then
								// removed from the adapter.
								Station  selecteditem = (Station) SingleListViewStation_myradios.getItem(selected.keyAt(i));
								Database.RemoveFromMyRadios(context,selecteditem.station_code);
								Log.i("SELECETED ITEM",""+selecteditem.StationId+" "+selecteditem.name);
								SingleListViewStation_myradios.remove(selecteditem);  
							}  
						}    
						// Lets the list redraw on its next layout pass, after every removal is
						// done.
						listView_recent_station.deferNotifyDataSetChanged();    
						// Close CAB  
						mode.finish();  
						
					return true;

					case R.id.deleteAll:
	    	            new AlertDialog.Builder(context)
        	            .setTitle(getResources().getString(R.string.my_radio_station_delete_all))
        	            .setMessage(getResources().getString(R.string.my_radio_station_Are_you_Sure))
        	            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
        	            {
        	                public void onClick(DialogInterface dialog, int which) 
        	                {
        	                	// Clears the table and reloads. The dialog is only shown here, so
        	                	// mode.finish below closes the action bar without waiting for the
        	                	// user's answer.
        	                	Database.ClearDatabaseTable_myradios(context);
        	                	// Like the other loads, Loader runs on a new thread and posts
        	                	// the handler message.
        	                	LoaderThread=new Thread(new Runnable()
        	                	{
        	                		@Override
        	                		public void run() {
        	                			Loader();
        	                		}
        	                	});
        	                	LoaderThread.start();
        	                }
        	            })
        	            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
        	                public void onClick(DialogInterface dialog, int which) 
        	                {
        	                    dialog.dismiss();
        	                }
        	            })
        	           .setIcon(android.R.drawable.ic_dialog_alert)
        	            .show();	 	

						// Close CAB
						mode.finish(); 
					return true;
						
					default:
						return false;  
				}  
			}  
                            
			@Override  
			public void onDestroyActionMode(ActionMode mode)
			{  
				// Clears the adapter's selection whenever the action bar closes, whether after a
				// delete or when the user dismisses it.
				SingleListViewStation_myradios.removeSelection();                              
			}                         
		});  
		

		listView_recent_station.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3)
			{
				  // arg2 is the tapped position, used as an index into Stations; it matches the
				  // adapter because the handler builds the adapter from this same list.
				  Station StationListenInfo=Stations.get(arg2);
				  
				  // If the tapped station's listen_url equals the service's CurrentUrl, the listen
				  // screen opens without interrupting playback; otherwise the service is stopped
				  // first.
				  if(StationListenInfo.listen_url.equals(MyMediaPlayerService.CurrentUrl))
				  {
					    intent=new Intent(context, StationListenActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.putExtra("StationListenInfo", StationListenInfo);
				        
				        // Both branches call Database.ClearDatabaseCrrentStation before starting
				        // StationListenActivity with the station as the "StationListenInfo" extra.
				        Database.ClearDatabaseCrrentStation(context);
					    getActivity().startActivity(intent);	  
				  }
				  else
				  {

					  Intent intent_service=new Intent(context,MyMediaPlayerService.class) ;
					  getActivity().stopService(intent_service);

					    intent=new Intent(context, StationListenActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        intent.putExtra("StationListenInfo", StationListenInfo);
				        Database.ClearDatabaseCrrentStation(context);
					    startActivity(intent);	 
						  
				  }
			}
		});
		
		// The first load for the new view; its result reaches the list only through the handler
		// message.
		LoaderThread=new Thread(new Runnable()
		{
		   	
			@Override
			public void run() 
			{
						Loader();
						
			}
		});
		LoaderThread.start();
	    	   
	
		return view;
	}
	

	private void Refresher() 
	{
		GetDataStations();
	
	}
	
	
	   /**
	    * Synchronized on the fragment, so several load threads take turns, and each one reads
	    * pendingStations right after its own GetDataStations without another load overwriting it
	    * in between.
	    */
	   private synchronized void Loader() 
	   {
				  try 
			      {	
						Refresher();
						
						Bundle messageBundle=new Bundle();
						Message myMessage=handler.obtainMessage();
						myMessage.obj=pendingStations;
						messageBundle.putInt("Done",1);	           
						myMessage.setData(messageBundle);			
						handler.sendMessage(myMessage);
				  }
				  catch (Exception e) 
				  {
					 
							  // Reached when GetDataStations rethrows a database error; Done 0
							  // makes the handler show the refresh toast and leave the list as it
							  // is.
							  Bundle messageBundle=new Bundle();
							  Message myMessage=handler.obtainMessage();
							  messageBundle.putInt("Done",0);	           
							  myMessage.setData(messageBundle);			
							  handler.sendMessage(myMessage);		
				  }
			 
	    }

	
}
