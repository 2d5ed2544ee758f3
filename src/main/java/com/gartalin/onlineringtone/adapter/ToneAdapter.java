/*
 * Binds the owner's tone list to rows of the tone_item layout and reuses a recycled row when the
 * list view passes one. The list is held by reference, so rows follow whatever the owner adds or
 * clears once it calls notifyDataSetChanged. Each row's id is the tone's own id.
 */
package com.gartalin.onlineringtone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartalin.onlineringtone.R;
import com.gartalin.onlineringtone.model.Tone;
import com.gartalin.onlineringtone.utils.Functions;

import java.util.ArrayList;

/**
 * A row per tone: its title, uploader and downloads. A tone marked as an ad also shows a banner,
 * whose ad is requested once per tone.
 */
public class ToneAdapter extends BaseAdapter {
    private ArrayList<Tone> toneList;
    private LayoutInflater inflater;

    public ToneAdapter(ArrayList<Tone> toneList, Context context) {
        this.toneList = toneList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return toneList.size();
    }

    @Override
    public Tone getItem(int position) {
        return toneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return toneList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.tone_item, parent, false);
        Tone tone = toneList.get(position);
        ((TextView) v.findViewById(R.id.title)).setText(tone.getTitle());
        ((TextView) v.findViewById(R.id.uploader)).setText("By: " + tone.getUser());
        ((TextView) v.findViewById(R.id.downloads)).setText(Functions.DecimalFormat(tone.getDownloads()) + " downloads");

        AdView adView = v.findViewById(R.id.adView);
        // The visibility is set on every bind because a recycled row may come from an ad tone and
        // must hide its banner for a plain one.
        adView.setVisibility(tone.isAd() ? View.VISIBLE : View.GONE);
        // The loaded flag lives on the tone, not on the row, so scrolling back past an ad tone
        // does not request another ad for it.
        if (tone.isAd() && !tone.isLoaded()) {
            adView.loadAd(new AdRequest.Builder().build());
            tone.setLoaded(true);
        }
        return v;
    }
}
