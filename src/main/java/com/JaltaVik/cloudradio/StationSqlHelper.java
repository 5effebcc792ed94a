/*
 * Creates the app's local SQLite database on Android. SQLiteOpenHelper calls onCreate once, when
 * the database file is new; onCreate runs eight table builders in a fixed order. SQLiteOpenHelper
 * calls onUpgrade when the stored version is below DATABASE_VERSION, and onUpgrade re-runs only
 * the myradios builder. Each builder executes one CREATE TABLE IF NOT EXISTS statement, so running
 * it again leaves an existing table and its rows untouched. Each builder catches its own failure,
 * so one failing statement does not stop the builders after it. Most builders report the message
 * in a short Toast through the stored Context.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

/**
 * The station, recent and Current_station tables share one column layout and key; myradios uses
 * the same columns but has its own auto-increment id. The history, bookmark and record tables hold
 * song entries instead.
 */
public class StationSqlHelper extends SQLiteOpenHelper  {
	    // Database Information
	    static final String DATABASE_NAME = "Cloud_Radio";

	    // database version
	    static final int DATABASE_VERSION = 2;

	    // Table name
	    static final String DATABASE_TABLE = "favourites";
	    /**
	     * Kept only so the builders can show error Toasts; it is the Context passed to the
	     * constructor.
	     */
	    private Context context = null;

