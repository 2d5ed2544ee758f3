/*
 * Hosts a single content panel and swaps fragments into it: five tab screens chosen from a bottom
 * navigation bar, plus category lists, the related-tones screen, a web view and search results.
 * Every swap goes through ReplaceFragment, which uses one string as both fragment tag and
 * back-stack name. onTabChanged looks fragments up by that tag, and the back-stack listener reads
 * the name to re-check the matching tab and reset the toolbar. An incoming https link or an id
 * extra triggers DeepLinkRequest, which fetches one tone and opens it as if it had been tapped.
 */
package com.gartalin.onlineringtone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gartalin.onlineringtone.fragments.Best;
import com.gartalin.onlineringtone.fragments.Categories;
import com.gartalin.onlineringtone.fragments.Latest;
import com.gartalin.onlineringtone.fragments.Related;
import com.gartalin.onlineringtone.fragments.Search;
import com.gartalin.onlineringtone.fragments.SettingsFragment;
import com.gartalin.onlineringtone.fragments.Top;
import com.gartalin.onlineringtone.fragments.VideosByCategory;
import com.gartalin.onlineringtone.fragments.WebBrowser;
import com.gartalin.onlineringtone.jsonListener.GetJSONListener;
import com.gartalin.onlineringtone.jsonListener.JSONClient;
import com.gartalin.onlineringtone.model.Category;
import com.gartalin.onlineringtone.model.Tone;
import com.gartalin.onlineringtone.utils.Config;
import com.gartalin.onlineringtone.utils.Functions;
import com.gartalin.onlineringtone.utils.Keys;

