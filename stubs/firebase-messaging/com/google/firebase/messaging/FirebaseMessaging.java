/*
 * Stand-in for FirebaseMessaging, the client side of Firebase Cloud Messaging (firebase-messaging 22.0.0 is served and
 * its FirebaseMessagingService and RemoteMessage are used as they are, but this class gets its token and topics from
 * Google Play services and Google's servers, neither of which is on this host). The token is this device's own: made
 * from the device's build fingerprint, so it stays the same from run to run; topics are kept for the process.
 */
package com.google.firebase.messaging;

import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String device = Build.FINGERPRINT + "/" + Build.MODEL;
        return Tasks.forResult("local-" + UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)));
    }

    /** Topic names are 1 to 900 of the characters FCM allows: letters, digits and -_.~% */
    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
