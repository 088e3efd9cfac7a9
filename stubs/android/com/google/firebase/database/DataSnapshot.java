// Stand-in for Firebase Realtime Database (firebase-database), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A copy of one node, taken when the event happened: its key and its JSON value.
 */
public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * The value read into the given class with Gson; null when the node holds nothing.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        // Gson maps by field names here; the real getValue maps through public fields and getters
        // and throws DatabaseException on a mismatch.
        return GSON.fromJson(value, valueType);
    }
}
