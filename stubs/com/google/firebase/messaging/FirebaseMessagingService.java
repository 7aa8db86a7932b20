// Push-messaging stand-in (see FirebaseMessaging): the service that a pushed message is handed to.
// Only the callbacks that the app overrides are declared; nothing delivers messages by itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each message received. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the server deleted pending messages. */
    public void onDeletedMessages() {
    }

    /** Called with each new registration token. */
    public void onNewToken(String token) {
    }
}
