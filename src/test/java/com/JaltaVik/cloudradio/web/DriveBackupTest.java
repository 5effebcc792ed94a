/*
 * Tests the Drive backup end to end. Two recordings are written under the app's record directory,
 * and DriveActivity's sign-in request is answered with an account name. The test then waits for
 * the storage view and presses upload. The server's Drive for that account must then mirror the
 * folder tree, and the local gdrive rows must be marked uploaded. DriveJobService then uploads a
 * third recording by itself, and sign-out hides the storage view and leaves no signed-in account.
 */
package com.JaltaVik.cloudradio.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Activities.DriveActivity;
import com.JaltaVik.cloudradio.GDrive.DriveJobService;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.DriveModel;
import com.JaltaVik.cloudradio.host.Host;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.GoogleDrive;
import server.StandInServer;

/**
 * The Drive backup: sign in through the sign-in screen (the host's part picks the account), the
 * storage shown from the Drive stand-in, the recordings uploaded folder by folder and their rows
 * marked; the periodic job uploads what is new; sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
    /**
     * Returned as the sign-in result and used as the key for the server's file list.
     */
    private static final String ACCOUNT = "listener@example.com";

    /**
     * Writes size bytes where byte i is (byte) (i * 31 + size), so content depends on both
     * position and size; for size 1000, byte 0 is (byte) 1000 = -24. Parent folders are created,
     * and the bytes are returned for comparison.
     */
    private static byte[] recording(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + size);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /**
     * Both conditions are needed: the row count alone can be reached before rows leave
     * NOT_YET_UPLODED.
     */
    private static boolean allUploaded(Application app, int rows) {
        return Database.loadAllDriveTable(app).size() == rows
                && Database.loadAllDriveTableByStatus(app, DriveModel.GDriveStatus.NOT_YET_UPLODED.toString()).isEmpty();
    }

    @Test
    public void signInThenBackUpTheRecordings() throws Exception {
        StandInServer server = Host.start();
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(RecordingsManager.getRecordDir(app));
        Map<String, byte[]> recorded = new HashMap<>();
        // One file sits in a subfolder and one at the root, so the upload must create a de-spree
        // folder. The expected four Drive files are the root folder, de-spree and the two
        // recordings.
        recorded.put("Morning Road.mp3", recording(new File(root, "de-spree/Morning Road.mp3"), 300_000));
        recorded.put("River Garden.mp3", recording(new File(root, "River Garden.mp3"), 1_000));

        DriveActivity screen = Robolectric.buildActivity(DriveActivity.class).setup().get();
        Button sign = screen.findViewById(R.id.sign_up_out_gdrive);
        View storage = screen.findViewById(R.id.DriveView);
        assertEquals("Sign in", sign.getText().toString());
        assertEquals(View.GONE, storage.getVisibility());

        sign.performClick();
        // The sign-in screen is never run; its result is delivered directly as RESULT_OK with the
        // account name.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        assertTrue("no storage shown", Host.runUntil(() -> storage.getVisibility() == View.VISIBLE, Duration.ofSeconds(20)));
        assertEquals("Sign out", sign.getText().toString());
        // 15 × 2^30 = 16 106 127 360 bytes, passed through Utils.getReadableBytes and then the
        // total_space_s format.
        assertEquals(String.format(screen.getString(R.string.total_space_s), Utils.getReadableBytes(15.0 * (1L << 30))),
                ((TextView) screen.findViewById(R.id.drive_total_space)).getText().toString());

        screen.findViewById(R.id.uploadbtn).performClick();
        assertTrue("not all uploaded", Host.runUntil(() -> allUploaded(app, 4), Duration.ofSeconds(60)));
        List<GoogleDrive.DriveFile> files = server.drive.files(ACCOUNT);
        Map<String, GoogleDrive.DriveFile> byName = new HashMap<>();
        for (GoogleDrive.DriveFile f : files) byName.put(f.name, f);
        assertEquals(4, files.size());
        // The root folder on Drive has the local record directory's name and no parents. Parent
        // ids must reproduce the local nesting.
        String rootId = byName.get(root.getName()).id;
        assertTrue(byName.get(root.getName()).parents.isEmpty());
        assertEquals(List.of(rootId), byName.get("de-spree").parents);
        assertEquals(List.of(byName.get("de-spree").id), byName.get("Morning Road.mp3").parents);
        assertEquals(List.of(rootId), byName.get("River Garden.mp3").parents);
        // Each uploaded file's content must match the written bytes exactly.
        for (String name : recorded.keySet()) assertArrayEquals(recorded.get(name), byName.get(name).content);
        // The local row for a file stores the Drive id it got.
        assertEquals(byName.get("Morning Road.mp3").id,
                Database.getDriveModelByPath(app, new File(root, "de-spree/Morning Road.mp3").getAbsolutePath()).getDrive_id());

        // a new recording: the periodic job, run as the job scheduler runs it, uploads it alone
        byte[] added = recording(new File(root, "de-spree/Paper Stars.mp3"), 5_000);
        // onStartJob is called directly with null parameters. It must return false, and the upload
        // is then awaited through the local table.
        assertFalse("the job stays open", Robolectric.buildService(DriveJobService.class).create().get().onStartJob(null));
        assertTrue("new recording not uploaded", Host.runUntil(() -> allUploaded(app, 5), Duration.ofSeconds(30)));
        files = server.drive.files(ACCOUNT);
        assertEquals(5, files.size());
        // The new file is fifth in the server's list. Its parent is the existing de-spree folder,
        // and the count of 5 shows no folder was created again.
        assertArrayEquals(added, files.get(4).content);
        assertEquals(List.of(byName.get("de-spree").id), files.get(4).parents);

        // Clicking the same button again signs out.
        sign.performClick();
        assertEquals("Sign in", sign.getText().toString());
        assertEquals(View.GONE, storage.getVisibility());
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }
}