import java.util.HashMap;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends BaseActivity {

    /**
     * Null on each new instance, so the check in onCreate builds the tab fragments and attaches
     * the back-stack listener once per activity.
     */
    public FragmentManager fragmentManager;
    /**
     * Keys.FRAG_Latest to FRAG_Settings hold the tab fragments in bottom-bar order, matching the
     * getItem indexes used in the back-stack listener.
     */
    public HashMap<Integer, Fragment> fragmentList = new HashMap<>();
    public BottomNavigationView bottomBar;
    /**
     * Menu id of the tab last handled, used to ignore a tap on the tab already shown; the
     * back-stack listener keeps it in step with the bar.
     */
    int selectedId = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy font library can apply its fonts to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The return value is ignored: on API 23 and up this may show the storage prompt, and the
        // answer arrives in onRequestPermissionsResult.
        hasPermission(REQUEST_STORAGE_PERMISSION);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Intent intent = getIntent();

        // Two entry paths: an https link opened from outside, or an intent carrying a tone id in
        // the id extra.
        if (intent != null && intent.getData() != null
                && intent.getData().getScheme().equalsIgnoreCase("https")) {
            String str = intent.getData().toString();
            Log.i("data", "--" + str);

            // The bare site root opens the app normally. Any other link has its tone id taken from
            // the second slash-separated segment after a fixed character offset. A link too short
            // for that throws an IndexOutOfBoundsException, which is caught here.
            if (!str.equalsIgnoreCase("https://www.sound-store.example/")) {
                try {
                    DeepLinkRequest(str.substring(41).split("/")[1]);
                } catch (IndexOutOfBoundsException exception) {
                    dialog.dismiss();
                    exception.printStackTrace();
                }
            }
        } else if (intent != null && intent.getStringExtra("id") != null) {

            DeepLinkRequest(intent.getStringExtra("id"));
        }


        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
            fragmentManager.addOnBackStackChangedListener(mOnBackStackChangedListener);

            fragmentList.put(Keys.FRAG_Latest, Latest.newInstance());
            fragmentList.put(Keys.FRAG_Best, Best.newInstance());
            fragmentList.put(Keys.FRAG_Top, Top.newInstance());
            fragmentList.put(Keys.FRAG_Category, Categories.newInstance());
            fragmentList.put(Keys.FRAG_Settings, SettingsFragment.newInstance());

        }

        // Its first step commits the Latest tab, so each creation puts that tab in the panel
        // before any deep-linked tone arrives.
        BottomBarInitialization();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // Subscribes this install to a Firebase Cloud Messaging topic; success needs no action and
        // failure isn't handled.
        FirebaseMessaging.getInstance().subscribeToTopic("RingtoneTopic")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });


    }

    /**
     * When a fragment tagged with the tab title is already known to the manager, it is removed,
     * the top back-stack entry is popped, and the same instance is put back with a fresh entry
     * named by the title. Otherwise the prebuilt instance from fragmentList is used.
     */
    private void onTabChanged(int id) {
        selectedId = id;
        if (id == (R.id.tab_latest)) {
            Fragment fragment = isFragmentPresent(getString(R.string.title_latest));

            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.popBackStack();

                ReplaceFragment(fragment, true, getString(R.string.title_latest));
            } else {
                ReplaceFragment(fragmentList.get(Keys.FRAG_Latest), true, getString(R.string.title_latest));
            }

        } else if (id == (R.id.tab_best)) {
            Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.title_best));

            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.popBackStack();

                ReplaceFragment(fragment, true, getString(R.string.title_best));
            } else {
                ReplaceFragment(fragmentList.get(Keys.FRAG_Best), true, getString(R.string.title_best));
            }
        } else if (id == (R.id.tab_top)) {
            Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.title_top));

            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.popBackStack();

                ReplaceFragment(fragment, true, getString(R.string.title_top));
            } else {
                ReplaceFragment(fragmentList.get(Keys.FRAG_Top), true, getString(R.string.title_top));
            }
        } else if (id == (R.id.tab_category)) {
            Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.title_category));

            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.popBackStack();

                ReplaceFragment(fragment, true, getString(R.string.title_category));
            } else {
                ReplaceFragment(fragmentList.get(Keys.FRAG_Category), true, getString(R.string.title_category));
            }
        } else if (id == (R.id.tab_settings)) {
            Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.title_settings));

            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.popBackStack();

                ReplaceFragment(fragment, true, getString(R.string.title_settings));
            } else {
                ReplaceFragment(fragmentList.get(Keys.FRAG_Settings), true, getString(R.string.title_settings));
            }
        }
    }

    /**
     * The tag equals the title passed to ReplaceFragment; returns null when no fragment with that
     * tag is known.
     */
    public Fragment isFragmentPresent(String title) {
        return fragmentManager.findFragmentByTag(title);
    }

    private void BottomBarInitialization() {
        // Runs before bottomBar is assigned, which works because onTabChanged never touches the
        // bar.
        onTabChanged(R.id.tab_latest);
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Reselecting the current tab does nothing, but returning true still shows the
                // item as selected.
                if (selectedId != item.getItemId()) {
                    onTabChanged(item.getItemId());
                }
                return true;
            }
        });

        Menu bottomMenu = bottomBar.getMenu();

        // Applies the custom font to each top-level item and to every item of any submenu it has.
        for (int i = 0; i < bottomMenu.size(); i++) {
            MenuItem titleItem = bottomMenu.getItem(i);
            SubMenu submenu = titleItem.getSubMenu();
            if (submenu != null && submenu.size() > 0) {
                for (int j = 0; j < submenu.size(); j++) {
                    MenuItem subMenuItem = submenu.getItem(j);
                    Functions.applyFontToMenuItem(getApplicationContext(), subMenuItem);
                }
            }
            Functions.applyFontToMenuItem(getApplicationContext(), titleItem);
        }
    }

    /**
     * Tab screens show the app name with no up arrow, whereas detail screens set their own title
     * and turn the arrow on.
     */
    private void toolbarTextSet() {
        getSupportActionBar().setTitle(getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    // Reads the name of the top entry, which ReplaceFragment set to the title.
                    // Only the five tab titles change the checked item and the toolbar; names such
                    // as VideosByCategory, AudioPlayer, webBrowser or a search query leave both as
                    // they are.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        String title = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();

                        if (title.equalsIgnoreCase(getString(R.string.title_latest))) {
                            bottomBar.getMenu().getItem(Keys.FRAG_Latest).setChecked(true);
                            toolbarTextSet();
                        } else if (title.equalsIgnoreCase(getString(R.string.title_best))) {
                            bottomBar.getMenu().getItem(Keys.FRAG_Best).setChecked(true);
                            toolbarTextSet();
                        } else if (title.equalsIgnoreCase(getString(R.string.title_top))) {
                            bottomBar.getMenu().getItem(Keys.FRAG_Top).setChecked(true);
                            toolbarTextSet();
                        } else if (title.equalsIgnoreCase(getString(R.string.title_category))) {
                            bottomBar.getMenu().getItem(Keys.FRAG_Category).setChecked(true);
                            toolbarTextSet();
                        } else if (title.equalsIgnoreCase(getString(R.string.title_settings))) {
                            bottomBar.getMenu().getItem(Keys.FRAG_Settings).setChecked(true);
                            toolbarTextSet();
                        }
                        // Keeps selectedId equal to the checked tab, so the reselect guard still
                        // works after back navigation.
                        selectedId = bottomBar.getSelectedItemId();
                    } else {
                        // Popping the last entry would leave the panel empty, so the activity
                        // closes instead.
                        finish();
                    }
                }
            };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as back: one entry is popped and the arrow hidden, and the
                // listener then resets the title when a tab is back on top.
                fragmentManager.popBackStack();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null fragment is ignored. The title is used as both tag and back-stack name, which
     * onTabChanged and the back-stack listener rely on; with addToBackStack false, back can't
     * return to the replaced screen.
     */
    public void ReplaceFragment(Fragment fragment, boolean addToBackStack, String title) {
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            if (addToBackStack) {
                ft.addToBackStack(title);
            }
            ft.replace(R.id.contentPanel, fragment, title).commit();
        }
    }

    public void onCategoryClick(Category category) {
        getSupportActionBar().setTitle(category.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The category id is turned into text by string concatenation, so an id of 7 is passed as
        // "7".
        ReplaceFragment(VideosByCategory.newInstance(category.getId()
                + ""), true, "VideosByCategory");
    }

    public void onAudioClick(Tone model) {
        getSupportActionBar().setTitle(model.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Also reached from DeepLinkRequest once a fetched tone has been parsed.
        ReplaceFragment(Related.newInstance(model), true, "AudioPlayer");
    }

    public void openWebBrowser(String url, String title) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The address travels to the fragment as an argument under the key url.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);

        WebBrowser webBrowser = new WebBrowser();
        webBrowser.setArguments(bundle);

        ReplaceFragment(webBrowser, true, "webBrowser");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search field is built in code rather than from a menu resource, and its inner
        // EditText is recoloured to white text with a light grey hint.
        final SearchView searchView = new SearchView(this);

        final EditText searchTextField = searchView.findViewById(R.id.search_src_text);
        searchTextField.setTextColor(Color.WHITE);
        searchTextField.setHintTextColor(Color.parseColor("#E7E7E7"));
        searchView.setQueryHint("Search ringtone");
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String str) {
                // Each submit pushes a new Search fragment whose tag and back-stack name are the
                // query text; returning false leaves the SearchView's default handling in place.
                ReplaceFragment(Search.newInstance(str), true, str);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        MenuItem menuItem = menu.add("Search");
        menuItem.setIcon(R.drawable.ic_search_black_24dp)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Item 0 is the search item added just above, the only item put into this menu here.
        MenuItemCompat.setOnActionExpandListener(menu.getItem(0), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Returning true from both handlers lets the action view collapse and expand.
                Functions.HideSoftKeyboard(getApplicationContext());
                // Collapsing the search view pops the search results, when they are on top.
                if (fragmentManager.findFragmentById(R.id.contentPanel) instanceof Search)
                    fragmentManager.popBackStack();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Focus comes first so the keyboard opened next targets the search field.
                searchView.requestFocus();
                Functions.OpenSoftKeyboard(getApplicationContext());

                return true;
            }
        });

        return true;
    }

    /**
     * Shows the progress dialog, then fetches one tone. On completion it parses the reply into a
     * Tone and opens it through onAudioClick, like a tapped item.
     */
    private void DeepLinkRequest(String toneId) {
        dialog.show();
        JSONClient jsonClient = new JSONClient(getApplicationContext(), new GetJSONListener() {
            @Override
            public void onRemoteCallComplete(String jsonFromNet) {
                Log.i("DeepLinkRequest", jsonFromNet);
                dialog.dismiss();
                // A parse failure is only logged: the dialog is already closed and the current
                // screen stays.
                try {
                    JSONObject jsonObject = new JSONObject(jsonFromNet);

                    Tone tone = new Tone();

                    tone.initWithJsonObject(jsonObject);

                    onAudioClick(tone);

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }, "Get", null);

        // The URL joins the configured deep-link address, the id and the token in that order. The
        // thread-pool executor lets this run alongside other AsyncTasks instead of waiting in the
        // default serial queue.
        jsonClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getDeeplinkToneURL + toneId + Config.token);
    }
}
