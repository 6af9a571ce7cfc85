/*
 * Stand-in for Google Play services' GCM client (not served by any registry here): only the
 * members the app calls. register() makes a fresh registration id; getMessageType() reads the
 * message type from the intent as GCM delivers it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return "gcm-" + UUID.randomUUID();
    }

    /**
     * The "message_type" extra names the special messages (send_error, deleted_messages); a
     * plain message has none and is "gcm".
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
