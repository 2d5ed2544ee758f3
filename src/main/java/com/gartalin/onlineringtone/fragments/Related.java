/*
 * Shows one ringtone in a list header with streaming playback, a seek bar, and share, download and
 * set-as actions, with a paged list of related tones fetched as JSON below it. The tone arrives
 * through the fragment arguments. onViewCreated adds the header, binds the adapter and sends the
 * first request; its listener appends the parsed tones and wires click, refresh and load-more
 * handlers, which change page and request again. Tapping a related row replaces the current tone
 * and restarts playback through restartSong, which reuses one MediaPlayer prepared on a background
 * thread. onPrepared starts playback and a 100 ms Handler loop that copies the position into the
 * seek bar until onDestroy releases the player.
 */
package com.gartalin.onlineringtone.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ohoussein.playpause.PlayPauseView;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;
import com.wang.avi.AVLoadingIndicatorView;
import com.gartalin.onlineringtone.MainActivity;
import com.gartalin.onlineringtone.R;
import com.gartalin.onlineringtone.adapter.ToneAdapter;
import com.gartalin.onlineringtone.jsonListener.GetJSONListener;
import com.gartalin.onlineringtone.jsonListener.JSONClient;
import com.gartalin.onlineringtone.model.Tone;
import com.gartalin.onlineringtone.utils.Config;
import com.gartalin.onlineringtone.utils.Functions;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * The fragment is the player's prepared, completion and buffering listener, so the player
 * callbacks drive the header controls.
 */
public class Related extends Fragment implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener{
    public SuperListview mList;
    MediaPlayer mMediaPlayer;
    private PlayPauseView playPause;
    EqualizerView equalizer;
    AVLoadingIndicatorView avLoadingIndicatorView;
    SeekBar seekbar;
    TextView songPosition,title,duration,uploader,uploadDate;

    ToneAdapter adapter;
    MainActivity topParent;
    ArrayList<Tone> toneList = new ArrayList<>();
    Tone tone;
    /**
     * Zero-based page index sent in the URL. While it is 0, a response first clears toneList, so a
     * pull-to-refresh replaces the list instead of appending to it.
     */
    int page=0;
    /**
     * Stores the tone as a Parcelable under "obj". onCreateView reads it back and everything else
     * relies on it, so the fragment has to be created through this method.
     */
    public static Related newInstance(Tone obj){
        Related frag = new Related();
        Bundle b = new Bundle();
        b.putParcelable("obj",obj);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the first menu item, if the menu has one, while this fragment is shown.
        if( menu.size() > 0)
            menu.getItem(0).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.related_listing,container,false);
        mList = v.findViewById(R.id.relate_list);
        // The header is built from this tone in onViewCreated, which runs after this method, so
        // the tone must be read here first.
        tone = getArguments().getParcelable("obj");
        loadAd(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent =  (MainActivity)getActivity();
        adapter = new ToneAdapter(toneList,getActivity());
        LayoutInflater inflater =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header holds the player controls. It is added as a non-selectable row before the
        // adapter is set, so it takes list position 0.
        View vi = inflater.inflate(R.layout.header, null,true);
        mList.getList().addHeaderView(vi,null,false);

        // *************** Header view  initialize ***********************
        HeaderViewInitialize(vi);

        mList.setAdapter(adapter);
        ApiRequest();

    }

