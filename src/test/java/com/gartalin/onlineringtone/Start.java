package com.gartalin.onlineringtone;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric, as the launcher does, on the running catalog
 * stand-in, and prints what the screen shows once the catalog has answered. An argument is a link
 * that the app is opened with.
 *
 * mvn -q test-compile exec:java [-Dexec.args=LINK]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("start.link", args[0]);
        }
        List<Failure> failures = JUnitCore.runClasses(Start.class).getFailures();
        for (Failure failure : failures) {
            System.out.println(failure.getTrace());
        }
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("start.link");
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Host.await(() -> rows(activity) != null);
        if (link != null) {
            try {
                Host.await(() -> !toolbar.getTitle().equals(activity.getString(R.string.app_name)) && rows(activity) != null);
            } catch (AssertionError notOpened) {
                System.out.println("(the link opened no tone)");
            }
        }
        System.out.println("Title: " + toolbar.getTitle());
        BottomNavigationView bar = activity.findViewById(R.id.bottomBar);
        MenuItem tab = bar.getMenu().findItem(bar.getSelectedItemId());
        System.out.println("Tab: " + (bar.isShown() ? tab.getTitle() : "(bottom bar hidden)"));
        ListView list = rows(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", Host.texts(list.getChildAt(i))));
        }
    }

    /** The list on screen, once it shows rows. */
    private static ListView rows(MainActivity activity) {
        ListView list = Host.find(activity.findViewById(R.id.contentPanel), ListView.class);
        return list != null && list.getChildCount() > 0 ? list : null;
    }
}
