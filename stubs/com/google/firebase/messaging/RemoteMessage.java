// Stand-in for Firebase Messaging's RemoteMessage (com.google.firebase:firebase-messaging, which needs a Firebase project and Google's servers): a received push message, read from the extras of the intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

import version.info.TypedHolder;

public final class RemoteMessage {

    /** The extras of the delivering intent. */
    public final Bundle bundle;

    /** Built from the bundle's notification keys by whoever reads them first; null until then. */
    public Notification notification;

    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** @return the sender of the message. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * @return the message's own key/value pairs: the string extras, without the keys the
     * messaging service adds ("google." and "gcm." prefixes, from, message_type, collapse_key).
     */
    public Map<String, String> getData() {
        if (data == null) {
            data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }

    /** The notification part of a message, over the params it was built from. */
    public static class Notification {
        final TypedHolder params;

        public Notification(TypedHolder params) {
            this.params = params;
        }
    }
}
