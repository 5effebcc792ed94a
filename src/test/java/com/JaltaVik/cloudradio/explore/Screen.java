package com.JaltaVik.cloudradio.explore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the explore tests read off the screen: texts shown, rows of lists, toasts and started services. */
final class Screen {
    private Screen() {
    }

    /** Starts the screen with the intent the app sends, shown on the window. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        if (!Host.runUntil(condition, Duration.ofSeconds(20))) throw new AssertionError("timed out waiting for " + what);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || !view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The shown view under root whose text is exactly text, or null. */
    static TextView withText(View root, String text) {
        if (root == null || !root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text. */
    static void click(View root, String text) {
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The laid-out row of the list that shows text. */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + texts(list));
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started, or null. */
    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next service start the app makes and returns it. */
    static Intent nextService() throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor("a service start", () -> (found[0] = shadowOf(app()).getNextStartedService()) != null);
        return found[0];
    }
}
