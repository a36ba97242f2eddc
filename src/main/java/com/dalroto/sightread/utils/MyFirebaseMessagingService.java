/*
 * Receives Firebase Cloud Messaging messages and takes no action on them, as onMessageReceived has
 * an empty body.
 */
package com.dalroto.sightread.utils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

    }
}
