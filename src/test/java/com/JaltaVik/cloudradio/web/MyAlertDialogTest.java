/*
 * Opens MyAlertDialog on its own and presses one of its two buttons. Either answer must close the
 * dialog, finish the activity and start FloatingViewService with "stop" set to "1". Only the
 * stored isFloatingEnabled value differs: "1" for the positive button, "0" for the negative.
 */
package com.JaltaVik.cloudradio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.Activities.MyAlertDialog;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.FloatingViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MyAlertDialog, started by the host (nothing in the app opens it): the floating icon's two answers. */
@RunWith(RobolectricTestRunner.class)
public class MyAlertDialogTest {

    /**
     * Builds a fresh activity on each call and returns the stored preference. The null default
     * makes an unwritten preference fail both equality checks.
     */
    private static String answer(int button) {
        Application app = RuntimeEnvironment.getApplication();
        MyAlertDialog screen = Robolectric.buildActivity(MyAlertDialog.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.floating_icon_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the dialog and activity are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(screen.isFinishing());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(FloatingViewService.class.getName(), stop.getComponent().getClassName());
        assertEquals("1", stop.getStringExtra("stop"));
        return app.getSharedPreferences("Setting_floating_icon", Context.MODE_PRIVATE).getString("isFloatingEnabled", null);
    }

    @Test
    public void bothAnswersStopTheIconAndOnlyOneKeepsItForLater() {
        assertEquals("1", answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0", answer(DialogInterface.BUTTON_NEGATIVE));
    }
}
