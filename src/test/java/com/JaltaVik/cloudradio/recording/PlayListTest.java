/*
 * Checks the playlist screen. setUp writes three 4096-byte files, stores them in the playlist
 * database in order, opens MyPlayListV2 and waits until its RecyclerView shows three rows. shown()
 * reads the titles on screen and stored() reads the database, so each test can compare what is
 * displayed with what was kept. drag() fakes touches: a down, twenty moves and an up sent to the
 * list, so the item touch helper sees a real drag or swipe.
 */
package com.JaltaVik.cloudradio.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.MyPlayListV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.util.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My playlist: MyPlayListV2 with SimpleItemTouchHelperCallbackPlayList.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    private Application app;
    private MyPlayListV2 activity;
    private RecyclerView list;
    /**
     * Same order as the database rows, so files.get(1) is Two.mp3.
     */
    private final List<File> files = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"One.mp3", "Two.mp3", "Three.mp3"}) {
            File f = new File(app.getExternalFilesDir(null), name);
            Files.write(f.toPath(), new byte[4096]);
            files.add(f);
            Database.InsertIntoMyPlayList(app, new MyPlayListClass(name, f.getAbsolutePath()));
            // Inserts are spaced 2 ms apart; the assertions expect the rows back in insertion
            // order.
            Thread.sleep(2);
        }
        activity = Robolectric.buildActivity(MyPlayListV2.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        assertTrue(Host.runUntil(() -> list.getChildCount() == 3, Duration.ofSeconds(15)));
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return names;
    }

    private static List<String> stored(Application app) {
        List<String> names = new ArrayList<>();
        for (MyPlayListClass m : Database.LoadMyPlayList(app))
            names.add(m.song_name);
        return names;
    }

    /** The centre of a view, in the list's coordinates. */
    private float[] centre(View v) {
        // Starts at the view's own centre and adds each ancestor's left and top up to the list. A
        // 40x40 handle at left 10 in a row at top 100 gives (30, 120). The view must sit inside
        // list, or the walk never reaches it.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        for (View p = v; p != list; p = (View) p.getParent()) {
            x += p.getLeft();
            y += p.getTop();
        }
        return new float[]{x, y};
    }

    /** A finger put down on the view, moved by (dx, dy) in small steps, then lifted. */
    private void drag(View from, float dx, float dy) throws InterruptedException {
        float[] c = centre(from);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        // Moves are 16 ms apart in event time, and the looper runs 20 ms after each, so each step
        // is handled before the next. Step i is at i/20 of (dx, dy), ending at the full offset.
        for (int i = 1; i <= 20; i++) {
            t += 16;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, c[0] + dx * i / 20, c[1] + dy * i / 20, 0));
            Host.runUntil(() -> false, Duration.ofMillis(20));
        }
        // The up is stamped 16 ms after the last move, then 200 ms are run so the list can settle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, c[0] + dx, c[1] + dy, 0));
        Host.runUntil(() -> false, Duration.ofMillis(200));
    }

    @Test
    public void listsThePlaylistAndATapPlaysTheFile() {
        assertEquals(Arrays.asList("One.mp3", "Two.mp3", "Three.mp3"), shown());
        // Tapping the second card starts the player with that file's path in MyAudioFilePath.
        list.getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(LocalPlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(files.get(1).getAbsolutePath(), play.getStringExtra("MyAudioFilePath"));
    }

    @Test
    public void dragByTheHandleReordersAndSwipeRemoves() throws Exception {
        // drag "One" below "Two" by its handle; the new order is kept once "Save" is pressed
        View handle = list.getChildAt(0).findViewById(R.id.imageView_playlist);
        // 1.5 row heights carries the first row's centre past the second row, which swaps them.
        drag(handle, 0, list.getChildAt(0).getHeight() * 1.5f);
        assertEquals(Arrays.asList("Two.mp3", "One.mp3", "Three.mp3"), shown());
        TextView save = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Save", save.getText().toString());
        // The new order shows at once but is written only after Save on the snackbar.
        save.performClick();
        assertTrue(Host.runUntil(() -> stored(app).equals(Arrays.asList("Two.mp3", "One.mp3", "Three.mp3")), Duration.ofSeconds(15)));

        // swipe "Three" away: gone at once, removed for good when the undo offer ends
        drag(list.getChildAt(2), list.getWidth(), 0);
        assertTrue(Host.runUntil(() -> shown().equals(Arrays.asList("Two.mp3", "One.mp3")), Duration.ofSeconds(15)));
        // The database keeps Three until the undo offer ends, so this waits up to 10 seconds.
        assertTrue(Host.runUntil(() -> stored(app).equals(Arrays.asList("Two.mp3", "One.mp3")), Duration.ofSeconds(10)));
    }
}
