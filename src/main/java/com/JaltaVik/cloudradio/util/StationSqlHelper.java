/*
 * Builds the app's SQLite schema on top of Android's SQLiteOpenHelper. On a fresh install,
 * onCreate calls CreateTables, which runs one private builder per table. Each builder executes a
 * single CREATE TABLE IF NOT EXISTS statement inside its own try block, so one failing table does
 * not stop the others. When DATABASE_VERSION rises, onUpgrade re-runs only seven of the builders.
 * IF NOT EXISTS lets those calls add tables that are missing and leave existing tables and their
 * rows as they are. Depending on the table, an error is ignored, printed, or shown to the user as
 * a Toast through the stored Context.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

public class StationSqlHelper extends SQLiteOpenHelper {
    /**
     * Kept only so the table builders can show error Toasts; nothing else in this class reads it.
     */
    private Context context;

    /**
     * Raising this number makes the framework call onUpgrade on devices holding a lower version. A
     * table added to CreateTables reaches existing installs only if onUpgrade also calls its
     * builder.
     */
    static final int DATABASE_VERSION = 7;
    /**
     * The framework opens the database file under this name, so changing it starts a new, empty
     * database and orphans the old file.
     */
    static final String DATABASE_NAME = "Cloud_Radio";

    public StationSqlHelper(Context context) {
        // The null cursor factory selects the default cursor. The framework opens the file, and
        // runs onCreate or onUpgrade, when a readable or writable database is first requested, not
        // here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * No foreign keys are declared, so the order of these calls only changes the order of the log
     * lines. Each builder stands alone and can be moved or removed without affecting the others.
     */
    private void CreateTables(SQLiteDatabase db) {
        Table_Alarm(db);
        Table_station(db);
        Table_History(db);
        Table_Songs(db);
        Table_recent(db);
        Current_station(db);
        Table_genre(db);
        Table_Records(db);
        Table_myRadios(db);
        Table_Schduele(db);
        Table_PlayList(db);
        Table_Search(db);
        Table_Gdrive(db);
        Table_LastSongs(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, inside a transaction the framework
        // opens. The builders catch their own exceptions, so onCreate returns normally and the
        // transaction commits even if a table failed to be created.
        CreateTables(db);
    }

    private void Table_Gdrive(SQLiteDatabase db) {
        try {
            // UNIQUE(path) rejects a second row with the same path unless the insert names a
            // conflict strategy. All columns other than id may be null.
            String query = "CREATE TABLE IF NOT EXISTS `gdrive` (  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  " +
                    ", \t`path` varchar(250) DEFAULT NULL" +
                    ",\t`name` varchar(250) DEFAULT NULL" +
                    ",\t`type` varchar(30) DEFAULT NULL" +
                    ",\t`parent_id` varchar(250) DEFAULT NULL" +
                    ",\t`drive_id` varchar(250) DEFAULT NULL" +
                    ",\t`status` varchar(30) DEFAULT NULL" +
                    ",UNIQUE(path))";
            db.execSQL(query);
            Log.i("onCreate", "Table_Gdrive");
        } catch (Exception ignored) {
        }
    }

    private void Table_Search(SQLiteDatabase db) {
        // The same tag and message are logged before and after the statement; only the second line
        // shows that execSQL returned.
        Log.i("onCreate", "Table_Search");
        try {
            // UNIQUE(word) keeps each search term at most once, so re-saving a term conflicts
            // instead of adding a duplicate row.
            String query = "CREATE TABLE IF NOT EXISTS `search` (" +
                    "  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  " +
                    ", \t`word` varchar(250) DEFAULT NULL" +
                    ",UNIQUE(word))";
            db.execSQL(query);
            Log.i("onCreate", "Table_Search");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void Table_Alarm(SQLiteDatabase db) {
        try {

            // Times, volume and flags are all stored as text. SQLite gives varchar columns TEXT
            // affinity and does not enforce the declared lengths, so a value longer than, say,
            // varchar(1) is stored unchanged.
            String query = "CREATE TABLE IF NOT EXISTS `alarms` (  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  " +
                    ", \t`name` varchar(250) DEFAULT NULL" +
                    ",\t`Station_code` varchar(250) DEFAULT NULL" +
                    ",`Link_id` varchar(50) DEFAULT NULL" +
                    ",`listen_url` varchar(500) DEFAULT NULL" +
                    ",`media_type` varchar(10) DEFAULT NULL" +
                    ",`is_direct` varchar(1) DEFAULT NULL" +
                    ",`logo_url` varchar(250) DEFAULT NULL" +
                    ",`Start_time` varchar(50) DEFAULT NULL" +
                    ",`Play_time` varchar(50) DEFAULT NULL" +
                    ",`Repeat_alarm` varchar(50) DEFAULT NULL" +
                    ",`alarm_volume` varchar(3) DEFAULT NULL " +
                    ",`vibrate` varchar(1) DEFAULT NULL " +
                    ",`inc_sound` varchar(1) DEFAULT NULL " +
                    ",`enabled` varchar(1) DEFAULT NULL " +
                    ",`alarmTimestamp` varchar(50) DEFAULT NULL " +
                    ")";
            db.execSQL(query);
            Log.i("onCreate", "Table_Alarm");
        } catch (Exception ignored) {

        }
    }

    private void Table_Schduele(SQLiteDatabase db) {
        try {
            // Same layout style as alarms: times, duration and one-character flags are text
            // columns with null defaults, keyed by an autoincrement id.
            String query = "CREATE TABLE IF NOT EXISTS `schedules` (  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  " +
                    ", \t`Station_name` varchar(250) DEFAULT NULL" +
                    ",\t`station_code` varchar(50) DEFAULT NULL" +
                    ", `Link_id` varchar(50) DEFAULT NULL" +
                    ",`listen_url` varchar(250) DEFAULT NULL" +
                    ",`is_direct` varchar(1) DEFAULT NULL" +
                    ",`logo_url` varchar(250) DEFAULT NULL" +
                    ",`Start_time` varchar(50) DEFAULT NULL" +
                    ",`End_time` varchar(50) DEFAULT NULL" +
                    ",`duration` varchar(50) DEFAULT NULL" +
                    ",`Repeat_record` varchar(50) DEFAULT NULL" +
                    ",`active` varchar(1) DEFAULT NULL " +
                    ",`Record_name` varchar(50) DEFAULT NULL " +
                    ",`notify` varchar(1) DEFAULT NULL " +
                    ",`vibrate` varchar(1) DEFAULT NULL " +
                    ",`final_state` varchar(1) DEFAULT NULL" +
                    ",`connectivity` varchar(1) DEFAULT NULL " +
                    ")";
            db.execSQL(query);
            Log.i("onCreate", "Table_Schduele");
        } catch (Exception ignored) {

        }
    }

    private void Table_genre(SQLiteDatabase db) {
        try {
            // Genres are keyed by the text genre_id rather than a numeric id, so inserting an
            // existing genre_id fails on the primary key.
            String query = "CREATE TABLE IF NOT EXISTS `genres` (  `genre_id` varchar(50)   NOT NULL" +
                    ", `genre_name` varchar(200) DEFAULT NULL" +
                    ",  PRIMARY KEY (`genre_id`));";
            db.execSQL(query);
            Log.i("onCreate", "Table_genre");

        } catch (Exception ignored) {
        }
    }

    private void Table_myRadios(SQLiteDatabase db) {
        try {
            // Unlike station and recent, id here is AUTOINCREMENT and link_id may be null.
            // listen_url is unique, and inserted_at is NOT NULL with no default, so every insert
            // must supply it.
            String query = "CREATE TABLE IF NOT EXISTS `myradios` (  `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  " +
                    ", \t`station_code` varchar(250) DEFAULT NULL" +
                    ", `name` varchar(250) DEFAULT NULL" +
                    ",`slogan` varchar(250) DEFAULT NULL" +
                    ",`frequency` varchar(250) DEFAULT NULL" +
                    ",`band` varchar(250) DEFAULT NULL" +
                    ",`url` varchar(250) DEFAULT NULL" +
                    ",`twitter_id` varchar(250) DEFAULT NULL" +
                    ",`logo` varchar(250) DEFAULT NULL" +
                    ",`location` varchar(250) DEFAULT NULL" +
                    ",`countryCode` varchar(250) DEFAULT NULL" +
                    ",`description` varchar(500) DEFAULT NULL" +
                    ",`email` varchar(250) DEFAULT NULL" +
                    ",`phone` varchar(250) DEFAULT NULL" +
                    ",`mailing_address` varchar(500) DEFAULT NULL" +
                    ",`language` varchar(250) DEFAULT NULL" +
                    ",`language_id` varchar(250) DEFAULT NULL" +
                    ",`genre_id` varchar(250) DEFAULT NULL" +
                    ",`genre_name` varchar(250) DEFAULT NULL" +
                    ",`region_id` varchar(250) DEFAULT NULL" +
                    ",`region_name` varchar(250) DEFAULT NULL" +
                    ",`tz` varchar(250) DEFAULT NULL" +
                    ",`tz_offset` varchar(250) DEFAULT NULL" +
                    ",`content_classification` varchar(250) DEFAULT NULL" +
                    ", `link_id` INTEGER DEFAULT NULL" +
                    ",`listen_url` varchar(250) DEFAULT NULL" +
                    ",`bitrate` varchar(50) DEFAULT NULL" +
                    ",`media_type` varchar(50) DEFAULT NULL" +
                    ",`is_direct` varchar(50) DEFAULT NULL" +
                    ",`inserted_at` int(11) NOT NULL" +
                    ",`StationLogo` BLOB" +
                    ",UNIQUE(listen_url))";
            db.execSQL(query);
            Log.i("onCreate", "Table_myRadios Successfully");
        } catch (Exception e) {
            // The error message goes to the user as a short Toast rather than to the log, and the
            // helper carries on with the next table.
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_recent(SQLiteDatabase db) {
        try {
            // The primary key is the pair (id, link_id) with no autoincrement, so callers must
            // supply both. A row with a repeated listen_url is rejected by the UNIQUE constraint
            // even when the pair differs.
            String query = "CREATE TABLE IF NOT EXISTS `recent` (  `id` INTEGER NOT NULL  " +
                    ", \t`station_code` varchar(250) NOT NULL" +
                    ", `name` varchar(250) DEFAULT NULL" +
                    ",`slogan` varchar(250) DEFAULT NULL" +
                    ",`frequency` varchar(250) DEFAULT NULL" +
                    ",`band` varchar(250) DEFAULT NULL" +
                    ",`url` varchar(250) DEFAULT NULL" +
                    ",`twitter_id` varchar(250) DEFAULT NULL" +
                    ",`logo` varchar(250) DEFAULT NULL" +
                    ",`location` varchar(250) DEFAULT NULL" +
                    ",`countryCode` varchar(250) DEFAULT NULL" +
                    ",`description` varchar(500) DEFAULT NULL" +
                    ",`email` varchar(250) DEFAULT NULL" +
                    ",`phone` varchar(250) DEFAULT NULL" +
                    ",`mailing_address` varchar(500) DEFAULT NULL" +
                    ",`language` varchar(250) DEFAULT NULL" +
                    ",`language_id` varchar(250) DEFAULT NULL" +
                    ",`genre_id` varchar(250) DEFAULT NULL" +
                    ",`genre_name` varchar(250) DEFAULT NULL" +
                    ",`region_id` varchar(250) DEFAULT NULL" +
                    ",`region_name` varchar(250) DEFAULT NULL" +
                    ",`tz` varchar(250) DEFAULT NULL" +
                    ",`tz_offset` varchar(250) DEFAULT NULL" +
                    ",`content_classification` varchar(250) DEFAULT NULL" +
                    ", `link_id` INTEGER NOT NULL " +
                    ",`listen_url` varchar(250) DEFAULT NULL" +
                    ",`bitrate` varchar(50) DEFAULT NULL" +
                    ",`media_type` varchar(50) DEFAULT NULL" +
                    ",`is_direct` varchar(50) DEFAULT NULL" +
                    ",`inserted_at` int(11) NOT NULL" +
                    ",`StationLogo` BLOB" +
                    ",UNIQUE(listen_url)" +
                    ",PRIMARY KEY (id, link_id))";
            db.execSQL(query);
            Log.i("onCreate", "Table_recent Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_station(SQLiteDatabase db) {
        try {
            // Same columns and keys as recent and Current_station, and the same rule applies:
            // composite key (id, link_id), unique listen_url, required inserted_at.
            String query = "CREATE TABLE IF NOT EXISTS `station` (  `id` INTEGER NOT NULL  " +
                    ", \t`station_code` varchar(250) NOT NULL" +
                    ", `name` varchar(250) DEFAULT NULL" +
                    ",`slogan` varchar(250) DEFAULT NULL" +
                    ",`frequency` varchar(250) DEFAULT NULL" +
                    ",`band` varchar(250) DEFAULT NULL" +
                    ",`url` varchar(250) DEFAULT NULL" +
                    ",`twitter_id` varchar(250) DEFAULT NULL" +
                    ",`logo` varchar(250) DEFAULT NULL" +
                    ",`location` varchar(250) DEFAULT NULL" +
                    ",`countryCode` varchar(250) DEFAULT NULL" +
                    ",`description` varchar(500) DEFAULT NULL" +
                    ",`email` varchar(250) DEFAULT NULL" +
                    ",`phone` varchar(250) DEFAULT NULL" +
                    ",`mailing_address` varchar(500) DEFAULT NULL" +
                    ",`language` varchar(250) DEFAULT NULL" +
                    ",`language_id` varchar(250) DEFAULT NULL" +
                    ",`genre_id` varchar(250) DEFAULT NULL" +
                    ",`genre_name` varchar(250) DEFAULT NULL" +
                    ",`region_id` varchar(250) DEFAULT NULL" +
                    ",`region_name` varchar(250) DEFAULT NULL" +
                    ",`tz` varchar(250) DEFAULT NULL" +
                    ",`tz_offset` varchar(250) DEFAULT NULL" +
                    ",`content_classification` varchar(250) DEFAULT NULL" +
                    ", `link_id`  INTEGER NOT NULL " +
                    ",`listen_url` varchar(250) DEFAULT NULL" +
                    ",`bitrate` varchar(50) DEFAULT NULL" +
                    ",`media_type` varchar(50) DEFAULT NULL" +
                    ",`is_direct` varchar(50) DEFAULT NULL" +
                    ",`inserted_at` int(11) NOT NULL" +
                    ",`StationLogo` BLOB" +
                    ",UNIQUE(listen_url)" +
                    ",PRIMARY KEY (id, link_id))";
            db.execSQL(query);
            Log.i("onCreate", "Table_station Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Current_station(SQLiteDatabase db) {
        try {
            // Third table with the station column set. Its UNIQUE(listen_url) and composite key
            // behave exactly as in station.
            String query = "CREATE TABLE IF NOT EXISTS `Current_station` (  `id` INTEGER NOT NULL  " +
                    ", \t`station_code` varchar(250) NOT NULL" +
                    ", `name` varchar(250) DEFAULT NULL" +
                    ",`slogan` varchar(250) DEFAULT NULL" +
                    ",`frequency` varchar(250) DEFAULT NULL" +
                    ",`band` varchar(250) DEFAULT NULL" +
                    ",`url` varchar(250) DEFAULT NULL" +
                    ",`twitter_id` varchar(250) DEFAULT NULL" +
                    ",`logo` varchar(250) DEFAULT NULL" +
                    ",`location` varchar(250) DEFAULT NULL" +
                    ",`countryCode` varchar(250) DEFAULT NULL" +
                    ",`description` varchar(500) DEFAULT NULL" +
                    ",`email` varchar(250) DEFAULT NULL" +
                    ",`phone` varchar(250) DEFAULT NULL" +
                    ",`mailing_address` varchar(500) DEFAULT NULL" +
                    ",`language` varchar(250) DEFAULT NULL" +
                    ",`language_id` varchar(250) DEFAULT NULL" +
                    ",`genre_id` varchar(250) DEFAULT NULL" +
                    ",`genre_name` varchar(250) DEFAULT NULL" +
                    ",`region_id` varchar(250) DEFAULT NULL" +
                    ",`region_name` varchar(250) DEFAULT NULL" +
                    ",`tz` varchar(250) DEFAULT NULL" +
                    ",`tz_offset` varchar(250) DEFAULT NULL" +
                    ",`content_classification` varchar(250) DEFAULT NULL" +
                    ", `link_id` INTEGER NOT NULL " +
                    ",`listen_url` varchar(250) DEFAULT NULL" +
                    ",`bitrate` varchar(50) DEFAULT NULL" +
                    ",`media_type` varchar(50) DEFAULT NULL" +
                    ",`is_direct` varchar(50) DEFAULT NULL" +
                    ",`inserted_at` int(11) NOT NULL" +
                    ",`StationLogo` BLOB" +
                    ",UNIQUE(listen_url)" +
                    ",PRIMARY KEY (id, link_id))";
            db.execSQL(query);
            Log.i("onCreate", "Table_station Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_LastSongs(SQLiteDatabase db) {
        try {
            // Like history, with an extra nullable artwork_link column. UNIQUE(song_name) stores a
            // title once no matter which station_code it came from, so the same title from a
            // second station conflicts.
            String query = "CREATE TABLE IF NOT EXISTS `lastsongs` (" +
                    "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                    ",  `song_name` varchar(255) NOT NULL" +
                    ",  `server_name` varchar(100)  NOT NULL" +
                    ",  `station_code` varchar(50)  NOT NULL" +
                    ",  `artwork_link` varchar(250) " +
                    ",  `date` int(11) NOT NULL" +
                    ",UNIQUE(song_name))";
            db.execSQL(query);
            Log.i("onCreate", "Table_History Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_History(SQLiteDatabase db) {
        try {
            // song_name is unique across all stations, and every column except id is required.
            // date is declared int(11), which SQLite treats as INTEGER affinity.
            String query = "CREATE TABLE IF NOT EXISTS `history` (" +
                    "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                    ",  `song_name` varchar(255) NOT NULL" +
                    ",  `server_name` varchar(100)  NOT NULL" +
                    ",  `station_code` varchar(50)  NOT NULL" +
                    ",  `date` int(11) NOT NULL" +
                    ",UNIQUE(song_name))";
            db.execSQL(query);
            Log.i("onCreate", "Table_History Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_Songs(SQLiteDatabase db) {
        try {
            // Table_Songs creates the bookmark table. It adds artwork_link and an artwork BLOB to
            // the history columns, and uses the same unique song_name.
            String query = "CREATE TABLE IF NOT EXISTS `bookmark` (" +
                    "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                    ",  `song_name` varchar(255) NOT NULL" +
                    ",  `server_name` varchar(100)  NOT NULL" +
                    ",  `station_code` varchar(50)  NOT NULL" +
                    ",  `artwork_link` varchar(250) " +
                    ",  `artwork` BLOB  " +
                    "  " +
                    ",  `date` int(11) NOT NULL" +
                    ",UNIQUE(song_name))";
            db.execSQL(query);
            Log.i("onCreate", "Table_Songs Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_Records(SQLiteDatabase db) {
        try {
            // Keyed by an autoincrement id with a unique, required song_name; artwork may be null,
            // date may not.
            String query = "CREATE TABLE IF NOT EXISTS `record` (" +
                    "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                    ",  `song_name` varchar(255) NOT NULL" +
                    ",  `artwork` BLOB  " +
                    "  " +
                    ",  `date` int(11) NOT NULL" +
                    ",UNIQUE(song_name))";
            db.execSQL(query);
            Log.i("onCreate", "Table_Records Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void Table_PlayList(SQLiteDatabase db) {
        try {
            // The split string still reads as "path varchar(255) NOT NULL", so path is required
            // and unique. position is the only nullable column besides the id default.
            String query = "CREATE TABLE IF NOT EXISTS `playlist` (" +
                    "  `id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT" +
                    ",  `song_name` varchar(255) NOT NULL" +
                    ",  `path`  varchar(255)   " +
                    " NOT NULL" +
                    ",  `inserted_at` int(11) NOT NULL" +
                    ", `position` int(11) " +
                    ", UNIQUE(path))";
            db.execSQL(query);
            Log.i("onCreate", "Table_PlayList Successfully");
        } catch (Exception e) {
            Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tables are never dropped or altered here, and oldVersion and newVersion are not read. A
     * column added to an existing CREATE statement therefore never appears on upgraded devices,
     * because IF NOT EXISTS skips the whole statement for a table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("onUpgrade", "onUpgradeCALLED");
        // Only these seven builders run on upgrade. History, bookmark, record, station, recent,
        // Current_station and genres are created only by onCreate.
        Table_myRadios(db);
        Table_Schduele(db);
        Table_PlayList(db);
        Table_Search(db);
        Table_Alarm(db);
        Table_Gdrive(db);
        Table_LastSongs(db);
    }

}
