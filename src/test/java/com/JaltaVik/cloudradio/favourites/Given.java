package com.JaltaVik.cloudradio.favourites;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The state these tests start from, as the app leaves it (login, auto-sync switch, starred stations). */
final class Given {
    private Given() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As Login leaves it after the server accepted the user, and the settings' auto-sync switch. */
    static void signedIn(long userId, boolean autoSync) {
        app().getSharedPreferences("ResultLogin", Context.MODE_PRIVATE).edit().putInt("Result", 1).putLong("user_id", userId).apply();
        app().getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE).edit().putString("IsAutoSync", autoSync ? "1" : "0").apply();
    }

    /** A station of the stand-in's catalogue (stubs/server/data) with the listen link of this id. */
    static Station station(int linkId) {
        try {
            String[] link = row("links.tsv", 0, String.valueOf(linkId));
            String[] s = row("stations.tsv", 1, link[1]);
            String ext = link[2].equals("hls") ? "m3u8" : link[2];
            return new Station(Integer.parseInt(s[0]), s[1], s[2], s[3], s[4], s[5], "", "", "http://cloudradio.example/logos/" + s[1] + ".png",
                    "", s[6], "", "", "", "", s[8], s[8], s[9], s[9], "", "", s[11], s[12], s[13], linkId,
                    "http://stream.example/" + s[1] + "/" + linkId + "." + ext, link[3], link[2].equals("hls") ? "hls" : "mp3",
                    link[2].equals("mp3") ? "1" : "0", null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starred, as the station lists do it (the row, then the local change time). */
    static void favourites(int... linkIds) {
        for (int id : linkIds) {
            Database.InsertDataIntoLocalDataBase(app(), station(id));
            SystemClock.sleep(2);
        }
        Database.setLastUpdate(app());
    }

    /** A liked song, as the last-songs list adds it (the row, then the local change time). */
    static void bookmark(String song, String stationName, String stationCode) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("song_name", song);
        values.put("server_name", stationName);
        values.put("station_code", stationCode);
        values.put("artwork_link", "http://cloudradio.example/covers/" + stationCode + ".png");
        values.put("date", String.valueOf(new java.sql.Timestamp(System.currentTimeMillis())));
        android.database.sqlite.SQLiteDatabase db = new com.JaltaVik.cloudradio.util.StationSqlHelper(app()).getWritableDatabase();
        db.insert("bookmark", null, values);
        db.close();
        Database.setLastUpdateBookmark(app());
    }

    static int count(String table) {
        android.database.sqlite.SQLiteDatabase db = new com.JaltaVik.cloudradio.util.StationSqlHelper(app()).getReadableDatabase();
        int n = (int) android.database.DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    private static String[] row(String file, int column, String value) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("standin.data", "stubs/server/data"), file));
        for (String line : lines) {
            String[] f = line.split("\t", -1);
            if (!line.startsWith("#") && f[column].equals(value)) {
                return f;
            }
        }
        throw new IllegalArgumentException(value + " not in " + file);
    }
}
