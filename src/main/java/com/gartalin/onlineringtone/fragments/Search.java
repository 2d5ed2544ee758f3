/*
 * Lists tones that match a search query in a paged list, fetching each page as JSON with the query
 * encoded in the URL. The query arrives through the fragment arguments. onViewCreated binds the
 * adapter and either shows tones already held or starts the first request. The listener parses
 * each page into toneList and calls ListPopulate, which wires item clicks to the activity's
 * onAudioClick, pull-to-refresh to reset page to 0, and load-more to increment page and fetch
 * again.
 */
package com.gartalin.onlineringtone.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quentindommerc.superlistview.OnMoreListener;
import com.quentindommerc.superlistview.SuperListview;
import com.gartalin.onlineringtone.MainActivity;
import com.gartalin.onlineringtone.R;
import com.gartalin.onlineringtone.adapter.ToneAdapter;
import com.gartalin.onlineringtone.jsonListener.GetJSONListener;
import com.gartalin.onlineringtone.jsonListener.JSONClient;
import com.gartalin.onlineringtone.model.Tone;
import com.gartalin.onlineringtone.utils.Config;
import com.gartalin.onlineringtone.utils.Functions;

import java.util.ArrayList;

import org.json.JSONArray;

public class Search extends Fragment {
    public SuperListview mList;
    ToneAdapter adapter;
    MainActivity topParent;
    ArrayList<Tone> toneList = new ArrayList<>();
    /**
     * Page number sent in the URL, starting at 1. A response clears toneList only when page is 0,
     * which happens after a pull-to-refresh.
     */
    int page=1;
    String query="";
    /**
     * Passes the query under "query", and onCreateView reads it back from there.
     */
    public static Search newInstance(String q){
        Search frag = new Search();
        Bundle b = new Bundle();
        b.putString("query",q);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_listing,container,false);
        mList = v.findViewById(R.id.search_list);
        query = getArguments().getString("query");
        loadAd(v);
        return v;
    }

    private void loadAd(View v) {
        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topParent =  (MainActivity)getActivity();
        adapter = new ToneAdapter(toneList,getActivity());
        mList.setAdapter(adapter);
       // toneList is a field, so it survives when only the view is recreated. In that case the
       // held tones are shown again without a new request.
       if(toneList.size()>0)
            ListPopulate();
        else {
            mList.showProgress();
            ApiRequest();
        }

    }

    GetJSONListener searchListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            Log.i("searchListener",""+jsonFromNet);
            try
            {
                if(page==0)
                    toneList.clear();
                // Stops the load-more spinner before parsing, so it also stops for an empty or
                // unreadable page. A parse error is printed and adds nothing.
                mList.hideMoreProgress();
                JSONArray array = new JSONArray(jsonFromNet);
                if(array.length()>0) {
                    for(int i=0;i<array.length();i++)
                    {
                        Tone obj = new Tone();
                        obj.initWithJsonObject(array.optJSONObject(i));
                        // Marks indices 7, 14 and so on of each response as ad rows, but only
                        // while the list holds fewer than 60 tones. Index 0 is never marked.
                        if(i%7==0 && i != 0 && toneList.size() < 60){
                            obj.setAd(true);
                        }
                        toneList.add(obj);
                    }
                    ListPopulate();
                }else{
                    // An empty page leaves an existing list as it is. The adapter is told only
                    // when nothing has loaded.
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
        JSONClient pager = new JSONClient(getActivity(),searchListener,"Get",null);
        // The query is inserted as one encoded path segment. For example, "slow rock" on page 2
        // gives base + "slow%20rock/2" + token.
        pager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Config.getDeeplinkToneURL+Uri.encode(query)+"/"+page+Config.token);
    }

    void ListPopulate(){
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // There is no header row here, so the list position indexes toneList directly. The
                // activity handles the chosen tone.
                topParent.onAudioClick(toneList.get(position));
            }
        });

        mList.setRefreshingColor(R.color.colorPrimaryDark, R.color.colorPrimary, R.color.tab_uderline, R.color.darker_grey);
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


    @Override
    public void onResume() {
        super.onResume();
        Functions.slideToBottom(topParent.bottomBar);
    }

    @Override
    public void onDestroy() {
        // Calls slideToTop on the activity's bottom bar, matching the slideToBottom call in
        // onResume.
        Functions.slideToTop(topParent.bottomBar);
        super.onDestroy();
    }
}
