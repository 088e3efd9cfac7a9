// Stand-in for Firebase Realtime Database (firebase-database), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A location in the in-memory database of FirebaseDatabase.
 */
public class DatabaseReference {

    private static final Gson GSON = new Gson();

    private static long lastPushKey;

    private final List<String> path;

    DatabaseReference(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Keys are not checked here; the real child throws DatabaseException for paths containing
        // '.', '#', '$', '[' or ']'.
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
     * The listener hears nothing more of this location.
     */
    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.removeChildEventListener(path, listener);
    }

    /**
     * The time in milliseconds times 1000, or one more than the last key where that is not
     * larger, as 19 digits: unique in this process, and fixed width, so keys sort as their numbers do.
     */
    private static synchronized String nextPushKey() {
        // Real push keys are 20-character strings of time and random characters; these are plain
        // digits.
        lastPushKey = Math.max(System.currentTimeMillis() * 1000, lastPushKey + 1);
        return String.format(Locale.US, "%019d", lastPushKey);
    }
}
