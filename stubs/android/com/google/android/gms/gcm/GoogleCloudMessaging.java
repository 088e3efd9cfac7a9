// Stand-in for Google Cloud Messaging (play-services-gcm), which is not served for android.support apps
// here, with only the members this app calls. There is no push service: registration hands out ids.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Registers the app for pushes from the senders and returns a new, unique registration id.
     */
    public String register(String... senderIds) throws IOException {
        // A random id with no network call; the library contacts GCM and can throw IOException.
        return UUID.randomUUID().toString();
    }
}
