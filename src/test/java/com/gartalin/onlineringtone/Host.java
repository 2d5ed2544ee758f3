/*
 * Base class for the Robolectric tests, whose @BeforeClass starts the catalog server for every
 * subclass. Its static helpers drive the main looper and search the view tree. await is the one
 * place that lets posted work run, so the tests call await(() -> true) after any action whose
 * effect is posted.
 */
package com.gartalin.onlineringtone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import catalog.CatalogServer;

import org.junit.BeforeClass;

/**
 * What the tests and the start share: the catalog stand-in, which each test class starts, waiting
 * for background work, and what the screen shows.
 */
public class Host {

    /** Starts the catalog stand-in on Config's port, unless one already listens there. */
    @BeforeClass
    public static void catalog() throws Exception {
        try {
            // A BindException means a server already holds the port, and that server is used.
            CatalogServer.start(CatalogServer.port());
        } catch (BindException running) {
            // already running
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper, such as onPostExecute callbacks
            // and fragment transactions, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The short sleep gives background threads, such as network calls, time to post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The list shown in the activity's content panel, once it has rows. */
    public static ListView list(MainActivity activity) {
        // A one-element array lets the lambda store the list it found, so the method can return
        // it.
        ListView[] list = new ListView[1];
        // Waits for laid-out rows, not only adapter items, so callers can use getChildAt.
        await(() -> (list[0] = find(activity.findViewById(R.id.contentPanel), ListView.class)) != null
                && list[0].getCount() > 0 && list[0].getChildCount() > 0);
        return list[0];
    }

    /** The first shown view of that class in view's tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // A view that is not shown, whether through its own visibility or an ancestor's, hides its
        // whole subtree, so the search skips hidden fragments and rows.
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views in view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Unlike find, only this view's own visibility counts here. The walk is depth-first, so
        // texts come in child order, and empty text views are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
