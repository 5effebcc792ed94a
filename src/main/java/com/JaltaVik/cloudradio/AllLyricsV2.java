/*
 * Searches a lyrics site for the current track, lists the matches and shows the chosen lyric in a
 * LyricsViewer dialog. onCreate inflates the list layout into BaseActivity's container and hides
 * the footer. It reads the "TrackInfo" extra, shows the search dialog and starts a worker thread.
 * The worker cleans the track text and calls SearchForLyricsAllResults, which scrapes the results
 * page with Jsoup into ResultLyrics and posts a SingleLyric adapter to the list. Tapping a row
 * shows the download dialog and runs getLyricsText on the GetLyric thread; that method scrapes the
 * lyrics HTML and hands it to DialogLyrics. One ProgressDialog is reconfigured for each phase, and
 * two flags carry cancels from its buttons to the worker code.
 */
package com.JaltaVik.cloudradio;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.data.LyricsV2;
import com.JaltaVik.cloudradio.data.OneLyric;
import com.JaltaVik.cloudradio.util.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AllLyricsV2 extends BaseActivity implements AdapterView.OnItemClickListener{
	ListView listView_all_lyrics;
	TextView textView_track;
	List<LyricsV2> Lyrics;
	String TrackInfo ;
	Context context;
	ProgressDialog dialog;
	List<LyricsV2> ResultLyrics = new ArrayList<LyricsV2>();

	OneLyric oneLyric=null;
	boolean Cancelled=false;
	boolean Cancelled2=false;
	Thread GetLyric = null;
	/**
	 * Holds the fragment built by the latest DialogLyrics call; each call replaces it.
	 */
	LyricsViewer lyricsViewer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Container and footerLinearLayout come from BaseActivity's layout; the footer is hidden
		// while lyrics are shown.
		LinearLayout item = (LinearLayout) findViewById(R.id.Container);
		LinearLayout footerLinearLayout = (LinearLayout) findViewById(R.id.footerLinearLayout);
		footerLinearLayout.setVisibility(View.GONE);
		
		// inflate with a non-null root returns that root, so the two lookups below search the
		// Container holding the new layout.
		View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_all_lyrics, item);
		Lyrics = new ArrayList<LyricsV2>();
		listView_all_lyrics = (ListView) view.findViewById(R.id.listView_all_lyrics);
		textView_track = (TextView) view.findViewById(R.id.textView_track);
		
		context=this;
		// Must exist before StartindDialog, because both dialog methods configure this one
		// instance.
		dialog = new ProgressDialog(this.context);
		// getExtras() is null when the activity is started without extras, so callers must supply
		// "TrackInfo".
		TrackInfo = getIntent().getExtras().getString("TrackInfo");
		textView_track.setText(TrackInfo);
		
		
		listView_all_lyrics.setOnItemClickListener(this);
	
		StartindDialog();
		// Network work runs off the main thread, where Android would throw
		// NetworkOnMainThreadException for Jsoup's blocking fetch.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					Lyrics.clear();
					// TrackInfo is overwritten with the cleaned text, so later dialog titles and
					// the artist and title lookups use that form.
					TrackInfo = Database.CleanUpTrack(TrackInfo);
					SearchForLyricsAllResults(TrackInfo);
				} 
				catch (Exception e) {
					dialog.dismiss();
					AllLyricsV2.this.finish();
					Log.e("imageView_lyrics", "errrrrrrror");
				}
				Log.e("ENDDDDD", "STOPPED LYTICS");
			}
		}).start();
	}
	
	
	

	/**
	 * A freshly built fragment is not visible yet, so the isVisible check always passes and a new
	 * viewer is shown on each call.
	 */
	private void DialogLyrics(final String LyricsText)
	{
		try
		{
			FragmentManager fragmentManager = getFragmentManager();
			lyricsViewer = new LyricsViewer();
			if (!lyricsViewer.isVisible()) {
				Bundle Data2Dialog = new Bundle();
				try 
				{
					
					// Artist and title come from Database helpers on TrackInfo; if one throws
					// IOException, the bundle goes out with only the keys set before it.
					Data2Dialog.putString("Artist",Database.getArtist(TrackInfo));
					Data2Dialog.putString("Track", Database.getTitle(TrackInfo));
					Data2Dialog.putString("LyricsText",LyricsText);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				lyricsViewer.setArguments(Data2Dialog);
				lyricsViewer.show(fragmentManager, "Arist Info");
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Runs on the GetLyric thread; Title is used only in the referrer query string.
	 */
	private void getLyricsText(final String LyricsPageUrl,String Title)
	{
		Log.i("LyricsLinks", "getLyricsText:START");
		try
		{
			Document doc = Jsoup.connect(LyricsPageUrl)
					  .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					  .referrer("http://www.google.com/search?q=lyrics+"+Title)
					  .get();
			
			
			Log.i("LyricsLinks", "getLyricsText:"+doc.html());
			// html() joins the inner HTML of every element with class lyrics and is empty when
			// none match, so no viewer appears and only the caller's dismiss ends the spinner.
			Elements textLyrics=doc.select(".lyrics");
			String LyricsText=textLyrics.html();
			
			
			// && short-circuits, so a pending cancel is consumed and reported before emptiness is
			// even checked.
			if(!Cancelling2() && !LyricsText.isEmpty())
			{
				DialogLyrics(LyricsText);
			}
			
			Log.i("LyricsLinks", "getLyricsText:"+LyricsText);
			
		}
		catch (IOException e) {
			// A network failure closes the spinner and the activity, not just this lyric.
			dialog.dismiss();
			runOnUiThread(new Runnable(){@Override public void run() {
			Toast.makeText(context, Database.Error10, Toast.LENGTH_SHORT).show();}});
			AllLyricsV2.this.finish();
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			dialog.dismiss();
			runOnUiThread(new Runnable(){@Override public void run() {
			Toast.makeText(context, Database.Error10, Toast.LENGTH_SHORT).show();}});
			AllLyricsV2.this.finish();
			e.printStackTrace();
		}
		
		
	}


	/**
	 * synchronized on the activity; it is only started once, from onCreate's worker.
	 */
	private synchronized void SearchForLyricsAllResults(String SongArtistText)
	{
		Log.i("LyricsLinks", "Lyrics:START:"+SongArtistText);
		
		try
		{
			// The already cleaned track text is cleaned again before it is put into the search
			// URL, without URL encoding.
			String TrackInfo = Database.Cleanup(SongArtistText);
			
        	String LyricsUrl="http://genius.com/search?q="+TrackInfo;
        	Log.i("LyricsLinks", "Lyrics:"+LyricsUrl);
        	// Each element with class search_result on the results page becomes one list row.
        	Elements Info=Jsoup.connect(LyricsUrl)
					  .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					  .referrer("http://www.google.com/search?q=lyrics+"+TrackInfo)
					  .get().select(".search_result");
        	String InfoTrack_title="";
    		String InfoTrack_artist="";
    		String urlLyric = "";
    		
    		for(Element InfoTrack:Info)
    		{
    			InfoTrack_title=InfoTrack.select(".song_title").text();
    			InfoTrack_artist=InfoTrack.select(".artist_name").text();
    			// The abs: prefix resolves the link against the page URL, so relative hrefs become
    			// absolute.
    			urlLyric = InfoTrack.select("a.song_link").attr("abs:href");
    			
    			LyricsV2 lyrics = new LyricsV2(InfoTrack_artist,InfoTrack_title,urlLyric);
    			// ResultLyrics is only appended to, so row positions match the adapter built from
    			// it below.
    			ResultLyrics.add(lyrics);
    			
    			Log.i("InfoTrack_title","Lyrics:"+InfoTrack_title+" | "+InfoTrack_artist+" | "+urlLyric);
    		}
			
			// No matches shows a toast and finishes the activity, but there is no return here, so
			// the steps below still run with the empty list.
			if(ResultLyrics.size()==0){
    			dialog.dismiss();
    			runOnUiThread(new Runnable(){
    				@Override public void run() {
    					Toast.makeText(context, Database.Error11, Toast.LENGTH_SHORT).show();
    					}
    			});
    			
    			AllLyricsV2.this.finish();
    			
    		}
			
			// If the search was cancelled while fetching, stop before touching the list.
			if(Cancelling()){return;}
			Log.e("SingleLyri","Running");
	        dialog.dismiss();
			runOnUiThread(new Runnable(){
				@Override public void run() 
				{
					try 
					{
						// The adapter is set inside runOnUiThread because list views may only be
						// changed on the UI thread.
						listView_all_lyrics.setAdapter(new SingleLyric(context, ResultLyrics));
					} 
					catch (Exception e) {}
				}
			});
		} 
		catch (IOException e)
		{
			dialog.dismiss();
			runOnUiThread(new Runnable()
			{
				@Override public void run() 
				{
					Toast.makeText(context, Database.Error10, Toast.LENGTH_SHORT).show();
				}
			});
			AllLyricsV2.this.finish();
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			dialog.dismiss();
			runOnUiThread(new Runnable(){
				@Override public void run() {
					Toast.makeText(context, Database.Error10, Toast.LENGTH_SHORT).show();}
				});
			AllLyricsV2.this.finish();
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Reconfigures the shared dialog for fetching one lyric; its cancel raises Cancelled2, which
	 * getLyricsText checks once before showing the viewer.
	 */
	private void DownloadingLyric() {
		dialog.setTitle(getResources().getString(R.string.AllLyrics_downloading_lyrics) + " " +TrackInfo);
		dialog.setMessage(getResources().getString(R.string.AllLyrics_Searching_Wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
				getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("filePArser", "Conclling");
				
				Cancelled2=true;
				dialog.dismiss();
				Log.e("filePArser", "Cancled:"+Cancelled);
			}
		});
		dialog.show();
	}
	/**
	 * Search-phase setup; cancel raises Cancelled and finishes the activity at once, while the
	 * search thread may still be running.
	 */
	private void StartindDialog() {
		dialog.setTitle(getResources().getString(R.string.AllLyrics_Searching_lyrics) + TrackInfo);
		dialog.setMessage(getResources().getString(R.string.AllLyrics_Searching_Wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.AllLyrics_Searching_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d("filePArser", "Conclling");
				dialog.dismiss();
				Cancelled=true;
				AllLyricsV2.this.finish();
				Log.e("filePArser", "Cancled:"+Cancelled);
			}
		});
		dialog.show();
	}
	/**
	 * Consumes Cancelled once, posts the toast to the UI thread and finishes the activity.
	 */
	private boolean Cancelling() {
		 if(Cancelled){
			Log.e("Block cancelled TRUE", "Cancled");
			Cancelled=false;runOnUiThread(new Runnable(){@Override public void run() {
			Toast.makeText(context, Database.Error08, Toast.LENGTH_SHORT).show();}});
			AllLyricsV2.this.finish();
			return true;
		}
		return false;
	}
	private void Sleep(){
		try {Thread.sleep(5000);} catch (InterruptedException e) {e.printStackTrace();}
	}
	/**
	 * Consumes Cancelled2 once and posts the toast, but leaves the activity open.
	 */
	private boolean Cancelling2() {
		 if(Cancelled2){
			Log.e("Block cancelled TRUE", "Cancled");
			Cancelled2=false;runOnUiThread(new Runnable(){@Override public void run() {
			Toast.makeText(context, Database.Error08, Toast.LENGTH_SHORT).show();}});
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) 
	{
		DownloadingLyric();
		// arg2 is the tapped position; the adapter was built from ResultLyrics, so positions line
		// up.
		final LyricsV2 lyrics = ResultLyrics.get(arg2);
		// The download dialog is already showing when this returns early, and it stays up until
		// the running thread's own dismiss.
		if(GetLyric!=null && GetLyric.isAlive())
		{
			Toast.makeText(context, "Please wait while stopping the current lyric's thread", Toast.LENGTH_LONG).show();
			return;
		}
		GetLyric = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The title is passed as "Artist+Song" for the referrer query.
				getLyricsText(lyrics.LyricUrl,lyrics.Artist+"+"+lyrics.Song);
				// Dismissed after every fetch, whether it succeeded, failed or was cancelled.
				dialog.dismiss();
			}
		});
		// While the previous fetch thread is alive, no new thread is created or started,
		// so the tap only shows the notice above.
		if(GetLyric!=null && !GetLyric.isAlive())
		{
			GetLyric.start();
		}
	}
}
