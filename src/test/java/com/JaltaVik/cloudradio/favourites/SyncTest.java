/*
 * Robolectric tests for the sync that runs when synced screens come up and for push handling.
 * Resuming the tabs activity uploads the starred stations for a signed-in user with auto-sync on
 * and registers the push token. Resuming FragmentLoader at positions 3 and 2 uploads liked songs
 * and custom radios. Push messages are delivered straight to SynchroFirebaseMessagingService: "1"
 * syncs favourites, "2" liked songs and "3" custom radios. Results are checked in the server's
 * kept records, in the local tables and in toasts and notifications.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.services.SynchroFirebaseMessagingService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The automatic sync on resume of the synced screens, the push token, and the push message. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Assigned in setUp and used to read what the app sent, per kind and user id.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Host.start();
        // FirebaseApp is set up before any activity is built, so the token request on resume finds
        // the default app.
        PushHost.start();
    }

    private static void push(String message) {
        Bundle data = new Bundle();
        data.putString("message", message);
        // The service is created and called directly with a RemoteMessage whose data holds only
        // the "message" key.
        Robolectric.buildService(SynchroFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    private static List<Integer> localLinkIds() {
        List<Integer> ids = new ArrayList<>();
        for (Station s : Database.loadStations(Given.app(), "station")) {
            // Starred stations are compared by link id, the id Given.station takes.
            ids.add(s.link_id);
        }
        return ids;
    }

    private static void nextSecondAfter(long seconds) throws InterruptedException {
        // Polls until wall-clock seconds pass the given value; for example, a value of 100 waits
        // until 101000 ms.
        Ui.until("the next second", () -> System.currentTimeMillis() / 1000 > seconds);
    }

    @Test
    public void resumeUploadsAndRegistersTokenThenPushDownloads() throws Exception {
        // User 4 with auto-sync on, so resuming a synced screen starts its sync.
        Given.signedIn(4, true);
        Given.favourites(101, 108);
        Robolectric.buildActivity(TabStationsActivityV2.class).setup();
        // The server is expected to hold the two favourites in reverse order of starring, 108 then
        // 101.
        Ui.until("the favourites on the server", () -> server.kept("favourites", 4).equals(Arrays.asList(108, 101)));
        Ui.until("the token saved", () -> new TinyDB(Given.app()).getBoolean("savedToken"));
        Map<?, ?> token = (Map<?, ?>) server.kept("tokens", 4).get(0);
        assertTrue(String.valueOf(token.get("token")).startsWith("token-"));
        // After a sync the favourites-changed flag reads 1.
        assertEquals(1, Database.getFavChanged(Given.app()));

        // The liked songs and my radios screens sync theirs when they come up.
        Given.bookmark("Nora Okafor - Morning Road", "Spreewelle", "de-spree");
        Robolectric.buildActivity(FragmentLoader.class, new Intent(Given.app(), FragmentLoader.class).putExtra("position", 3)).setup();
        Ui.until("the songs on the server", () -> server.kept("bookmarks", 4).size() == 1);
        Database.InsertMyRadio(Given.app(), new com.JaltaVik.cloudradio.util.StationSqlHelper(Given.app()).getWritableDatabase(), Given.station(107));
        // Stamping the custom-radio change time is what marks the new row for upload on the next
        // resume.
        Database.setLastUpdateCustomRadio(Given.app());
        Robolectric.buildActivity(FragmentLoader.class, new Intent(Given.app(), FragmentLoader.class).putExtra("position", 2)).setup();
        Ui.until("the radio on the server", () -> server.kept("customs", 4).size() == 1);

        // Changes made after a sync (in a later second: the server compares seconds) go up on the next resume.
        nextSecondAfter(Database.getLastUpdate(Given.app()));
        Given.favourites(107);
        Robolectric.buildActivity(TabStationsActivityV2.class).setup();
        Ui.until("the new favourite on the server", () -> server.kept("favourites", 4).contains(107));
        nextSecondAfter(Database.getLastUpdateCustomRadio(Given.app()));
        Database.InsertMyRadio(Given.app(), new com.JaltaVik.cloudradio.util.StationSqlHelper(Given.app()).getWritableDatabase(), Given.station(112));
        Database.setLastUpdateCustomRadio(Given.app());
        Robolectric.buildActivity(FragmentLoader.class, new Intent(Given.app(), FragmentLoader.class).putExtra("position", 2)).setup();
        Ui.until("the new radio on the server", () -> server.kept("customs", 4).size() == 2);

        // The same account on a device without them: the push names the favourites, the server's copy comes down.
        Database.ClearDatabaseTable(Given.app());
        Database.setLastUpdateFromServer(Given.app(), 0);
        push("1");
        Ui.until("the favourites downloaded", () -> localLinkIds().size() == 3);
        assertTrue(localLinkIds().containsAll(Arrays.asList(101, 107, 108)));
        // Station 108 comes back under code de-isar with its original listen link.
        assertEquals(Given.station(108).listen_url, Database.loadStationByStationCode(Given.app(), "de-isar").listen_url);
    }

    @Test
    public void syncCodesPermissionsAndTheKindsAPushNames() throws Exception {
        NotificationManager notifications = (NotificationManager) Given.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // No auto-sync switch: a push is ignored.
        Given.signedIn(5, false);
        push("1");
        // With auto-sync off a push shows no notification.
        assertEquals(0, shadowOf(notifications).size());

        // An account not confirmed: the server answers -5, sync disabled.
        Given.signedIn(2, true);
        push("1");
        // For user 2 a push shows the sync notification and, on the server's answer, the
        // sync_disabled toast.
        assertTrue(shadowOf(notifications).getNotification(NotificationIds.NOTIFICATION_SYNC_FAV) != null);
        Ui.until("sync disabled", () -> Ui.toastShown(Given.app().getString(R.string.sync_disabled)));

        // Nothing changed on either side: 0, done; the flag then holds off the sync on resume.
        Given.signedIn(5, true);
        push("1");
        Ui.until("sync done", () -> Ui.toastShown(Given.app().getString(R.string.sync_stations_done)));
        // An answer of 0 finishes the sync and leaves the changed flag at 1, which holds off the
        // sync on resume.
        assertEquals(1, Database.getFavChanged(Given.app()));

        // "2" syncs the liked songs: up (2) from this device, then down (1) to one without them.
        Given.bookmark("Artist A - Song B", "Spreewelle", "de-spree");
        push("2");
        // The first "2" push uploads the one bookmark made above for user 5.
        Ui.until("the songs on the server", () -> server.kept("bookmarks", 5).size() == 1);
        Database.ClearDatabaseTable_Bookmark(Given.app());
        Database.setLastUpdateFromServerBookmark(Given.app(), 0);
        // After the bookmark table is cleared and its server time zeroed, the second "2" push
        // brings the row back.
        push("2");
        Ui.until("the songs downloaded", () -> Given.count("bookmark") == 1);

        // "3" syncs the custom radios.
        android.database.sqlite.SQLiteDatabase db = new com.JaltaVik.cloudradio.util.StationSqlHelper(Given.app()).getWritableDatabase();
        Database.InsertMyRadio(Given.app(), db, Given.station(107));
        db.close();
        Database.setLastUpdateCustomRadio(Given.app());
        push("3");
        Ui.until("the radio on the server", () -> server.kept("customs", 5).size() == 1);
        // The custom radio reaches the server with station 107's listen link as its url.
        assertEquals(Given.station(107).listen_url, ((Map<?, ?>) server.kept("customs", 5).get(0)).get("url"));

        // A new push token goes straight to the server.
        Robolectric.buildService(SynchroFirebaseMessagingService.class).create().get().onNewToken("token-renewed");
        // onNewToken sets the saved flag and the new token is kept under user 5.
        assertTrue(new TinyDB(Given.app()).getBoolean("savedToken"));
        assertTrue(server.kept("tokens", 5).stream().anyMatch(t -> "token-renewed".equals(((Map<?, ?>) t).get("token"))));
    }
}
