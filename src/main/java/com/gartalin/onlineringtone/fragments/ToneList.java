/*
 * Fetches a catalog list of tones through JSONClient and shows it in a SuperListview, with a
 * banner ad below the list. Each request goes to listURL() followed by the current page number and
 * the token. The response listener appends the parsed tones to the shared list, marks some of them
 * as ad rows, and calls ListPopulate, which refreshes the adapter and sets the click, refresh and
 * load-more listeners. The page field is shared by the refresh and load-more paths, and the
 * listener reads it when a response arrives.
 */
package com.gartalin.onlineringtone.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A catalog list of tones, page by page, as Search lists its results: page 1 first, the next page
 * at the end of the list, and a refresh reloads as page 0, which replaces the list. Subclasses give
 * the URL that the page number and the token follow. The bottom bar stays on screen.
 */
public abstract class ToneList extends Fragment {
    public SuperListview mList;
    ToneAdapter adapter;
    ArrayList<Tone> toneList = new ArrayList<>();
    /**
     * Holds the page of the latest request; refresh sets it to 0 and load more increments it.
     */
    int page = 1;

    abstract String listURL();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_listing, container, false);
        mList = v.findViewById(R.id.search_list);
        ((AdView) v.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ToneAdapter(toneList, getActivity());
        mList.setAdapter(adapter);
        // A recreated view keeps the fragment's loaded tones, so it shows them again without a
        // request.
        if (toneList.size() > 0)
            ListPopulate();
        else {
            mList.showProgress();
            ApiRequest();
        }
    }

    GetJSONListener listListener = new GetJSONListener() {
        @Override
        public void onRemoteCallComplete(String jsonFromNet) {
            try {
                // Page 0 means a refresh, so the old tones are dropped before the new ones are
                // added.
                if (page == 0)
                    toneList.clear();
                mList.hideMoreProgress();
                JSONArray array = new JSONArray(jsonFromNet);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        Tone obj = new Tone();
                        obj.initWithJsonObject(array.optJSONObject(i));
                        // Within one response every seventh tone after the first (indexes 7, 14,
                        // 21, …) becomes an ad row, but only while the list held fewer than 60
                        // tones before that tone. For example, a 20-tone page on an empty list
                        // marks indexes 7 and 14.
                        if (i % 7 == 0 && i != 0 && toneList.size() < 60) {
                            obj.setAd(true);
                        }
                        toneList.add(obj);
                    }
                    ListPopulate();
                } else if (toneList.size() == 0) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void ApiRequest() {
        JSONClient pager = new JSONClient(getActivity(), listListener, "Get", null);
        // For example, page 2 requests listURL() + "2" + Config.token.
        pager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listURL() + page + Config.token);
    }

    void ListPopulate() {
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).onAudioClick(toneList.get(position));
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

        // The load-more listener is set again after each page, with the list size at that moment.
        mList.setLoadingMore(false);
        mList.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Each request for more advances the page before fetching, so the response appends
                // the next page.
                page++;
                ApiRequest();
            }
        }, toneList.size());
    }
}
