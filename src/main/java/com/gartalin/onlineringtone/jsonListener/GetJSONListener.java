/*
 * Single callback that receives the raw JSON text of a finished remote call.
 */
package com.gartalin.onlineringtone.jsonListener;

/**
 * Call back interface for all web service access
 */

public interface GetJSONListener {
    void onRemoteCallComplete(String jsonFromNet);
}
