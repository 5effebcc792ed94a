/*
 * Opening StationSqlHelper's writable database makes it create its schema. The test then compares
 * the set of user tables against exactly fourteen names.
 */
package com.JaltaVik.cloudradio.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class StationSqlHelperTest {

    @Test
    public void createsEveryTableOfItsSchema() {
        SQLiteDatabase db = new StationSqlHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Set<String> tables = new TreeSet<>();
        // SQLite's own sqlite_ tables and Android's android_metadata are left out. The TreeSet
        // makes the comparison ignore order, and a failure shows any missing or extra name.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Current_station", "alarms", "bookmark", "gdrive", "genres",
                "history", "lastsongs", "myradios", "playlist", "recent", "record", "schedules", "search", "station")), tables);
    }
}
