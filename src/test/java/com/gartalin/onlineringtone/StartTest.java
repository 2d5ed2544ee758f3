/*
 * Tests for the first screen and for how its tone lists page, refresh and place ads. @Before
 * launches MainActivity fresh for each test and keeps its list. tone(i) reads from the adapter, so
 * it can reach rows that are not laid out. The paging tests move the selection to the last row so
 * that the next batch loads, then wait for the new count. The steps run in order: 10 rows, then
 * 20, then 25.
 */
package com.gartalin.onlineringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.gartalin.onlineringtone.model.Tone;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the start, and the paging rules of the tone lists. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {
    MainActivity activity;
    ListView list;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = list(activity);
    }

    /**
     * Reads the adapter rather than the ListView's children, so any position up to the count
     * works, not only the rows on screen.
     */
    private Tone tone(int position) {
        return (Tone) list.getAdapter().getItem(position);
    }

    @Test
    public void latestTabListsNewestTonesAndLoadsTheNextPageAtTheEnd() {
        assertEquals("Online Ringtone", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottomBar)).getMenu();
        assertEquals(5, tabs.size());
        // The joined string relies on each menu item's toString giving its title.
        assertEquals("Latest Best Top Categories Settings", tabs.getItem(0) + " " + tabs.getItem(1) + " "
                + tabs.getItem(2) + " " + tabs.getItem(3) + " " + tabs.getItem(4));
        assertTrue(tabs.getItem(0).isChecked());
        assertEquals(10, list.getCount());
        assertEquals("Church Bells", tone(0).getTitle());
        assertEquals("Silly Whistle", tone(1).getTitle());
        assertEquals("Church Bells | By: akira | 848 downloads", String.join(" | ", texts(list.getChildAt(0))));

        // Selecting the tenth row asks for a second batch, which brings the count to 20. Selecting
        // row 19 then brings it to 25, so that last batch holds only five rows.
        list.setSelection(9);
        await(() -> list.getCount() == 20);
        assertEquals("Slow Dance", tone(10).getTitle());
        list.setSelection(19);
        await(() -> list.getCount() == 25);
    }

    @Test
    public void everySeventhItemOfABatchIsAnAd() {
        list.setSelection(9);
        await(() -> list.getCount() == 20);
        for (int i = 0; i < 20; i++) {
            // Within each batch of ten, the row at offset 7 is the ad: row 7 in the first batch
            // and row 17 (10 + 7) in the second. No other row is an ad.
            assertEquals("tone " + i, i == 7 || i == 17, tone(i).isAd());
        }
        list.setSelection(7);
        // Waits until a last child exists, so the laid-out rows can be read after the selection
        // moved.
        await(() -> list.getChildAt(list.getChildCount() - 1) != null);
        // The ad row is laid out among the rows and shows that row's title.
        assertTrue(texts(list).contains(tone(7).getTitle()));
    }

    @Test
    public void pullToRefreshReplacesTheList() throws Exception {
        list.setSelection(9);
        await(() -> list.getCount() == 20);
        list.setSelection(0);
        await(() -> list.getFirstVisiblePosition() == 0);
        // The list's parent is the pull-to-refresh layout that wraps it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // The listener that the layout calls once the user has pulled the list down.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The layout has no public getter for its listener, so reflection fetches it, and calling
        // onRefresh copies a finished pull without simulating the gesture.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // After the refresh the 20 rows shrink back to the first 10, so a refresh replaces the
        // list instead of adding to it.
        await(() -> list.getCount() == 10);
        assertEquals("Church Bells", tone(0).getTitle());
    }
}