    private void loadAd(View v) {
        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Runs when a related-tones request returns, and expects a JSON array of tone objects. A parse
     * error is printed and that page adds nothing.
     */
    GetJSONListener relatedListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("relatedListener",""+jsonFromNet);
            try
            {
                if(page==0)
                    toneList.clear();
                // Stops the load-more spinner before parsing, so it also stops for an empty or
                // unreadable page.
                mList.hideMoreProgress();
                JSONArray array = new JSONArray(jsonFromNet);

                if(array.length()>0) {
                    for(int i=0;i<array.length();i++)
                    {
                        Tone obj = new Tone();
                        obj.initWithJsonObject(array.optJSONObject(i));
                        // Flags every seventh tone of a response (indices 7, 14 and so on) as an
                        // ad row, but only while the list holds fewer than 60 tones. For a 20-item
                        // first page, items 7 and 14 are flagged.
                        if(i%7==0 && i != 0 && toneList.size() < 60){
                            obj.setAd(true);
                        }
                        toneList.add(obj);
                    }
                    ListPopulate();
                }else{
                    // An empty page leaves an existing list untouched, which ends paging. The
                    // adapter is told only when nothing has loaded at all, so the empty list gets
                    // shown.
                    if(toneList.size()==0) {
                        toneList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    public void ApiRequest(){
        JSONClient pager = new JSONClient(getActivity(),relatedListener,"Get",null);
        // URL is the related-tones base, then the tone id, the page and the token.
        pager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getRelateTonesURL+tone.getId()+"/"+page+Config.token);
        Log.i("related",Config.getRelateTonesURL+tone.getId()+"/"+page+Config.token);
    }

    void ListPopulate(){
        adapter.notifyDataSetChanged();
        // Runs after every non-empty page, so these listeners are registered again each time with
        // the same behaviour.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one for the header row: tapping the first related tone gives position
                // 1, which is toneList index 0.
                tone = toneList.get(position-1);
                restartSong();
            }
        });

        mList.setRefreshingColor(R.color.colorPrimary, R.color.colorPrimaryDark,R.color.colorAccent, R.color.tab_uderline);
        mList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                ApiRequest();
            }
        });

        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                page++;
                ApiRequest();
            }
        }, toneList.size());

    }
    // ******************* set header view stuff ******************************
    private void HeaderViewInitialize(View v){
        seekbar = v.findViewById(R.id.seekTo);
        songPosition = v.findViewById(R.id.song_position);
        duration = v.findViewById(R.id.duration);
        playPause = v.findViewById(R.id.play_pause);
        equalizer = v.findViewById(R.id.equalizer_view);
        avLoadingIndicatorView = v.findViewById(R.id.avi);

        title = v.findViewById(R.id.title);
        uploader = v.findViewById(R.id.uploader);
        uploadDate = v.findViewById(R.id.upload_date);

        // The title text of the chosen popup item becomes the type passed to setTone.
        final Button setAs = v.findViewById(R.id.set_as);
        setAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(getActivity(), setAs);

                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Both the write-settings and the storage permission must be granted.
                        // Otherwise the choice is dropped, yet it still counts as handled.
                        if(topParent.hasPermission(topParent.REQUEST_WRITE_PERMISSION) && topParent.hasPermission(topParent.REQUEST_STORAGE_PERMISSION)) {
                            setTone(item.getTitle().toString());
                            // The interstitial shows only if it has finished loading. It is
                            // requested once, in loadAdHeader.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }

        });

        // Creates the interstitial used by the set-as and download handlers, so it exists before
        // either button can be tapped.
        loadAdHeader(v);

        // Starts playing the argument tone as soon as the header is set up. restartSong needs
        // every view field found above.
        restartSong();


        ImageButton share = v.findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTextUrl();
            }
        });

        final ImageButton download = v.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads only when storage permission is granted. Without it the tap does
                // nothing here.
                if(topParent.hasPermission(topParent.REQUEST_STORAGE_PERMISSION)) {
                    downloadFile();
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });



    }

    AdView largeAd;
    InterstitialAd mInterstitialAd;

    private void loadAdHeader(View v) {
        AdRequest adRequest= new AdRequest.Builder().build();


        largeAd = v.findViewById(R.id.largeAd);
        largeAd.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getActivity().getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(adRequest);
    }

    // ***************************** restart song **************************
    private void restartSong() {
        // Stops the bars and then prepares the current tone. The click and seek listeners are set
        // again on every call, and the labels are refreshed from the current tone. The uploader
        // label keeps its old text when the new tone has no user.
        equalizer.stopBars();
        initMediaPlayer();
        initializeSeekBar();
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is toggled first, so its new state decides the action: if it now shows
                // the play icon the player pauses, otherwise playback resumes.
                playPause.toggle();
                if (playPause.isPlay()) {
                    mMediaPlayer.pause();
                    equalizer.stopBars();
                } else {
                    mMediaPlayer.start();
                    equalizer.animateBars();
                }

            }

        });

        title.setSelected(true);
        title.setText(tone.getTitle());

        uploadDate.setText("Uploaded: "+ Functions.TimeAgo(tone.getCreated()));

        if(tone.getUser()!=null)
        uploader.setText("By: "+tone.getUser());
    }

    private void initializeSeekBar() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress value, which is in milliseconds because the seek bar max is
            // the track duration. The seek happens only when the touch ends.
            int userSelectedPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userSelectedPosition = progress;
                // Runs for user drags and for the polling updates alike, so the position label
                // follows both.
                songPosition.setText(formatter(userSelectedPosition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mMediaPlayer.seekTo(userSelectedPosition);
            }

        });
    }
    private Handler myHandler = new Handler();
    /**
     * Reuses one player for every tone. Each call resets it and loads the current tone's URL, and
     * onPrepared then starts playback.
     */
    public void initMediaPlayer() {
        // Listeners are attached only when the player is first created.
        if(mMediaPlayer==null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
        }
        // prepare() blocks, so it runs off the UI thread, after the reset to idle that lets a new
        // data source be set; these runs follow one another. A failure is only logged and the
        // loading indicator stays shown.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(tone.getRingtone());
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ***************************** Download file **********************
    private void downloadFile(){
        // Shows the activity's dialog before the worker thread starts. The UI-thread callback
        // dismisses it.
        topParent.dialog.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Saves into the shared public Ringtones directory and creates it when missing.
                // The file name comes from toneFileName.
                File rootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                if (!rootFile.exists()) {
                    rootFile.mkdirs();
                }
                File file = new File(rootFile, toneFileName());
                final boolean done = Functions.DownloadFile(getActivity(),tone.getRingtone(),file.getAbsolutePath(),"");
                // The activity may be gone once the download ends. Then there is no toast and the
                // dialog is not dismissed here. A failed download shows no toast.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topParent.dialog.dismiss();
                            if (done)
                                Toast.makeText(getActivity(), "Successfully download", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        t.start();

    }

    /**
     * Keeps only the last path segment of the title plus ".mp3": the title "a/b" gives "b.mp3".
     */
    private String toneFileName() {
        return new File(tone.getTitle() + ".mp3").getName();
    }

    private void shareTextUrl() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");

        // Builds a web path from the category name, lowercased with spaces turned into hyphens,
        // then the id, then the title with spaces hyphenated. Category "Hip Hop", id 42 and title
        // "My Song" give "hip-hop/42/My-Song".
        String category = tone.getCategoryName().toLowerCase().replace(" ","-");
        share.putExtra(Intent.EXTRA_SUBJECT, "OnlineRingtone");
        share.putExtra(Intent.EXTRA_TEXT,"https://www.audio-share.example/category/"+category+"/"+tone.getId()+"/"+tone.getTitle().replaceAll(" ","-"));

        startActivity(Intent.createChooser(share, "Share link via!"));
    }
    // ---------------------- all events -----------------------------
    @Override
    public void onPrepared(MediaPlayer media) {
        // Starts position polling, which reposts itself every 100 ms until onDestroy. A polling
        // already running for an earlier tone is replaced.
        myHandler.removeCallbacks(UpdateSongTime);
        myHandler.postDelayed(UpdateSongTime,100);
        media.start();
        duration.setText(formatter(media.getDuration()));
        // Duration and max are in milliseconds, the same unit as getCurrentPosition, which the
        // polling uses, and seekTo, which the seek bar uses.
        seekbar.setMax(media.getDuration());

        // Flips the button to show the playing state, unless it shows it already.
        if (playPause.isPlay())
            playPause.toggle();
        equalizer.animateBars();
        // The loading indicator stays visible until a prepare succeeds. No code here shows it
        // again.
        avLoadingIndicatorView.setVisibility(View.GONE);
        playPause.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Converts the buffered percent to the same millisecond scale: with a 30000 ms max, 50
        // percent sets the secondary progress to 15000.
        if(percent < seekbar.getMax()) {
            seekbar.setSecondaryProgress(percent * seekbar.getMax() / 100);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Flips the button and stops the bars. The position polling keeps running.
        playPause.toggle();
        equalizer.stopBars();
    }



// updates the position text and seek bar every 100 ms
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            // onDestroy stops the reposting and nulls the player.
            if(mMediaPlayer!=null) {
                songPosition.setText(formatter(mMediaPlayer.getCurrentPosition()));
                seekbar.setProgress(mMediaPlayer.getCurrentPosition());
            }
            myHandler.postDelayed(this, 100);
        }
    };

    /**
     * Splits milliseconds into whole minutes and leftover seconds. 125000 ms gives 2 minutes and
     * 125 - 120 = 5 seconds, shown as "02:05".
     */
    private String formatter(int milliSeconds){
        return  String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
                TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls slideToBottom on the activity's bottom bar while this screen is visible. onDestroy
        // calls slideToTop on the same bar.
        Functions.slideToBottom(topParent.bottomBar);
    }

    @Override
    public void onDestroy() {
        // Stops the position polling, then releases and nulls the player.
        myHandler.removeCallbacks(UpdateSongTime);
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Functions.slideToTop(topParent.bottomBar);
        super.onDestroy();
    }
    /**
     * Downloads the tone into the app's folder on external storage on a worker thread. The chosen
     * menu title goes in as the type argument, which downloadFile leaves empty, and the success
     * toast names it. The result is posted back only while the activity still exists.
     */
    private void setTone(final String type){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                File filesDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName());
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                // Builds the same file name as downloadFile, so a set-as and a download of one
                // tone differ only in folder.
                String out = filesDir + "/" + toneFileName();
                final boolean done = Functions.DownloadFile(getActivity(), tone.getRingtone(), out, type);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            topParent.dialog.dismiss();
                            if (done)
                                Toast.makeText(getActivity(), "Successfully set "+type, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        t.start();


    }
}
