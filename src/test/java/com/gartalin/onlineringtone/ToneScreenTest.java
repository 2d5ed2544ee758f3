/*
 * Tests for the tone screen: playback, seeking, related tones, Set as, Download, Share and the
 * helpers behind them. Before each test, every MediaPlayer shadow created is recorded,
 * LegacyMediaStore is registered as the "media" provider, and the first Latest row (Church Bells)
 * is opened. That setup then waits until contentPanel holds a list whose header row shows a
 * duration. header(id) reads views from row 0 of that list. Later rows are related tones.
 * Permissions start ungranted, so tests that need them call grant before the click.
 */
package com.gartalin.onlineringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartalin.onlineringtone.model.Tone;
import com.gartalin.onlineringtone.utils.Functions;
import com.ohoussein.playpause.PlayPauseView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 7: the tone screen, Set as, Download and Share, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToneScreenTest extends Host {
    /**
     * A path relative to the working directory, holding the audio files the catalog serves; the
     * tests compare downloaded bytes against tone02.wav there.
     */
    static final File MEDIA = new File("stubs/server/catalog/media");
    /**
     * Filled in creation order. Every check uses get(0), even after switching tones, so the screen
     * reuses its first player.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    MainActivity activity;
    ListView list;
    /**
     * Tests read its rows list as the values the app inserted, in order.
     */
    LegacyMediaStore mediaStore;

    @Before
    public void openChurchBells() {
        // The listener is set before the activity is built, so the first player is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The provider is registered before launch, so the app's media inserts go to it.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = list(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The list is looked up again inside the condition, because opening the tone swaps the
        // fragment and its ListView. A non-empty duration shows the header has been filled in.
        await(() -> (list = find(activity.findViewById(R.id.contentPanel), ListView.class)) != null
                && list.getCount() > 1 && header(R.id.duration).length() > 0);
    }

    private TextView header(int id) {
        // Needs row 0 to be laid out, so it is used only after an await has seen the list.
        return (TextView) list.getChildAt(0).findViewById(id);
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void toneScreenPlaysTheToneAndItsRelatedTones() {
        View bar = activity.findViewById(R.id.bottomBar);
        // The tone screen hides the bottom navigation.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("Church Bells", header(R.id.title).getText().toString());
        assertEquals("By: akira", header(R.id.uploader).getText().toString());
        // TimeAgo is computed while the test runs, so the expected text moves with the clock.
        assertEquals("Uploaded: " + Functions.TimeAgo("2026-11-15 06:22:00"), header(R.id.upload_date).getText().toString());
        // The seek bar's maximum below is 3000, which the header shows as mm:ss, 3000 ms giving
        // "00:03".
        assertEquals("00:03", header(R.id.duration).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Row 0 is the header, so seven related titles mean eight rows in all, which matches the
        // count checked later.
        assertEquals("[Piano Morning, Marimba Loop, Grand Clock, Old Phone, Harp Glide, Violin Call, Flute Breeze]",
                relatedTitles());

        View playPause = list.getChildAt(0).findViewById(R.id.play_pause);
        // One click pauses the player, and a second click starts it again.
        playPause.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        playPause.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        SeekBar seek = list.getChildAt(0).findViewById(R.id.seekTo);
        assertEquals(3000, seek.getMax());
        seek.setProgress(2000);
        // setProgress alone does not move playback; the app seeks when tracking stops, so the test
        // calls that listener as the release of a touch would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        await(() -> players.get(0).getCurrentPositionRaw() >= 2000);

        list.performItemClick(list.getChildAt(1), 1, 0);
        // The old tone plays on until the player is reset, so the wait is for the new duration.
        await(() -> "Piano Morning".equals(header(R.id.title).getText().toString())
                && "00:02".equals(header(R.id.duration).getText().toString())
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("By: omar", header(R.id.uploader).getText().toString());
        // false means the button shows its pause bars, which suits a tone that is playing.
        assertFalse(((PlayPauseView) playPause).isPlay());
        // The end of the list asks for the next page, which holds no more related tones.
        list.setSelection(list.getCount() - 1);
        // The second log line under this tag is the answer to the request made at the end of the
        // list. The count still being 8 shows that the page added nothing.
        await(() -> ShadowLog.getLogsForTag("relatedListener").size() == 2);
        assertEquals(8, list.getCount());

        activity.onBackPressed();
        await(() -> bar.getVisibility() == View.VISIBLE);
        // Going back releases the player, which then ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // Nothing is left polling the released player.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Starts at 1 to skip the header row.
     */
    private String relatedTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getCount(); i++) {
            titles.add(((Tone) list.getItemAtPosition(i)).getTitle());
        }
        return titles.toString();
    }

    /**
     * The title match is exact and case-sensitive. If no item matches, nothing is clicked and the
     * test only fails at its later asserts.
     */
    private void setAs(String type) {
        list.getChildAt(0).findViewById(R.id.set_as).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().equals(type)) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            }
        }
    }

    @Test
    public void setAsRingtoneDownloadsItAndMakesItTheDefault() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        setAs("Ringtone");
        await(() -> "Successfully set Ringtone".equals(ShadowToast.getTextOfLatestToast()));
        // The file is named after the title with .mp3, yet holds exactly the bytes of the wav file
        // the catalog served.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.gartalin.onlineringtone/Church Bells.mp3");
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "tone02.wav").toPath()), Files.readAllBytes(file.toPath()));
        ContentValues values = mediaStore.rows.get(0);
        assertEquals(file.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone now points at the media row that was inserted.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString().endsWith("/audio/media/1"));
    }

    @Test
    public void setAsWithoutPermissionsAsksForThemAndSetsNothing() {
        // No permission was granted, so the app must ask for both storage permissions and insert
        // no row.
        setAs("Alarm");
        await(() -> true);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void messageAndAlarmMapToTheirRingtoneTypes() throws Exception {
        // Three bytes are enough, since setNotification is given only the path and the test checks
        // just rows and defaults.
        File file = new File(activity.getCacheDir(), "tone.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Functions.setNotification(file.getAbsolutePath(), activity, "Message");
        // Calling it twice with the same path still leaves one row, so a repeated call does not
        // add a duplicate.
        Functions.setNotification(file.getAbsolutePath(), activity, "Message");
        assertEquals(1, mediaStore.rows.size());
        assertTrue(mediaStore.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
        assertFalse(mediaStore.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION).toString().endsWith("/2"));
        // Lower-case "alarm" still maps to the alarm type. The same row gains IS_ALARM, while the
        // default ringtone stays unset.
        Functions.setNotification(file.getAbsolutePath(), activity, "alarm");
        assertTrue(mediaStore.rows.get(0).getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM).toString().endsWith("/3"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void permissionBranches() {
        // Granting READ_EXTERNAL_STORAGE alone is enough for this check to pass.
        assertFalse(activity.hasPermission(activity.REQUEST_STORAGE_PERMISSION));
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(activity.hasPermission(activity.REQUEST_STORAGE_PERMISSION));

        // The write check rests on Settings.System.canWrite, which is true until the app op is set
        // to MODE_ERRORED. After that, hasPermission returns false and opens the system screen for
        // granting this package write access to settings.
        assertTrue(activity.hasPermission(activity.REQUEST_WRITE_PERMISSION));
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(activity));
        assertFalse(activity.hasPermission(activity.REQUEST_WRITE_PERMISSION));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.gartalin.onlineringtone", settings.getDataString());
    }

    @Test
    public void downloadSavesTheToneInRingtones() throws Exception {
        // Download needs only write access to storage.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.getChildAt(0).findViewById(R.id.download).performClick();
        await(() -> "Successfully download".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Church Bells.mp3");
        assertArrayEquals(Files.readAllBytes(new File(MEDIA, "tone02.wav").toPath()), Files.readAllBytes(file.toPath()));

        // A tone whose file the catalog lacks fails to download, and no toast says it was done.
        Tone gone = new Tone();
        gone.setTitle("Gone");
        // The address comes from the catalog.url property, with its API path swapped for a file
        // name the catalog does not have.
        gone.setRingtone(System.getProperty("catalog.url").replace("api/v1/", "media/gone.wav"));
        // Opens the tone screen for a Tone that no list holds.
        activity.onAudioClick(gone);
        await(() -> (list = find(activity.findViewById(R.id.contentPanel), ListView.class)) != null
                && "Gone".equals(header(R.id.title).getText().toString()));
        list.getChildAt(0).findViewById(R.id.download).performClick();
        await(() -> !activity.dialog.isShowing());
        // The only toast is the one from the Church Bells download, so the failed download shows
        // none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareSendsTheToneLink() {
        list.getChildAt(0).findViewById(R.id.share).performClick();
        // Share opens a chooser wrapping an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link carries the category, the id 2 and the title with its space turned into a
        // hyphen.
        assertEquals("https://www.audio-share.example/category/classic/2/Church-Bells", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void timeAgoUnits() {
        // now is read once, so every date below sits exactly the given number of seconds in the
        // past.
        long now = System.currentTimeMillis();
        String[] expected = {"1 sec ago", "5 secs ago", "1 min ago", "2 mins ago", "1 hr ago", "3 hrs ago", "1 day ago",
                "29 days ago", "1 month ago", "11 months ago", "1 year ago", "2 years ago"};
        // Worked boundaries: 150 s gives 2 mins (2.5 rounded down), 3 h 5 s gives 3 hrs, 29 days
        // stays in days, and 30 days becomes 1 month. 359 days gives 11 months (359/30 rounded
        // down), while 360 days is already 1 year, and 730 days gives 2 years.
        long[] seconds = {1, 5, 60, 150, 3600, 3 * 3600 + 5, 86400, 29 * 86400, 30 * 86400, 359 * 86400, 360 * 86400, 730 * 86400};
        for (int i = 0; i < seconds.length; i++) {
            String created = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(now - seconds[i] * 1000)).toString();
            assertEquals(expected[i], Functions.TimeAgo(created));
        }
        // Text that cannot be parsed gives an empty string instead of an exception.
        assertEquals("", Functions.TimeAgo("not a date"));
    }
}
