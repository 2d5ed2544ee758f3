/*
 * Catalog list of the best tones; ToneList appends the page number and the token to this URL.
 */
package com.gartalin.onlineringtone.fragments;

import com.gartalin.onlineringtone.utils.Config;

public class Best extends ToneList {

    public static Best newInstance() {
        return new Best();
    }

    @Override
    String listURL() {
        return Config.getBestToneURL;
    }
}
