/*
 * Fetches one lyric by id and checksum as XML and opens it in Fulllyric. GetLyric builds the query
 * URL, downloads the XML through Database and retries while the result is an error marker or
 * empty. It parses the document, reads four tags into a OneLyric and starts Fulllyric with them as
 * string extras. Two dialog setups share one ProgressDialog: the search dialog's cancel sets
 * Cancelled and finishes the activity, and the download dialog's cancel sets Cancelled2. GetLyric
 * polls Cancelled2 between steps through Cancelling2. onCreate only records the context, so dialog
 * must be assigned elsewhere before either dialog method or GetLyric's final dismiss runs.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.data.Lyrics;
import com.JaltaVik.cloudradio.data.LyricsV2;
import com.JaltaVik.cloudradio.data.OneLyric;
import com.JaltaVik.cloudradio.util.Database;

public class AllLyrics extends BaseActivity implements AdapterView.OnItemClickListener{
	ListView listView_all_lyrics;
	TextView textView_track;
	List<Lyrics> Lyrics;
	String TrackInfo ;
	Context context;
	ProgressDialog dialog;
	List<LyricsV2> ResultLyrics = new ArrayList<LyricsV2>();

	OneLyric oneLyric=null;
	/**
	 * Set by the search dialog's cancel button and consumed by Cancelling.
	 */
	boolean Cancelled=false;
	/**
	 * Set by the download dialog's cancel button and consumed by Cancelling2, which GetLyric
	 * checks between steps.
	 */
	boolean Cancelled2=false;
	Thread GetLyric = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
	}
	
	/**
	 * Configures the shared dialog for the download phase; cancelling only raises Cancelled2 and
	 * closes the dialog, and the activity stays open.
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
	 * Configures the shared dialog for the search phase; cancelling raises Cancelled and finishes
	 * the activity at once.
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
				AllLyrics.this.finish();
				Log.e("filePArser", "Cancled:"+Cancelled);
			}
		});
		dialog.show();
	}
	/**
	 * Consumes the flag by resetting it, so one cancel makes this return true once. The toast goes
	 * through runOnUiThread because callers may be on a worker thread, and the activity is
	 * finished.
	 */
	private boolean Cancelling() {
		 if(Cancelled){
			Log.e("Block cancelled TRUE", "Cancled");
			Cancelled=false;runOnUiThread(new Runnable(){@Override public void run() {
			Toast.makeText(context, Database.Error08, Toast.LENGTH_SHORT).show();}});AllLyrics.this.finish();
			return true;
		}
		return false;
	}
	/**
	 * Fixed five-second pause between download retries; an interrupt only logs and cuts the pause
	 * short.
	 */
	private void Sleep(){
		try {Thread.sleep(5000);} catch (InterruptedException e) {e.printStackTrace();}
	}
	/**
	 * Same as Cancelling for Cancelled2, but it leaves the activity open.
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

	/**
	 * synchronized on the activity, so at most one download per instance runs at a time and
	 * further callers wait.
	 */
	public synchronized void GetLyric(String lyricId,String lyricCheckSum) {
        if(Cancelling2()){
            return;
        }
        // Id and checksum are concatenated as given, with no encoding.
        final String LyricUrl = "http://api.chartlyrics.com/apiv1.asmx/GetLyric?lyricId="+lyricId+"&lyricCheckSum="+lyricCheckSum;
        Log.e("GetLyric","LYRIC : "+LyricUrl);
        String fXmlFile = null;
		try {
			fXmlFile = Database.LyricsFileParser(LyricUrl);
			if(Cancelling2()){
	            return;
	        }
	        int Counter=0;
	        // Retry up to five times while the download gave an error marker or nothing
	        while(true)
	        {	        	
	        	// Trace: a first result of "-1" sets Counter to 1, sleeps and retries with
	        	// LyricsFileParser2. After five failed retries the last result goes on to parsing.
	        	// A null result leaves the loop at once, because neither equals check matches
	        	// null.
	        	if(Counter<5 &&( ("-1".equals(fXmlFile))|| ("".equals(fXmlFile)) ))
	        	{
	        		Counter++;
	        		Sleep();
					Log.e("GetLyric","Retrying");
					fXmlFile=Database.LyricsFileParser2(LyricUrl);
					if(Cancelling2()){
			            return;
			        }
	        	} else
	        	{
	        		break;
	        	}
	        }
	        
	        if(Cancelling2()){
	            return;
	        };
			// A malformed document, or a missing tag making item(0) null below, throws into the
			// catch at the end.
			Document doc = Database.loadXMLFromString(fXmlFile);
	        if(Cancelling2()){
	            return;
	        };
	        
	        // Only the first element of each tag is read.
	        NodeList nLyricSong = doc.getElementsByTagName("LyricSong");
	        final String LyricSong = nLyricSong.item(0).getTextContent();
	        NodeList nLyricArtist = doc.getElementsByTagName("LyricArtist");
	        final String LyricArtist = nLyricArtist.item(0).getTextContent();
	        
	        NodeList nLyricCovertArtUrl = doc.getElementsByTagName("LyricCovertArtUrl");
	        final String LyricCovertArtUrl = nLyricCovertArtUrl.item(0).getTextContent();
	        NodeList nLyric = doc.getElementsByTagName("Lyric");
	        final String Lyric = nLyric.item(0).getTextContent();
	        
	        
	        if(Cancelling2()){
	            return;
	        };
	        // Only song, artist, cover-art URL and lyric text are filled; the other constructor
	        // slots get null.
	        oneLyric = new OneLyric(null,null,null,LyricSong,LyricArtist,null,LyricCovertArtUrl,Lyric);
	         Log.e("GetLyric",Lyric); 
	         Log.e("GetLyric","CLCKED");
	       
	        if(Cancelling2()){
	            return;
	        }
	        
	        // Only the four strings travel to Fulllyric as extras; the OneLyric object itself is
	        // not passed.
	        Intent LyricIntent = new Intent(context,Fulllyric.class);
	        LyricIntent.putExtra("LyricSong",oneLyric.LyricSong);
	        LyricIntent.putExtra("LyricArtist",oneLyric.LyricArtist);
	        LyricIntent.putExtra("LyricCovertArtUrl",oneLyric.LyricCovertArtUrl);
	        LyricIntent.putExtra("Lyric",oneLyric.Lyric);
	        
	        startActivity(LyricIntent);
			
		} catch (Exception e1) {
			// The toast is posted to the UI thread, and its own catch ignores any failure to show
			// it.
			runOnUiThread(new Runnable(){@Override public void run() {try {Toast.makeText(context, Database.Error20, Toast.LENGTH_SHORT).show();} catch (Exception e) {}}});
		}
		// Reached after success or the catch, but not after an early cancel return; those paths
		// rely on the cancel button's own dismiss.
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {


	}
}
