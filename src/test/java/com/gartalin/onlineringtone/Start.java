/*
 * Runs the app once from the command line under Robolectric and prints what the first screen
 * shows. main stores an optional link in the "start.link" system property, which is the only way
 * it reaches launch, since JUnitCore creates the test instance itself. launch starts MainActivity
 * with a launcher intent, or with a VIEW intent for the link, and waits for the tone screen when a
 * link was given. It then prints the toolbar title, the selected tab and the text of each row laid
 * out in the list.
 */
package com.gartalin.onlineringtone;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.gartalin.onlineringtone.fragments.Related;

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
        // JUnitCore runs launch as an ordinary test, so a failure inside it ends up here instead
        // of stopping main.
        List<Failure> failures = JUnitCore.runClasses(Start.class).getFailures();
        for (Failure failure : failures) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when launch passed and 1 otherwise, so scripts can check the
        // result.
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
        // Without a link, this is the list of the first screen. With a link, it is replaced once
        // the tone screen appears.
        ListView list = Host.list(activity);
        if (link != null) {
            try {
                // More than one row means related tones are shown under the tone's header in row
                // 0.
                Host.await(() -> activity.fragmentManager.findFragmentById(R.id.contentPanel) instanceof Related
                        && ((Related) activity.fragmentManager.findFragmentById(R.id.contentPanel)).mList.getList().getCount() > 1);
                list = Host.list(activity);
            } catch (AssertionError notOpened) {
                System.out.println("(the link opened no tone)");
            }
        }
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        BottomNavigationView bar = activity.findViewById(R.id.bottomBar);
        MenuItem tab = bar.getMenu().findItem(bar.getSelectedItemId());
        // The tone screen hides the bottom bar, so a tab name is printed only while the bar is
        // shown.
        System.out.println("Tab: " + (bar.isShown() ? tab.getTitle() : "(bottom bar hidden)"));
        // getChildCount counts only the rows laid out on screen, not every row in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", Host.texts(list.getChildAt(i))));
        }
    }
}
