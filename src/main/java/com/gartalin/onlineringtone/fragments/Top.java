/*
 * Catalog list of the top tones; ToneList adds the page number and the token after this URL.
 */
package com.gartalin.onlineringtone.fragments;

import com.gartalin.onlineringtone.utils.Config;

public class Top extends ToneList {

    public static Top newInstance() {
        return new Top();
    }

    @Override
    String listURL() {
        return Config.getTopToneURL;
    }
}
