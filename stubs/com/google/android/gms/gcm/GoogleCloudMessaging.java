// Stand-in for Google Cloud Messaging's client (com.google.android.gms:play-services-gcm, retired and not served here): registration ids kept for the install, and the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** Message type of a plain downstream message; also the type of a message that names none. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS_NAME = "com.google.android.gms.gcm";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers the app for messages from the given senders. The id is made on the first call for
     * these senders and kept in the app's preferences, so later calls on this install return it.
     */
    public synchronized String register(String... senderIds) throws IOException {
        String key = "registration_id:" + TextUtils.join(",", senderIds);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            if (!prefs.edit().putString(key, registrationId).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return registrationId;
    }

    /**
     * @return the "message_type" extra of a received message intent, or MESSAGE_TYPE_MESSAGE when
     * it names none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
