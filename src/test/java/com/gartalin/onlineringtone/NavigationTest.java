/*
 * Drives MainActivity through its bottom tabs, Back presses, the category screen and the settings
 * switch, against the catalog server that Host starts. Each tap is followed by an idle of the main
 * looper, so fragment transactions and finished network calls take effect before the checks.
 * launch builds a fresh activity for each test.
 */
package com.gartalin.onlineringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.gartalin.onlineringtone.model.Tone;
import com.gartalin.onlineringtone.utils.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2, 3 and 11: the tabs, Back, a category's tones, and the push setting. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends Host {
    MainActivity activity;
    BottomNavigationView bar;
    Toolbar toolbar;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bar = activity.findViewById(R.id.bottomBar);
        toolbar = activity.findViewById(R.id.toolbar);
    }

    private void tap(int tab) {
        activity.findViewById(tab).performClick();
        // The condition is always true, so this only idles the main looper once.
        await(() -> true);
    }

    private String checkedTab() {
        // Gives the title of the selected tab, for example "Top" after tapping tab_top.
        return bar.getMenu().findItem(bar.getSelectedItemId()).getTitle().toString();
    }

    @Test
    public void tabsOpenTheirScreensAndBackWalksBack() throws Exception {
        tap(R.id.tab_best);
        // Trending is by downloads a day, so it changes with the date: the catalog says which is first.
        try (InputStream trending = new URL(Config.getBestToneURL + 1 + Config.token).openStream()) {
            assertEquals(new JSONArray(new String(trending.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0).getString("title"),
                    ((Tone) list(activity).getItemAtPosition(0)).getTitle());
        }
        tap(R.id.tab_top);
        assertEquals("Sweet Heart", ((Tone) list(activity).getItemAtPosition(0)).getTitle());
        assertEquals("Top", checkedTab());
        // Tapping the tab that is already shown must not push another back-stack entry.
        int entries = activity.fragmentManager.getBackStackEntryCount();
        tap(R.id.tab_top);
        assertEquals(entries, activity.fragmentManager.getBackStackEntryCount());

        // The first Back returns to the Best tab and the app title. The later steps expect Top's
        // fragment tag, and then two Backs that land on Latest.
        activity.onBackPressed();
        await(() -> true);
        assertEquals("Best", checkedTab());
        assertEquals("Online Ringtone", toolbar.getTitle());
        tap(R.id.tab_top);
        assertEquals("Top", activity.fragmentManager.findFragmentById(R.id.contentPanel).getTag());
        activity.onBackPressed();
        await(() -> true);
        activity.onBackPressed();
        await(() -> true);
        assertEquals("Latest", checkedTab());
        assertFalse(activity.isFinishing());
        // With nothing left to pop, Back finishes the activity.
        activity.onBackPressed();
        await(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCategoryOpensItsTonesWithUpBack() {
        tap(R.id.tab_category);
        assertEquals("Categories", checkedTab());
        ListView categories = list(activity);
        assertEquals("[Classic, Funny, Love Songs]", texts(categories).toString());
        // Clicking row 2 opens "Love Songs", and the toolbar shows that title once the tone list
        // is in place.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        await(() -> "Love Songs".equals(toolbar.getTitle().toString()));
        ListView tones = list(activity);
        // That category has nine tones, and the bottom bar stays visible on its screen.
        assertEquals(9, tones.getCount());
        assertEquals("Tender Touch", ((Tone) tones.getItemAtPosition(0)).getTitle());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The Up arrow is the home menu item, and it should return to the category list with the
        // app title.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        await(() -> "Online Ringtone".equals(toolbar.getTitle().toString()));
        assertEquals("[Classic, Funny, Love Songs]", texts(list(activity)).toString());
        assertEquals("Categories", checkedTab());
    }

    @Test
    public void settingsSwitchKeepsThePushPreference() {
        tap(R.id.tab_settings);
        SwitchCompat push = find(activity.findViewById(R.id.contentPanel), SwitchCompat.class);
        assertTrue(push.isChecked());
        // performClick toggles the switch, and its listener writes the preference at once.
        push.performClick();
        assertFalse(activity.getDataFromPreference());
        // Reads the "online-ringtone" file directly, so the test checks the stored value and not
        // only the activity helper.
        assertFalse(activity.getSharedPreferences("online-ringtone", 0).getBoolean("push", true));

        // A second activity must start with the switch off, which shows that the value survives a
        // new screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_settings).performClick();
        await(() -> true);
        assertFalse(find(again.findViewById(R.id.contentPanel), SwitchCompat.class).isChecked());
    }
}
