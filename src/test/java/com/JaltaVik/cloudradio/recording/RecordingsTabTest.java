/*
 * Exercises the recordings tab of the stations screen. setUp clears the static Utils instance and
 * creates two station folders under the recordings directory, one holding a copy of the tone. It
 * then launches TabStationsActivityV2 and selects tab 1, whose RecyclerView lists folders and
 * files. row() waits for a titled row and forces a layout pass on each poll so new rows get views.
 * menu() and rename() drive a row's popup menu and the rename dialog, and find() searches view
 * trees by text or type. The tests cover playing a recording, the file menu, multi-select
 * deletion, the arc menu and the storage screen.
 */
package com.JaltaVik.cloudradio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.MyPlayListV2;
import com.JaltaVik.cloudradio.Activities.StorageSpaceActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.fragments.Recording_FragmentV3;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The recordings tab: Recording_FragmentV3 with FolderAdapter and FolderLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTabTest {
    private Application app;
    private Activity activity;
    private RecyclerView list;
    private File station;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field utils = Utils.class.getDeclaredField("sInstance"); // holds an earlier test's context
        utils.setAccessible(true);
        utils.set(null, null);
        // Only this folder gets a file; the other station folder stays empty.
        station = new File(RecordingsManager.getRecordDir(app), "Spreewelle");
        station.mkdirs();
        byte[] tone = Files.readAllBytes(new File("stubs/server/data/tone.mp3").toPath());
        Files.write(new File(station, "Nora Okafor - Morning Road.mp3").toPath(), tone);
        new File(RecordingsManager.getRecordDir(app), "Kiezradio").mkdirs();
        // Tab 1 is selected right after setup, which brings up the recordings list.
        activity = Robolectric.buildActivity(TabStationsActivityV2.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        list = activity.findViewById(R.id.recyclerview);
    }

    /** The row whose title is the text, once the list shows it. */
    private View row(String title) throws InterruptedException {
        // A one-element array lets the lambda hand the found row back out.
        View[] found = new View[1];
        assertTrue(title, Host.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.folder_title);
                if (t.getText().toString().equals(title)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            // When the title is missing, the list is measured and laid out at 1080x1920, so
            // adapter changes turn into child views before the next poll.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return false;
        }, Duration.ofSeconds(10)));
        return found[0];
    }

    private List<String> titles() {
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.folder_title)).getText().toString());
        return titles;
    }

    @Test
    public void tapAFolderThenARecordingPlaysIt() throws Exception {
        // A one-byte .ts file is added before the folder is opened, for the rename check at the
        // end.
        Files.write(new File(station, "Evening Show.ts").toPath(), new byte[]{1});
        row("Spreewelle");
        // The ".." row leads, followed by the two station folders.
        assertEquals(java.util.Arrays.asList("..", "Kiezradio", "Spreewelle"), titles());
        row("Spreewelle").performClick();
        View file = row("Nora Okafor - Morning Road.mp3");
        assertEquals("19.8  Ko", ((TextView) file.findViewById(R.id.folder_size)).getText().toString());

        // A tap starts the player with ACTION_PLAY and the path. It also adds the file to the
        // playlist database as its only entry and refreshes the static list the player walks.
        file.performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(LocalPlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(LocalPlayerService.ACTION_PLAY, play.getAction());
        String path = new File(station, "Nora Okafor - Morning Road.mp3").getAbsolutePath();
        assertEquals(path, play.getStringExtra("MyAudioFilePath"));
        List<MyPlayListClass> playList = Database.LoadMyPlayList(app);
        assertEquals(1, playList.size());
        assertEquals(path, playList.get(0).path);
        assertEquals(1, TabStationsActivityV2.myPlayListClassList.size()); // the list the player goes through

        // a renamed recording keeps its own type
        rename(row("Evening Show.ts"), "Late Show");
        assertTrue(new File(station, "Late Show.ts").exists());
    }

    private View arcMenu() {
        // Searches the activity's fragments for the recordings fragment and returns its arc menu,
        // or null when none is attached.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof Recording_FragmentV3)
                return f.getView().findViewById(R.id.arcMenu);
        return null;
    }

    /** Opens the row's menu (its "more" icon) and picks the item. */
    private void menu(View row, int item) {
        // The popup's ListView holds MenuItems. The one with the wanted id is clicked by position;
        // an id not found fails the test.
        row.findViewById(R.id.imageView_more).performClick();
        ListView items = (ListView) find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    private void rename(View row, String name) {
        menu(row, R.id.play_rename);
        // The latest dialog is the rename prompt. Its first EditText gets the name, OK is pressed,
        // and the main looper is idled so the rename and its toast finish before returning.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals text, checking a view before its
     * children; returns null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View e = find(((ViewGroup) v).getChildAt(i), text);
                if (e != null)
                    return e;
            }
        return null;
    }

    /**
     * Same depth-first walk, matching the first view that is an instance of type.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View e = find(((ViewGroup) v).getChildAt(i), type);
                if (e != null)
                    return e;
            }
        return null;
    }

    @Test
    public void fileMenuAndMultiSelectAndArcMenu() throws Exception {
        row("Spreewelle").performClick();
        File file = new File(station, "Nora Okafor - Morning Road.mp3");

        // Adding twice shows the inserted toast and then the already-in-playlist toast, so a
        // duplicate is refused.
        menu(row(file.getName()), R.id.add_playlist);
        assertEquals(app.getString(R.string.file_insert_playlist), ShadowToast.getTextOfLatestToast());
        menu(row(file.getName()), R.id.add_playlist);
        assertEquals(app.getString(R.string.file_already_playlist), ShadowToast.getTextOfLatestToast());

        menu(row(file.getName()), R.id.share_file);
        // Share starts an intent that wraps the share intent in EXTRA_INTENT. Its stream is a
        // content URI from the app's provider, and opening the file externally uses that same URI.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.JaltaVik.cloudradio.adapters.provider", uri.getAuthority());
        menu(row(file.getName()), R.id.play_extern);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());

        // rename: an empty name and an existing name are refused, then the file takes the new name
        Files.write(new File(station, "Taken.mp3").toPath(), new byte[]{1});
        rename(row(file.getName()), " ");
        assertEquals(app.getString(R.string.file_empty), ShadowToast.getTextOfLatestToast());
        rename(row(file.getName()), "Taken");
        assertEquals(app.getString(R.string.file_exist), ShadowToast.getTextOfLatestToast());
        // The colon becomes an underscore and .mp3 is kept.
        rename(row(file.getName()), "Morning: Road");
        assertEquals(app.getString(R.string.file_rename_success), ShadowToast.getTextOfLatestToast());
        File renamed = new File(station, "Morning_ Road.mp3");
        assertTrue(renamed.exists() && !file.exists());

        // long press selects, "Select all" selects all, "Delete selected" removes the selected files
        assertFalse(row(renamed.getName()).performLongClick());
        // The adapter's actionMode is read by reflection, since the test has no other handle on
        // the mode.
        java.lang.reflect.Field field = list.getAdapter().getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) field.get(list.getAdapter());
        assertEquals("1", mode.getTitle());
        // In this mode the delete item selects all, raising the count to 2: the renamed file and
        // Taken.mp3. deleteAll then asks for confirmation.
        assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));
        assertEquals("2", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.deleteAll, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Files " + app.getString(R.string.deleted_success), ShadowToast.getTextOfLatestToast());
        // With both files gone the folder is empty and only ".." is listed.
        assertEquals(0, station.list().length);
        assertEquals(java.util.Arrays.asList(".."), titles());

        // the arc menu: the playlist, the storage screen, back to the default folder
        View arc = arcMenu();
        find(arc, app.getString(R.string.my_playlist)).performClick();
        assertEquals(MyPlayListV2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        find(arc, app.getString(R.string.storage_space)).performClick();
        assertEquals(StorageSpaceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Default folder returns to the recordings root, which lists both station folders again.
        find(arc, app.getString(R.string.default_folder)).performClick();
        row("Kiezradio");
        assertEquals(java.util.Arrays.asList("..", "Kiezradio", "Spreewelle"), titles());
    }

    @Test
    public void storageScreenFromTheArcMenuShowsTheRecordingsFolderAndItsSize() throws Exception {
        // A 2000-byte file at the root. The expected text counts 2 files: this one and the tone
        // copy.
        Files.write(new File(RecordingsManager.getRecordDir(app), "old.mp3").toPath(), new byte[2000]);
        row("Spreewelle");
        find(arcMenu(), app.getString(R.string.storage_space)).performClick();
        StorageSpaceActivity storage = Robolectric.buildActivity(StorageSpaceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView recordings = storage.findViewById(R.id.storage_recordings);
        // The size text is filled in later, so the test waits until it is not empty.
        assertTrue(Host.runUntil(() -> recordings.getText().length() > 0, Duration.ofSeconds(15)));
        assertEquals(RecordingsManager.getRecordDir(app), ((TextView) storage.findViewById(R.id.storage_folder)).getText().toString());
        assertEquals(app.getString(R.string.storage_recordings_size, "21.7 KB", 2), recordings.getText().toString());
        // Free space depends on the machine, so only its format is checked.
        assertTrue(((TextView) storage.findViewById(R.id.storage_free)).getText().toString().matches("Free: [\\d.,]+ [KMGT]?B"));
    }
}