	    public StationSqlHelper( Context context) {
	        // A null CursorFactory makes queries on this database return the default Cursor
	        // implementation.
	        super(context,DATABASE_NAME,null ,   DATABASE_VERSION);
	        this.context = context;
	       
	    }

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			
			CreateTables(db);
			
		}
		
		
		private void CreateTables(SQLiteDatabase db) {
		
			// None of these statements refers to another table, so this order only decides which
			// builder runs and logs first.
			Table_station(db);
			Table_History(db);
			Table_Songs(db);
			Table_recent(db);
			Current_station(db);
			Table_genre(db);
			Table_Records(db);
			Table_myRadios(db);
			
		}
		
		
		
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("onUpgrade", "onUpgradeCALLED");
			// The version numbers are not consulted, so every upgrade runs this same step. IF NOT
			// EXISTS makes it a no-op when myradios is already present. The other tables keep
			// whatever schema they already had.
			Table_myRadios(db);
			
		}
		
		
		
		private void Table_genre( SQLiteDatabase db)
		{

			try
			{
				// genre_id is the text primary key, so inserting a second row with an existing id
				// fails the key constraint.
				String Query = "CREATE TABLE IF NOT EXISTS `genres` (" +
						  "  `genre_id` varchar(50)   NOT NULL," +
						  " `genre_name` varchar(200) DEFAULT NULL," + 
						  "  PRIMARY KEY (`genre_id`)"+
						");";
			
	
				
				db.execSQL(Query);
				
				// A failure in this builder is caught without any Toast or log entry.
				Log.i("onCreate", "Table_genre");
			}
			catch(Exception ex)
			{
				
			}
			
			
			
			
			
		}
		
		private void Table_myRadios( SQLiteDatabase db)
		{
			try
			{
				// The id is AUTOINCREMENT, so SQLite assigns ids and never reuses them.
				// UNIQUE(listen_url) rejects a second row with the same stream URL, while rows
				// with a NULL URL do not collide, because SQLite treats NULLs in a UNIQUE column
				// as distinct. Unlike the three tables with the shared layout, link_id may be NULL
				// here. inserted_at is NOT NULL with no default, so every insert must supply it.
				String Query = "CREATE TABLE IF NOT EXISTS `myradios` ("+
						  "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL "+
						   " , "+
						   "\t`station_code` varchar(250) DEFAULT NULL,"+
						   " `name` varchar(250) DEFAULT NULL," + 
						   "`slogan` varchar(250) DEFAULT NULL," + 
						   "`frequency` varchar(250) DEFAULT NULL," + 
						   "`band` varchar(250) DEFAULT NULL,"+
						   "`url` varchar(250) DEFAULT NULL,"+
						   "`twitter_id` varchar(250) DEFAULT NULL,"+
						   "`logo` varchar(250) DEFAULT NULL,"+
						   "`location` varchar(250) DEFAULT NULL," + 
						   "`countryCode` varchar(250) DEFAULT NULL,"+
						   "`description` varchar(500) DEFAULT NULL,"+ 
						   "`email` varchar(250) DEFAULT NULL," + 
						   "`phone` varchar(250) DEFAULT NULL," + 
						   "`mailing_address` varchar(500) DEFAULT NULL," + 
						   "`language` varchar(250) DEFAULT NULL," + 
						   "`language_id` varchar(250) DEFAULT NULL," + 
						   "`genre_id` varchar(250) DEFAULT NULL," + 
						   "`genre_name` varchar(250) DEFAULT NULL," + 
						   "`region_id` varchar(250) DEFAULT NULL," + 
						   "`region_name` varchar(250) DEFAULT NULL," + 
						   "`tz` varchar(250) DEFAULT NULL," + 
						   "`tz_offset` varchar(250) DEFAULT NULL," + 
						   "`content_classification` varchar(250) DEFAULT NULL, " + 
						   "`link_id` INTEGER DEFAULT NULL" + 
						   ","+
						   "`listen_url` varchar(250) DEFAULT NULL," + 
						   "`bitrate` varchar(50) DEFAULT NULL," + 
						   "`media_type` varchar(50) DEFAULT NULL," + 
						   "`is_direct` varchar(50) DEFAULT NULL," + 
						   "`inserted_at` int(11) NOT NULL," + 
						   "`StationLogo` BLOB," +
						   "UNIQUE(listen_url)"+ 
						   ")";
	
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_myRadios Successfully");
			}
			catch(Exception ex)
			{
				
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		
		
		private void Table_recent( SQLiteDatabase db)
		{
			try
			{
				// The composite key (id, link_id) lets one station id appear once per listen link.
				// For example, station 7 with links 1 and 2 gives two rows. UNIQUE(listen_url)
				// also stops two rows from sharing a stream URL.
				String Query = "CREATE TABLE IF NOT EXISTS `recent` ("+
						  "  `id` INTEGER NOT NULL "+
						   " , "+
						   "\t`station_code` varchar(250) NOT NULL,"+
						   " `name` varchar(250) DEFAULT NULL," + 
						   "`slogan` varchar(250) DEFAULT NULL," + 
						   "`frequency` varchar(250) DEFAULT NULL," + 
						   "`band` varchar(250) DEFAULT NULL,"+
						   "`url` varchar(250) DEFAULT NULL,"+
						   "`twitter_id` varchar(250) DEFAULT NULL,"+
						   "`logo` varchar(250) DEFAULT NULL,"+
						   "`location` varchar(250) DEFAULT NULL," + 
						   "`countryCode` varchar(250) DEFAULT NULL,"+
						   "`description` varchar(500) DEFAULT NULL,"+ 
						   "`email` varchar(250) DEFAULT NULL," + 
						   "`phone` varchar(250) DEFAULT NULL," + 
						   "`mailing_address` varchar(500) DEFAULT NULL," + 
						   "`language` varchar(250) DEFAULT NULL," + 
						   "`language_id` varchar(250) DEFAULT NULL," + 
						   "`genre_id` varchar(250) DEFAULT NULL," + 
						   "`genre_name` varchar(250) DEFAULT NULL," + 
						   "`region_id` varchar(250) DEFAULT NULL," + 
						   "`region_name` varchar(250) DEFAULT NULL," + 
						   "`tz` varchar(250) DEFAULT NULL," + 
						   "`tz_offset` varchar(250) DEFAULT NULL," + 
						   "`content_classification` varchar(250) DEFAULT NULL, " + 
						   "`link_id` INTEGER NOT NULL " + 
						   ","+
						   "`listen_url` varchar(250) DEFAULT NULL," + 
						   "`bitrate` varchar(50) DEFAULT NULL," + 
						   "`media_type` varchar(50) DEFAULT NULL," + 
						   "`is_direct` varchar(50) DEFAULT NULL," + 
						   "`inserted_at` int(11) NOT NULL," + 
						   "`StationLogo` BLOB," +
						   "UNIQUE(listen_url),"+ 
						   "PRIMARY KEY (id, link_id)"+ 
						   ")";
	
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_recent Successfully");
			}
			catch(Exception ex)
			{
				
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		
		
		private void Table_station( SQLiteDatabase db)
		{
			try
			{
				// Same columns and keys as the recent table: station_code, link_id and inserted_at
				// are required, and (id, link_id) is the primary key.
				String Query = "CREATE TABLE IF NOT EXISTS `station` ("+
						  "  `id` INTEGER NOT NULL "+
						   " , "+
						   "\t`station_code` varchar(250) NOT NULL,"+
						   " `name` varchar(250) DEFAULT NULL," + 
						   "`slogan` varchar(250) DEFAULT NULL," + 
						   "`frequency` varchar(250) DEFAULT NULL," + 
						   "`band` varchar(250) DEFAULT NULL,"+
						   "`url` varchar(250) DEFAULT NULL,"+
						   "`twitter_id` varchar(250) DEFAULT NULL,"+
						   "`logo` varchar(250) DEFAULT NULL,"+
						   "`location` varchar(250) DEFAULT NULL," + 
						   "`countryCode` varchar(250) DEFAULT NULL,"+
						   "`description` varchar(500) DEFAULT NULL,"+ 
						   "`email` varchar(250) DEFAULT NULL," + 
						   "`phone` varchar(250) DEFAULT NULL," + 
						   "`mailing_address` varchar(500) DEFAULT NULL," + 
						   "`language` varchar(250) DEFAULT NULL," + 
						   "`language_id` varchar(250) DEFAULT NULL," + 
						   "`genre_id` varchar(250) DEFAULT NULL," + 
						   "`genre_name` varchar(250) DEFAULT NULL," + 
						   "`region_id` varchar(250) DEFAULT NULL," + 
						   "`region_name` varchar(250) DEFAULT NULL," + 
						   "`tz` varchar(250) DEFAULT NULL," + 
						   "`tz_offset` varchar(250) DEFAULT NULL," + 
						   "`content_classification` varchar(250) DEFAULT NULL, " + 
						   "`link_id`  INTEGER NOT NULL " + 
						   ","+
						   "`listen_url` varchar(250) DEFAULT NULL," + 
						   "`bitrate` varchar(50) DEFAULT NULL," + 
						   "`media_type` varchar(50) DEFAULT NULL," + 
						   "`is_direct` varchar(50) DEFAULT NULL," + 
						   "`inserted_at` int(11) NOT NULL," + 
						   "`StationLogo` BLOB," +
						   "UNIQUE(listen_url),"+ 
						   "PRIMARY KEY (id, link_id)"+ 
						   ")";
	
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_station Successfully");
			}
			catch(Exception ex)
			{
				
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		
		private void Current_station( SQLiteDatabase db)
		{
			try
			{
				// Same layout as the station table. The log line after this statement reuses the
				// station table's message, so the log alone cannot tell the two tables apart.
				String Query = "CREATE TABLE IF NOT EXISTS `Current_station` ("+
						  "  `id` INTEGER NOT NULL "+
						   " , "+
						   "\t`station_code` varchar(250) NOT NULL,"+
						   " `name` varchar(250) DEFAULT NULL," + 
						   "`slogan` varchar(250) DEFAULT NULL," + 
						   "`frequency` varchar(250) DEFAULT NULL," + 
						   "`band` varchar(250) DEFAULT NULL,"+
						   "`url` varchar(250) DEFAULT NULL,"+
						   "`twitter_id` varchar(250) DEFAULT NULL,"+
						   "`logo` varchar(250) DEFAULT NULL,"+
						   "`location` varchar(250) DEFAULT NULL," + 
						   "`countryCode` varchar(250) DEFAULT NULL,"+
						   "`description` varchar(500) DEFAULT NULL,"+ 
						   "`email` varchar(250) DEFAULT NULL," + 
						   "`phone` varchar(250) DEFAULT NULL," + 
						   "`mailing_address` varchar(500) DEFAULT NULL," + 
						   "`language` varchar(250) DEFAULT NULL," + 
						   "`language_id` varchar(250) DEFAULT NULL," + 
						   "`genre_id` varchar(250) DEFAULT NULL," + 
						   "`genre_name` varchar(250) DEFAULT NULL," + 
						   "`region_id` varchar(250) DEFAULT NULL," + 
						   "`region_name` varchar(250) DEFAULT NULL," + 
						   "`tz` varchar(250) DEFAULT NULL," + 
						   "`tz_offset` varchar(250) DEFAULT NULL," + 
						   "`content_classification` varchar(250) DEFAULT NULL, " + 
						   "`link_id` INTEGER NOT NULL " + 
						   ","+
						   "`listen_url` varchar(250) DEFAULT NULL," + 
						   "`bitrate` varchar(50) DEFAULT NULL," + 
						   "`media_type` varchar(50) DEFAULT NULL," + 
						   "`is_direct` varchar(50) DEFAULT NULL," + 
						   "`inserted_at` int(11) NOT NULL," + 
						   "`StationLogo` BLOB," +
						   "UNIQUE(listen_url),"+
						   "PRIMARY KEY (id, link_id)"+ 
						   ")";
	
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_station Successfully");
			}
			catch(Exception ex)
			{
				
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		
		
		private void Table_History( SQLiteDatabase db)
		{
			try
			{
				// UNIQUE(song_name) makes an insert of a title that is already stored fail, unless
				// the caller's insert uses a conflict clause. The date column is stored as an
				// integer.
				String Query = "CREATE TABLE IF NOT EXISTS `history` ("+
						  "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + 
						   "  `song_name` varchar(255) NOT NULL," + 
						   "  `server_name` varchar(100)  NOT NULL,"+
						   "  `station_code` varchar(50)  NOT NULL,"+
						   "  `date` int(11) NOT NULL,"+
						   "UNIQUE(song_name)"+
						   ")"; 
						  
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_History Successfully");
			}
			catch(Exception ex)
			{
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		
		
		private void Table_Songs( SQLiteDatabase db)
		{
			try
			{
				// The bookmark table adds an optional artwork link and an artwork blob to the
				// history columns.
				String Query = "CREATE TABLE IF NOT EXISTS `bookmark` ("+
						  "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + 
						   "  `song_name` varchar(255) NOT NULL," + 
						   "  `server_name` varchar(100)  NOT NULL,"+
						   "  `station_code` varchar(50)  NOT NULL,"+
						   "  `artwork_link` varchar(250) NULL,"+
						   "  `artwork` BLOB   " +" NULL,"+
						   "  `date` int(11) NOT NULL,"+
						   "UNIQUE(song_name)"+
						   ")"; 
						  
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_Songs Successfully");
			}
			catch(Exception ex)
			{
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		
		private void Table_Records( SQLiteDatabase db)
		{
			try
			{
				// The record table keeps only a song name, optional artwork and a date, and song
				// names must be unique.
				String Query = "CREATE TABLE IF NOT EXISTS `record` ("+
						  "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + 
						   "  `song_name` varchar(255) NOT NULL," + 
						   "  `artwork` BLOB   " +" NULL,"+
						   "  `date` int(11) NOT NULL,"+
						   "UNIQUE(song_name)"+
						   ")"; 
						  
				
				db.execSQL(Query);
				Log.i("onCreate", "Table_Records Successfully");
			}
			catch(Exception ex)
			{
				Toast.makeText(context, "Error"+ex.getMessage(), 0).show();
			}
		}
		

		
}
