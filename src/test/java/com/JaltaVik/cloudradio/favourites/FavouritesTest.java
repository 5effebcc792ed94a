/*
 * Tests the favourites tab of the main tabs screen, with stations seeded through Given by link id
 * and an account and server from Given and Host.start. open builds the activity and stores the
 * FavouriteStationsV2 fragment's view and its RecyclerView in fields that shownNames and menu
 * read, so every test seeds first, then calls open, then uses those helpers. Results are checked
 * in three places: the titles of the laid-out rows, the station table read through Database or a
 * raw query, and the started service or activity intents. The tests cover layout toggles, the
 * pull-down filter, playing, drag reordering, multi-select deletion, the stream chooser, server
 * sync with its maintenance and refusal cases, and file backup and restore.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.fragments.FavouriteStationsV2;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The favourites tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class FavouritesTest {
    private StandInServer server;
    /**
     * Set by open and null before it; tab and list belong to the favourites fragment of this
     * activity.
     */
    private TabStationsActivityV2 activity;
    private View tab;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private void open() {
        activity = Robolectric.buildActivity(TabStationsActivityV2.class).setup().visible().get();
        // The last FavouriteStationsV2 among the fragments supplies the view; if none is attached,
        // tab stays null and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavouriteStationsV2) {
                tab = f.getView();
            }
        }
        list = tab.findViewById(R.id.recycler_view);
        // Idling lets the list load the seeded stations before any test reads it.
        Ui.idle();
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read; the tall screen set in Config lets every seeded row be
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private static List<String> savedCodes() {
        List<String> codes = new ArrayList<>();
        // Codes come in the order Database.loadStations returns the station table.
        for (Station s : Database.loadStations(Given.app(), "station")) {
            codes.add(s.station_code);
        }
        return codes;
    }

    private void menu(int label) {
        // Clicks whichever view inside the tab shows the given string resource, so menu entries
        // are found by their text.
        Ui.click(tab, Given.app().getString(label));
    }

    @Test
    public void listGridFilterPlayAndAdd() throws Exception {
        Given.favourites(101, 108, 112);
        open();
        // Link ids 101, 108 and 112 are the stations coded de-spree, de-isar and de-hafen; they
        // show in the reverse of the seeding order, which here is also alphabetical.
        assertEquals(List.of("Hafenwelle", "Isar Klassik", "Spreewelle"), shownNames());

        menu(R.string.GridListDisplay);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The same entry switches to a grid and back again.
        menu(R.string.GridListDisplay);
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));

        // Pulling the list down opens the name filter (the layout's pull animation ends by calling its listener).
        SwipeRefreshLayout pull = tab.findViewById(R.id.swipeRefreshLayout);
        assertTrue(pull.isEnabled());
        // The refresh listener sits in SwipeRefreshLayout's private mListener field, so it is read
        // by reflection and called without a gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.LinearLayoutFilter).getVisibility());
        ((EditText) tab.findViewById(R.id.searchField)).setText("isar");
        Ui.idle();
        assertEquals(List.of("Isar Klassik"), shownNames());

        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent[] play = new Intent[1];
        // Polls until the player service is started, keeping it in a one-slot array because the
        // lambda can't assign a local.
        Ui.until("the player", () -> (play[0] = shadowOf(Given.app()).getNextStartedService()) != null);
        assertEquals("com.msoft.cloudradio.player.ACTION_PLAY", play[0].getAction());
        // The played URL must be link 108's, the one row the filter left.
        assertEquals(Given.station(108).listen_url, play[0].getStringExtra("url"));

        menu(R.string.floating_menu_add_new_station);
        Intent add = shadowOf(Given.app()).getNextStartedActivity();
        assertEquals(FragmentLoader.class.getName(), add.getComponent().getClassName());
        // Adding a station opens FragmentLoader with position 1.
        assertEquals(1, add.getIntExtra("position", 0));
    }

    @Test
    public void reorderByDragAndSave() throws Exception {
        Given.favourites(101, 108, 112);
        open();
        menu(R.string.reorder_favorite);
        Ui.idle();
        // Reorder mode shows each row's drag handle.
        View handle = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ImageViewReorder);
        assertEquals(View.VISIBLE, handle.getVisibility());
        int[] at = new int[2], origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // The touch point is the handle's centre in list coordinates: the window positions are
        // subtracted and half the size is added; a handle at (350, 220) in a list at (0, 120), 48
        // by 48, gives (374, 124).
        float x = at[0] - origin[0] + handle.getWidth() / 2f, y = at[1] - origin[1] + handle.getHeight() / 2f;
        float rowHeight = list.getLayoutManager().findViewByPosition(0).getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves, 20 ms apart, carry the finger 1.2 row heights down, idling after each so
        // the drag helper can respond; with 200-pixel rows each step is 12 pixels, and dropping
        // past the second row swaps the first two.
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * rowHeight * 1.2f / 20, 0));
            Ui.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y + rowHeight * 1.2f, 0));
        // Idling inside the wait lets the drop settle before the titles are compared.
        Ui.until("the drop", () -> {
            Ui.idle();
            return List.of("Isar Klassik", "Hafenwelle", "Spreewelle").equals(shownNames());
        });
        // Save is the snackbar's action; the new order is written to the station table.
        Ui.click(activity.getWindow().getDecorView(), Given.app().getString(R.string.snack_bar_save));
        // Saved newest first: latest insert time, then (same millisecond) latest row.
        Ui.until("the saved order", () -> {
            List<String> codes = new ArrayList<>();
            android.database.sqlite.SQLiteDatabase db = new com.JaltaVik.cloudradio.util.StationSqlHelper(Given.app()).getReadableDatabase();
            // A raw query sorts by inserted_at and then rowid, both newest first, and must give
            // the codes in the dragged order.
            android.database.Cursor c = db.query("station", new String[]{"station_code"}, null, null, null, null, "inserted_at DESC, rowid DESC");
            while (c.moveToNext()) {
                codes.add(c.getString(0));
            }
            c.close();
            db.close();
            return List.of("de-isar", "de-hafen", "de-spree").equals(codes);
        });
    }

    @Test
    public void selectSeveralAndDelete() throws Exception {
        Given.favourites(101, 108, 112);
        open();
        // A long click on row 0 starts selection mode; the mode is read from the fragment's
        // actionMode field.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performLongClick();
        Ui.idle();
        android.view.ActionMode mode = (android.view.ActionMode) field(fragment(), "actionMode");
        // the selection bar's items do what their titles say
        mode.getMenu().performIdentifierAction(titled(mode.getMenu(), "Select all"), 0);
        assertEquals("3", String.valueOf(mode.getTitle()));
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.card_view).performClick();
        Ui.idle();
        assertEquals("2", String.valueOf(mode.getTitle()));
        mode.getMenu().performIdentifierAction(titled(mode.getMenu(), Given.app().getString(R.string.delete_selected)), 0);
        Ui.idle();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("de-isar"), savedCodes());
        assertEquals(List.of("Isar Klassik"), shownNames());
    }

    private static int titled(android.view.Menu menu, String title) {
        // Returns the id of the first item whose title equals the text, or fails the test naming
        // the title.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) return menu.getItem(i).getItemId();
        }
        throw new AssertionError("no item titled " + title);
    }

    @Test
    public void streamChooserSwitchesTheStream() throws Exception {
        Given.favourites(101);
        open();
        ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.linearLayoutStreamDetails)).getChildAt(0).performClick();
        Ui.idle();
        android.app.Dialog chooser = Ui.dialog();
        android.widget.RadioGroup streams = chooser.findViewById(R.id.radioGroupStreams);
        // Station de-spree has the streams 101 and 102; the current one, 101, is checked first,
        // and choosing the second and updating stores link 102 and its URL.
        Ui.until("the streams of the station", () -> streams.getChildCount() == 2);
        assertTrue(((android.widget.RadioButton) streams.getChildAt(0)).isChecked());
        streams.getChildAt(1).performClick();
        chooser.findViewById(R.id.update_button).performClick();
        Ui.idle();
        assertEquals(102, Database.loadStationByStationCode(Given.app(), "de-spree").link_id);
        assertEquals(Given.station(102).listen_url, Database.loadStationByStationCode(Given.app(), "de-spree").listen_url);
    }

    @Test
    public void manualSyncUploadDownloadUpgradeAndRefusal() throws Exception {
        // User 6 is the account whose favourites the server keeps.
        Given.signedIn(6, false);
        Given.favourites(101, 108);
        open();
        menu(R.string.BaseMenu_Synchronise);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // Yes then No uploads; the server keeps link ids newest first, and the toast reports the
        // count, two.
        Ui.until("the favourites on the server", () -> server.kept("favourites", 6).equals(List.of(108, 101)));
        Ui.until("the count", () -> Ui.toastShown(Given.app().getString(R.string.SynchroDialog_Upload_Message_Success1) + " 2 "
                + Given.app().getString(R.string.SynchroDialog_Upload_Message_Success2)));

        // Download, keeping what this device has: the cloud's stations are added.
        Database.ClearDatabaseTable(Given.app());
        Given.favourites(112);
        // (A download replacing them, "No", while the server is under maintenance keeps them.)
        server.setMaintenance("Back at noon");
        menu(R.string.BaseMenu_Synchronise);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // No then No is a download that replaces local data; under maintenance it is refused with
        // the message and the single station stays.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        Ui.until("the maintenance message", () -> Ui.toastShown("Back at noon"));
        assertEquals(1, savedCodes().size());
        server.setMaintenance("");
        menu(R.string.BaseMenu_Synchronise);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // No then Yes downloads and keeps local data, adding the two stations from the server.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the download", () -> savedCodes().size() == 3);

        // The upgrade brings the server's current data for every favourite.
        android.content.ContentValues stale = new android.content.ContentValues();
        stale.put("name", "Old name");
        stale.put("listen_url", "http://stream.example/old");
        android.database.sqlite.SQLiteDatabase db = new com.JaltaVik.cloudradio.util.StationSqlHelper(Given.app()).getWritableDatabase();
        // A stale name and URL are written straight into de-spree so the upgrade has something to
        // correct.
        db.update("station", stale, "station_code=?", new String[]{"de-spree"});
        db.close();
        menu(R.string.BaseMenu_Synchronise);
        // The neutral button upgrades: each favourite takes the server's current data, so the name
        // comes back and all three URLs match their links.
        Ui.press(DialogInterface.BUTTON_NEUTRAL);
        Ui.until("the upgrade", () -> {
            Station spree = Database.loadStationByStationCode(Given.app(), "de-spree");
            return spree != null && spree.name.equals("Spreewelle");
        });
        Ui.until("all three upgraded", () -> savedCodes().size() == 3);
        for (int link : new int[]{101, 108, 112}) {
            assertEquals(Given.station(link).listen_url, Database.loadStationByStationLinkId(Given.app(), link).listen_url);
        }

        // An account the server doesn't know: refused.
        Given.signedIn(99, false);
        menu(R.string.BaseMenu_Synchronise);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the refusal", () -> Ui.toastShown(Given.app().getString(R.string.SynchroDialog_Upload_Message_Error2)));
    }

    @Test
    public void backupAndRestore() throws Exception {
        Given.favourites(101, 108);
        open();
        // The backup file lives in a Backup folder inside the recordings directory.
        java.io.File file = new java.io.File(com.JaltaVik.cloudradio.players.recording.RecordingsManager.getRecordDir(Given.app())
                + "/Backup/BackUpCloudRadioPro.cr");
        menu(R.string.backup_restore);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(file.exists());
        // Yes backs up two stations, and backing up again still holds two, so the second backup
        // overwrites the first rather than adding to it.
        assertEquals(2, com.JaltaVik.cloudradio.util.StoreInFile.importFromFile(file.getPath()).size());
        assertEquals(2, list.getAdapter().getItemCount());
        menu(R.string.backup_restore);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, com.JaltaVik.cloudradio.util.StoreInFile.importFromFile(file.getPath()).size());

        Database.ClearDatabaseTable(Given.app());
        menu(R.string.backup_restore);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // After the table is cleared, No lists the backup files; choosing the first restores both
        // stations with their URLs.
        android.widget.ListView files = ((androidx.appcompat.app.AlertDialog) Ui.dialog()).getListView();
        assertEquals("BackUpCloudRadioPro.cr", String.valueOf(files.getAdapter().getItem(0)));
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Ui.until("the restore", () -> savedCodes().size() == 2);
        assertEquals(Given.station(108).listen_url, Database.loadStationByStationCode(Given.app(), "de-isar").listen_url);
        Ui.until("the list", () -> list.getAdapter().getItemCount() == 2);

        // a file that holds anything but stations is refused
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(file))) {
            // A serialized list of Date objects, not stations, must make the import throw
            // InvalidClassException.
            out.writeObject(new ArrayList<>(List.of(new java.util.Date())));
        }
        org.junit.Assert.assertThrows(java.io.InvalidClassException.class,
                () -> com.JaltaVik.cloudradio.util.StoreInFile.importFromFile(file.getPath()));

        // where the backup folder can't be made, Restore says that there is no backup
        java.io.File records = file.getParentFile().getParentFile();
        // Deletes the file, the Backup folder and the recordings directory, then puts a plain file
        // at that directory's path so the folder cannot be made; each step must succeed for the
        // assert to pass.
        assertTrue(file.delete() && file.getParentFile().delete() && records.delete() && records.createNewFile());
        menu(R.string.backup_restore);
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        android.widget.TextView message = Ui.dialog().findViewById(android.R.id.message);
        // The restore dialog's message then ends with backup_folder_empty.
        assertTrue(String.valueOf(message.getText()).endsWith(Given.app().getString(R.string.backup_folder_empty)));
    }

    private Fragment fragment() {
        // Finds the favourites fragment the same way open does, returning null when none is
        // attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FavouriteStationsV2) {
                return f;
            }
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
