/*
 * Shows a dialog with an artist, a track and HTML wiki text taken from the fragment's arguments.
 * While the dialog is open the activity window keeps the screen on. On dismiss that flag is
 * cleared unless the user's screen setting is enabled, and the interstitial ads counter goes up by
 * one.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Ads.AdsHelper;

public class ArtistInfo extends DialogFragment 
{
	TextView textView_wiki_artist;
	TextView textView_wiki_track;
	TextView textView_wiki_info;
	AdsHelper adsHelper;
	public static final String DefaultScreen = "1";
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The arguments bundle must hold "Artist", "Track" and "WikiContent" before the dialog is
		// created.
		String Artist = this.getArguments().getString("Artist");
		String Track = this.getArguments().getString("Track");
		String WikiInfo = this.getArguments().getString("WikiContent");
		Log.e("WikiInfo",WikiInfo);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// onDismiss uses this helper, so it relies on onCreateDialog having run first.
		adsHelper = new AdsHelper(getActivity());
		View view = inflater.inflate(R.layout.fragment_artist_info, null);
		textView_wiki_artist=(TextView) view.findViewById(R.id.textView_wiki_artist);
		textView_wiki_track=(TextView) view.findViewById(R.id.textView_wiki_track);
		textView_wiki_info=(TextView) view.findViewById(R.id.textView_wiki_info);
		builder.setView(view);
		builder.setTitle(getResources().getString(R.string.ArtistInfo_information));
		// The empty listener still closes the dialog, which leads into onDismiss.
		builder.setNegativeButton(getResources().getString(R.string.ArtistInfo_OK) , new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
			}
		});
		textView_wiki_artist.setText(Artist);
		textView_wiki_track.setText(Track);
		textView_wiki_info.setText(Html.fromHtml(WikiInfo));
		Dialog dialog = builder.create();
		return dialog;
	}
	
	private boolean LoadScreenSetting()	
	{
		SharedPreferences LoadScreen = getActivity().getSharedPreferences("Screen_Setting" , Context.MODE_PRIVATE);
		String GetScreenTag = LoadScreen.getString("isScreenEnabled", DefaultScreen);
		Log.i("GetScreenTag",GetScreenTag);
		// Only the exact string "0" disables it; a missing value falls back to "1", so the screen
		// stays on by default.
		if(GetScreenTag.equals("0")) // Disabled if 0 or Enabled if 1.
			return false;
		else
			return true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Clearing is skipped when keep-screen-on is enabled, which leaves the flag set in
		// onCreateDialog in place.
		if(!LoadScreenSetting())
		{
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Every dismiss counts towards the next interstitial.
		adsHelper.incAdsValueForInterstitial(getActivity(), AdsHelper.GetAdsValue(getActivity()) + 1);
	}
}
