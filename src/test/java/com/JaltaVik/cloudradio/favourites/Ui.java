/*
 * Test helpers that act as the user in Robolectric tests: depth-first searches of a view tree by
 * text or by type, clicks and synthetic touch taps, and reads of the latest dialog, popup menu and
 * toast that Robolectric's shadows keep. Every helper that acts ends with idle(), so work the
 * click posted to the main looper has run before the test asserts. The waiting helpers go through
 * Host.runUntil and fail after 20 seconds of real time, naming the latest toast.
 */
package com.JaltaVik.cloudradio.favourites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.host.Host;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What a user's finger and eyes do in these tests: find by text, tap, read dialogs and toasts. */
final class Ui {
    private Ui() {
    }

    /** The view of this tree whose text is exactly this, or null. */
    static View text(View root, String text) {
        // contentEquals compares characters, so a styled or Spanned text matches a plain String
        // with the same characters; the root is checked before its children, making this a
        // pre-order search.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in index order and the first match wins; a leaf that does
                // not match, or an empty group, gives null.
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View v = text(root, text);
        if (v == null) {
            // An AssertionError that names the text, rather than a NullPointerException on the
            // next line.
            throw new AssertionError("no view with text " + text);
        }
        v.performClick();
        idle();
    }

    /** A tap on the row at this adapter position, through the list's touch listeners. */
    static void tap(RecyclerView list, int position) {
        // The position must be laid out, since findViewByPosition gives null for rows that are off
        // screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the parent, here the list, so this is the row's centre in
        // the list's coordinates: a row at y 100 and 60 high is tapped at y 130.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN then UP 50 ms later at the same point, sent through dispatchTouchEvent so the
        // list's item touch listeners see a tap; performClick on the row would bypass them.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest AlertDialog (DialogInterface.BUTTON_*). */
    static void press(int which) {
        Dialog d = dialog();
        // Both the androidx and the framework AlertDialog are handled; any other dialog type fails
        // the cast.
        View button = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        button.performClick();
        idle();
    }

    /** Taps the item with this title in the popup menu shown last (an androidx PopupMenu's list window). */
    static void popupItem(String title) {
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = find(popup.getContentView(), android.widget.ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item is compared by its text form.
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // Child index i is used as the row of adapter position i, which holds while the
                // first item is the list's first child.
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    static <T extends View> T find(View root, Class<T> type) {
        // The root itself can be the match; otherwise the first instance in pre-order is returned,
        // or null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean toastShown(String text) {
        return ShadowToast.showedToast(text);
    }

    static void idle() {
        // idle runs every task already due on the main looper, without moving its clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity the app starts, and gives its intent. */
    static android.content.Intent nextActivity() throws InterruptedException {
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes it from Robolectric's queue.
        android.content.Intent[] next = new android.content.Intent[1];
        until("an activity to start", () -> (next[0] = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        if (!Host.runUntil(condition, Duration.ofSeconds(20))) {
            throw new AssertionError("timed out waiting for " + what + " (latest toast: " + toast() + ")");
        }
    }
}
