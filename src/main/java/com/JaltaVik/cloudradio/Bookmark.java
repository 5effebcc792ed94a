/*
 * Holds one saved song entry: song, server, station code, artwork link and bitmap, and date text.
 */
package com.JaltaVik.cloudradio;

import android.graphics.Bitmap;

public class Bookmark 
{
	String Song_name;
	String Station_code;
	String Server_name;
	String artwork_link;
	Bitmap artwork;
	String Date;
	public int id;
	/**
	 * The server name comes before the station code here; id stays 0 until set.
	 */
	public Bookmark(String _Song_name,String _Server_name, String _Station_code, String _artwork_link, Bitmap _artwork, String _Date)
	{		
		this.Song_name = _Song_name;				
		this.Station_code = _Station_code;
		this.Server_name = _Server_name;
		this.artwork_link = _artwork_link;
		this.artwork = _artwork;
		this.Date = _Date;
	}
}
