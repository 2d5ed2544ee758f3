/*
 * Tests that drive MainActivity under Robolectric through searching from the toolbar and through
 * launch intents that name a tone. A search goes through the SearchView on the toolbar's first
 * menu item and shows its results in a Search fragment in contentPanel. Tapping a result opens a
 * Related screen titled after the tone. Going back returns to the results, and collapsing the
 * search item returns to the "Latest" screen. Each test builds its own activity with start and
 * reads the current screen only through shown, so no state is kept between tests.
 */
package com.gartalin.onlineringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.gartalin.onlineringtone.fragments.Related;
import com.gartalin.onlineringtone.fragments.Search;
import com.gartalin.onlineringtone.model.Tone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: search from the toolbar, and links that open a tone. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndLinkTest extends Host {

    /**
     * setup() runs create, start and resume and makes the activity visible, so its toolbar and
     * menu can be used as soon as this returns.
     */
    private static MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Looked up afresh on every call, because each change of screen puts a new fragment into
     * contentPanel and a reference kept from before would go stale.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.fragmentManager.findFragmentById(R.id.contentPanel);
    }

    /**
     * Passing true to setQuery submits the query as well as filling it in. The wait needs at least
     * one result row, so this helper only suits queries that match something; the test for a query
     * with no matches does the steps by hand.
     */
    private static ListView search(MainActivity activity, String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        await(() -> shown(activity) instanceof Search && ((Search) shown(activity)).mList.getList().getCount() > 0);
        return ((Search) shown(activity)).mList.getList();
    }

    @Test
    public void searchListsMatchesThatOpenTheToneScreenAndClosingGoesBack() {
        MainActivity activity = start(null);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        // Opening and then closing the search item without a query must leave the activity running
        // and still on Latest, which the next two asserts check.
        item.expandActionView();
        item.collapseActionView();
        // The condition is already true, so this await cannot fail; it comes before the asserts
        // only so that they run after it.
        await(() -> true);
        assertEquals("Latest", shown(activity).getTag());
        assertFalse(activity.isFinishing());
        ListView results = search(activity, "love");
        assertEquals(9, results.getCount());
        assertEquals("Tender Touch", ((Tone) results.getItemAtPosition(0)).getTitle());
        // Row 1 is the second match, and the toolbar then takes its title, so the second result
        // for "love" is Sweet Heart.
        results.performItemClick(results.getChildAt(1), 1, 0);
        await(() -> shown(activity) instanceof Related);
        assertEquals("Sweet Heart", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        // Back leaves Related but keeps the Search screen. Only collapsing the search item leaves
        // Search, and the screen it then shows is Latest again.
        activity.onBackPressed();
        await(() -> shown(activity) instanceof Search);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).collapseActionView();
        await(() -> !(shown(activity) instanceof Search));
        assertEquals("Latest", shown(activity).getTag());
    }

    @Test
    public void searchPagesAndAQueryWithNoMatchListsNothing() {
        MainActivity activity = start(null);
        // A one-letter query matches more than one page. Selecting row 9 reaches the end of the
        // first ten rows and must add more, so the count grows past 10.
        ListView results = search(activity, "o");
        results.setSelection(9);
        await(() -> results.getCount() > 10);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0).collapseActionView();
        await(() -> !(shown(activity) instanceof Search));

        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().getItem(0);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("zzz", true);
        await(() -> shown(activity) instanceof Search);
        // Once the adapter is set, the answer to "zzz" has been handled, and an empty list means
        // no matches rather than a list still loading.
        await(() -> ((Search) shown(activity)).mList.getList().getAdapter() != null);
        await(() -> true);
        assertEquals(0, ((Search) shown(activity)).mList.getList().getCount());
        item.collapseActionView();
        await(() -> true);
        // After the earlier searches are closed, a new query in lower case still lists "Old Phone"
        // first.
        assertEquals("Old Phone", ((Tone) search(activity, "old phone").getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aShareLinkOrAnIdOpensThatTone() {
        // A VIEW link carrying the tone's category, id 5 and its hyphenated title, and a bare
        // intent with only an "id" extra of 5, must both open the same tone.
        for (Intent intent : new Intent[]{
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audio-share.example/category/classic/5/Violin-Call")),
                new Intent().putExtra("id", "5")}) {
            MainActivity activity = start(intent);
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            await(() -> shown(activity) instanceof Related);
            assertEquals("Violin Call", toolbar.getTitle());
            // The activity's dialog must be closed once the tone screen is up.
            assertFalse(activity.dialog.isShowing());
        }
    }

    @Test
    public void theSiteAddressOrAShortLinkOpensOnlyTheMainScreen() {
        // The site's root address and a link whose path has no category and id must both open only
        // the Latest screen.
        for (String link : new String[]{"https://www.sound-store.example/", "https://www.audio-share.example/x"}) {
            // Clears the record of the last dialog shown, so that the assertNull below sees only
            // dialogs from this launch.
            ShadowDialog.reset();
            MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            await(() -> true);
            assertEquals("Latest", shown(activity).getTag());
            assertFalse(activity.dialog.isShowing());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }
}
