/*
 * Lists one category's tones through ToneList; the category id set by newInstance becomes a path
 * segment before the page number.
 */
package com.gartalin.onlineringtone.fragments;

import android.os.Bundle;

import com.gartalin.onlineringtone.utils.Config;

/**
 * The tones of one category, whose id comes in the "id" argument.
 */
public class VideosByCategory extends ToneList {

    public static VideosByCategory newInstance(String id) {
        VideosByCategory frag = new VideosByCategory();
        Bundle b = new Bundle();
        b.putString("id", id);
        frag.setArguments(b);
        return frag;
    }

    @Override
    String listURL() {
        // For id "17", page 1 is requested as getToneByCategoryURL + "17/" + "1" + token.
        return Config.getToneByCategoryURL + getArguments().getString("id") + "/";
    }
}
