/*
 * Covers the connectivity alert, the notifications built from pushed messages and the in-app web
 * page, each on a freshly built activity or service. Connectivity is faked through the
 * ConnectivityManager shadow and broadcasts, and notifications are read back from the
 * NotificationManager shadow. Host.await lets posted work finish before the checks.
 */
package com.gartalin.onlineringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartalin.onlineringtone.fragments.Related;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 10, 12 and 13: the network alert, pushed notifications and the in-app page. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPushPageTest extends Host {

    @Test
    public void aLostConnectionShowsOneAlertThatOffersWifiSettings() {
        // A screen closed earlier shows no alert.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as disconnected Wi-Fi, so the next check sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Two broadcasts cause two checks, yet only one alert may be shown.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> true);
        int alerts = 0;
        // Counts only the alert dialogs still showing, among all the dialogs shown so far.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            alerts += dialog instanceof AlertDialog && dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, alerts);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        Context owner = alert.getContext();
        // The dialog's context may be wrapped, for example in a theme wrapper, so the wrappers are
        // peeled off until the Activity is reached.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // The alert must belong to the live activity, not to the one destroyed above.
        assertSame(activity, owner);
        assertEquals(activity.getString(R.string.message_network),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button should open the Wi-Fi settings screen, close the alert and clear the
        // shared flag.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(!alert.isShowing() && !BaseActivity.isNetworkAlertShowing);
    }

    private static Map<String, String> push() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New tones");
        data.put("message", "Ten new love songs");
        // The image comes from the same catalog server: for a catalog.url ending in api/v1/, the
        // path becomes media/push.png on the same host.
        data.put("image", System.getProperty("catalog.url").replace("api/v1/", "media/push.png"));
        data.put("link", "https://www.audio-share.example/category/love-songs/17/Sweet-Heart");
        return data;
    }

    @Test
    public void aPushedMessageBecomesANotificationThatOpensItsLink() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        service.onMessageReceived(new RemoteMessage(push()));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification appears only after posted work runs, so the test waits until exactly
        // one is posted.
        await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New tones", shadowOf(notification).getContentTitle());
        assertEquals("Ten new love songs", shadowOf(notification).getContentText());

        // The saved intent of the content PendingIntent must resolve to MainActivity in this
        // package.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(),
                open.resolveActivity(service.getPackageManager()).getClassName());
        // Launching with that intent should open the Related screen for the tone in the link, with
        // the tone's title in the toolbar.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        await(() -> activity.fragmentManager.findFragmentById(R.id.contentPanel) instanceof Related);
        assertEquals("Sweet Heart", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void pushOffPostsNoNotification() {
        MessagingService service = Robolectric.setupService(MessagingService.class);
        // commit writes synchronously, so the switch-off is stored before the message arrives.
        service.getSharedPreferences("online-ringtone", Context.MODE_PRIVATE).edit().putBoolean("push", false).commit();
        service.onMessageReceived(new RemoteMessage(push()));
        // Lets any posted work run before counting, so a late notification would still be seen.
        await(() -> true);
        assertEquals(0, shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void openWebBrowserShowsThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openWebBrowser("https://www.sound-store.example/terms", "Terms");
        await(() -> true);
        WebView page = find(activity.findViewById(R.id.contentPanel), WebView.class);
        // The WebView shadow records the last URL the view was asked to load, and that is what the
        // test checks.
        assertEquals("https://www.sound-store.example/terms", shadowOf(page).getLastLoadedUrl());
        assertEquals("Terms", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // Up from the page should pop back to the Latest screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        await(() -> true);
        assertEquals("Latest", activity.fragmentManager.findFragmentById(R.id.contentPanel).getTag());
    }
}
