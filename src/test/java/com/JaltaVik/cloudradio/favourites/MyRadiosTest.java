/*
 * Robolectric tests for the custom stations ("my radios") screen, which is FragmentLoader at
 * position 2. They cover the add form (MyRadioActivity), the edit form (MyRadioActivity_update),
 * deletion through the selection mode and the Synchronise menu. Results are checked three ways: in
 * the myradios table, in the saved e-mails, and in what the server returned by Host.start kept
 * under a kind and a user id. One test follows a station from its stream link to a round trip
 * through the server. The other covers the refusals: a bad link, a missing logo, a rejected
 * e-mail, the station limit, an empty sync and a signed-out user.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.MyRadioActivity;
import com.JaltaVik.cloudradio.Activities.MyRadioActivity_update;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import server.StandInServer;

/** My radios (custom stations). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MyRadiosTest {
    /**
     * A stream link in the form Given.station builds for link 108, so station lookups and server
     * records can be matched against it.
     */
    private static final String STREAM = "http://stream.example/de-isar/108.mp3";
    /**
     * Assigned in setUp and used to read what the app sent to the server.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    /** More → my radios: FragmentLoader with the position the features list sends. */
    private static FragmentLoader myRadios() {
        // Each call builds a new screen, so the list is reloaded from the database.
        FragmentLoader screen = Robolectric.buildActivity(FragmentLoader.class,
                new Intent(Given.app(), FragmentLoader.class).putExtra("position", 2)).setup().visible().get();
        Ui.idle();
        return screen;
    }

    private static List<Station> saved() {
        // Custom stations live in the myradios table, loaded with the same Database call as the
        // starred ones.
        return Database.loadStations(Given.app(), "myradios");
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addFromTheStreamPlayEditShareDeleteAndSync() throws Exception {
        // User 7 with auto-sync off; the server's customs records are later read under this id.
        Given.signedIn(7, false);
        FragmentLoader screen = myRadios();
        // Ui.click finds the view carrying this text in the window and clicks it; the started
        // activity is then built from Ui.nextActivity.
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.my_radio_add_station));
        MyRadioActivity add = Robolectric.buildActivity(MyRadioActivity.class, Ui.nextActivity()).setup().visible().get();

        // "Try" reads the stream's own headers into the form.
        type(add, R.id.editText_add_url, STREAM);
        add.findViewById(R.id.button_add_try_me).performClick();
        // The name is polled because it is only filled after the stream's headers have been read.
        Ui.until("the stream's name", () -> "Isar Klassik".equals(((EditText) add.findViewById(R.id.editText_add_name)).getText().toString()));
        assertEquals("Classical", ((EditText) add.findViewById(R.id.editText_add_genre)).getText().toString());
        // "Get the logo" finds the station's logo through the image search.
        add.findViewById(R.id.button_add_get_it_logo).performClick();
        // The dialog the logo button opens is confirmed to start the image search.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the logo", () -> "http://cloudradio.example/logos/de-isar.png".equals(
                ((EditText) add.findViewById(R.id.editText_add_logo_url)).getText().toString()));
        android.widget.ImageView logo = add.findViewById(R.id.imageView_add_logo);
        // A BitmapDrawable not created from a resource (id -1) means the fetched image is shown
        // rather than a built-in placeholder.
        Ui.until("the logo shown", () -> logo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && shadowOf(logo.getDrawable()).getCreatedFromResId() == -1);
        type(add, R.id.editText_add_your_email, "listener@mail.example");
        add.findViewById(R.id.button_add_save).performClick();
        // The dialog that follows save is answered with its negative button; the station is still
        // expected to be saved.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, saved().size());
        assertEquals(STREAM, saved().get(0).listen_url);
        assertTrue(Database.loadEmails(Given.app()).contains("listener@mail.example"));
        // The suggestion is matched among the records kept under user 0 by its "website" field,
        // which carries the typed e-mail, and by its url.
        Ui.until("the radio sent to us", () -> server.kept("radiodata", 0).stream()
                .anyMatch(r -> "listener@mail.example".equals(((Map<?, ?>) r).get("website")) && STREAM.equals(((Map<?, ?>) r).get("url"))));

        // Back on the list: play, edit.
        screen = myRadios();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the card plays the station; the service intent must carry the saved link.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performClick();
        Intent[] play = new Intent[1];
        Ui.until("the player", () -> (play[0] = shadowOf(Given.app()).getNextStartedService()) != null);
        assertEquals(STREAM, play[0].getStringExtra("url"));

        // On a my-radios row this icon opens the edit form, prefilled with the saved name.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView_playlist).performClick();
        MyRadioActivity_update edit = Robolectric.buildActivity(MyRadioActivity_update.class, Ui.nextActivity()).setup().visible().get();
        assertEquals("Isar Klassik", ((EditText) edit.findViewById(R.id.editText_add_name)).getText().toString());
        type(edit, R.id.editText_add_name, "My Isar");
        edit.findViewById(R.id.button_add_save).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("My Isar", saved().get(0).name);

        // Synchronise: up, then down to a device without it.
        screen = myRadios();
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        // The first dialog's positive button picks the upload direction and the second confirms
        // it; the server then holds one customs record for user 7.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the radio on the server", () -> server.kept("customs", 7).size() == 1);
        assertEquals("My Isar", ((Map<?, ?>) server.kept("customs", 7).get(0)).get("name"));

        // Delete through the selection.
        list = screen.findViewById(R.id.recycler_view);
        // A long click starts the selection mode, whose ActionMode is read from the fragment's
        // private field.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performLongClick();
        Ui.idle();
        android.view.ActionMode mode = (android.view.ActionMode) field(fragmentOf(screen), "actionMode");
        mode.getMenu().performIdentifierAction(R.id.deleteAll, 0);
        Ui.idle();
        // Confirming the delete-all dialog removes the row from the table.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, saved().size());

        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        // Here the negative button picks the download direction, so the server's copy comes back
        // with the edited name and the original link.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the download", () -> saved().size() == 1);
        assertEquals("My Isar", saved().get(0).name);
        assertEquals(STREAM, saved().get(0).listen_url);
    }

    /**
     * Covers the refusals one after another on a single screen, so each step relies on the state
     * the one before leaves.
     */
    @Test
    public void refusesBadFormsTheMaximumAndAnEmptySync() throws Exception {
        Given.signedIn(7, false);
        FragmentLoader screen = myRadios();
        // Nothing to send: the server answers -2.
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("nothing to synchronise", () -> Ui.toastShown(Given.app().getString(R.string.SynchroDialog_Upload_Message_Error1)));

        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.my_radio_add_station));
        MyRadioActivity add = Robolectric.buildActivity(MyRadioActivity.class, Ui.nextActivity()).setup().visible().get();
        // A URL that is not a link is refused with error7 before anything is saved; the later
        // count of 1 comes from the valid save.
        type(add, R.id.editText_add_url, "not a link");
        type(add, R.id.editText_add_name, "Mine");
        type(add, R.id.editText_add_genre, "Pop");
        add.findViewById(R.id.button_add_save).performClick();
        assertEquals(Given.app().getString(R.string.my_radio_error7), Ui.toast());
        // No station of that name: no logo.
        add.findViewById(R.id.button_add_get_it_logo).performClick();
        // The search runs for the typed name "Mine", which matches no station, so the toast
        // reports the missing logo.
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        Ui.until("no logo", () -> ("Logo:" + Given.app().getString(R.string.Database_Error15)).equals(Ui.toast()));
        // An e-mail the validator refuses is not kept.
        type(add, R.id.editText_add_url, STREAM);
        // An address with no dot after the @ is refused by the validator; the station is still
        // saved but no e-mail is kept.
        type(add, R.id.editText_add_your_email, "listener@mail");
        add.findViewById(R.id.button_add_save).performClick();
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, saved().size());
        assertTrue(Database.loadEmails(Given.app()).isEmpty());

        // Starting at 1 counts the station saved above, so the table ends at exactly
        // MAX_CUSTOM_STATIONS rows, each with its own code and link.
        for (int i = 1; i < Database.MAX_CUSTOM_STATIONS; i++) {
            Station s = Given.station(108);
            s.station_code = "mine" + i;
            s.listen_url = STREAM + "?" + i;
            Database.InsertMyRadio(Given.app(), new StationSqlHelper(Given.app()).getWritableDatabase(), s);
        }
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.my_radio_add_station));
        // At the maximum the add button starts no activity and only shows the limit toast.
        assertNull(shadowOf(Given.app()).getNextStartedActivity());
        assertEquals(Given.app().getString(R.string.db_max_custom_station, Database.MAX_CUSTOM_STATIONS), Ui.toast());

        // Logged out: no sync.
        Given.app().getSharedPreferences("ResultLogin", Context.MODE_PRIVATE).edit().putLong("user_id", -1).apply();
        // A user id of -1 counts as signed out, so Synchronise only asks the user to log in.
        Ui.click(screen.getWindow().getDecorView(), Given.app().getString(R.string.BaseMenu_Synchronise));
        assertEquals(Given.app().getString(R.string.login_synchro), Ui.toast());
    }

    private static androidx.fragment.app.Fragment fragmentOf(FragmentLoader screen) {
        // The screen's single fragment sits in frameContainer; its actionMode field is read from
        // there.
        return screen.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only searches the object's own class, so the field must be declared on
        // the fragment class itself.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
