// Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging, which needs a Firebase project and Google's servers): the Service that the MESSAGING_EVENT intents start; it hands each message to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles the intent, then stops for this start. The real service does this on a worker
     * thread; here it runs on the thread that starts the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Builds the message from the intent's extras and passes it on. */
    public void handleIntent(Intent intent) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onNewToken(String token) {
    }
}
