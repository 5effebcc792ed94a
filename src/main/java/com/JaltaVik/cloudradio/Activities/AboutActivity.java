/*
 * Shows the about screen inside BaseActivity's container and connects five image buttons to
 * outside intents. Three buttons open fixed web addresses with ACTION_VIEW. One starts a
 * plain-text send to a preset recipient. One opens a store listing by package name. The email and
 * store handlers catch a launch failure and show a long toast instead.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.JaltaVik.cloudradio.R;

public class AboutActivity extends BaseActivity {
	/**
	 * Package id appended to the market details URI when the pro image is tapped.
	 */
	private static final String APP_PNAME_PRO   = "com.JaltaVik.cloudradioPro";
	
	
	ImageView imageView_email;
	ImageView imageView_web;
	ImageView imageView_twitter;
	ImageView imageView_facebook;
	ImageView imageView_pro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The about layout is inflated into BaseActivity's Container view, so the image lookups
		// below only find their views after this inflate.
		LinearLayout Container = findViewById(R.id.Container);
		getLayoutInflater().inflate(R.layout.activity_about, Container);
		
		imageView_pro		= (ImageView) findViewById(R.id.imageView_pro);
		imageView_facebook  = (ImageView) findViewById(R.id.imageView_facebook);
		imageView_twitter	= (ImageView) findViewById(R.id.imageView_twitter);
		imageView_web		= (ImageView) findViewById(R.id.imageView_web);
		imageView_email		= (ImageView) findViewById(R.id.imageView_email);
		
		imageView_facebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the page in whatever app handles https VIEW intents, usually a browser;
				// this handler catches nothing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStation")));
			}
		});
		
		imageView_twitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStation")));
			}
		});
		
		imageView_web.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://station.example/")));
			}
		});
		imageView_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
					// ACTION_SEND with type text/plain lets any app that accepts shared text
					// respond, not only mail apps; EXTRA_EMAIL only pre-fills the recipient list.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@station.example"});
					startActivity(emailIntent);
				}catch(Exception ex)
				{
					// A broad catch, so any failure to start the chooser target, including
					// ActivityNotFoundException, ends in this toast.
					Toast.makeText(getContext(), "No apps found to send an email !", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		imageView_pro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the store listing for APP_PNAME_PRO through the market scheme, started
				// from BaseActivity.getContext() rather than from this activity.
				try
				{
					BaseActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME_PRO)));
				}catch(ActivityNotFoundException ex)
				{
					// Only ActivityNotFoundException is caught, which startActivity throws when no
					// installed app handles the market scheme.
					Toast.makeText(getContext(), "No apps found to open the store !", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		
	}
	
}
