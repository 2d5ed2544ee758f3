/*
 * Catalog list of the latest tones; ToneList adds the page number and the token after this URL.
 */
package com.gartalin.onlineringtone.fragments;

import com.gartalin.onlineringtone.utils.Config;

public class Latest extends ToneList {

    public static Latest newInstance() {
        return new Latest();
    }

    @Override
    String listURL() {
        return Config.getLatestToneURL;
    }
}
