// Stand-in for Firebase Realtime Database (firebase-database), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A location in the in-memory database of FirebaseDatabase.
 */
public class DatabaseReference {

    private static final Gson GSON = new Gson();

    /** In ASCII order, so keys made of them sort as their values do. */
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (key.length() > 0) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /**
     * A new child location whose key is unique and sorts after every key pushed before it.
     */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /**
     * Stores the value (as Gson writes it) here, replacing what was there; null removes the node.
     */
    public void setValue(Object value) {
        FirebaseDatabase.setValue(path, value == null ? null : GSON.toJsonTree(value));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.addChildEventListener(path, listener);
        return listener;
    }

    /**
     * 8 characters of the time in milliseconds, then 12 random ones; a key made in the same (or an
     * earlier) millisecond as the last one takes the last random part plus one, so keys keep order.
     */
    private static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i < 0) {
                now++;
            } else {
                lastRandomChars[i]++;
            }
        }
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;

        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(key);
    }
}
