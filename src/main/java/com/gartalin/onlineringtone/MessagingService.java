/*
 * Turns each pushed message's data payload into a notification unless the user has switched push
 * off, reading the title, message, image and link keys and passing them on in that order.
 */
package com.gartalin.onlineringtone;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gartalin.onlineringtone.utils.Config;
import com.gartalin.onlineringtone.utils.ExternalNotification;

import java.util.Map;

/**
 * Receives the messages pushed to "RingtoneTopic" and, while push is on in Settings, shows each
 * as a notification.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The preference defaults to true, so push stays on until the settings switch stores
        // false.
        if (getSharedPreferences(Config.getPrefName, Context.MODE_PRIVATE).getBoolean("push", true)) {
            Map<String, String> data = remoteMessage.getData();
            new ExternalNotification(this, data.get("title"), data.get("message"), data.get("image"), data.get("link")).execute();
        }
    }
}
