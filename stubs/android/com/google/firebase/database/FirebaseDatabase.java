// Stand-in for Firebase Realtime Database (firebase-database), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A small realtime database held in memory by this process: one JSON tree shared by every
 * reference. Writes may come from any thread; listeners always hear of them on the main looper.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Guards ROOT and LISTENERS. */
    private static final Object LOCK = new Object();
    private static final JsonObject ROOT = new JsonObject();
    private static final List<Registration> LISTENERS = new ArrayList<>();

    /**
     * Keys in the order the real database gives children: keys that are 32-bit integers first, by
     * value, then the other keys as strings.
     */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return ia.compareTo(ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /**
     * Registers the listener at the path and tells it of the children already there.
     */
    static void addChildEventListener(List<String> path, ChildEventListener listener) {
        synchronized (LOCK) {
            LISTENERS.add(new Registration(path, listener));
            notifyChildren(listener, null, copy(nodeAt(path)));
        }
    }

    /**
     * Unregisters the listener at the path.
     */
    static void removeChildEventListener(List<String> path, ChildEventListener listener) {
        synchronized (LOCK) {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i).listener == listener && LISTENERS.get(i).path.equals(path)) {
                    LISTENERS.remove(i);
                }
            }
        }
    }

    /**
     * Stores the value at the path (null or an empty object removes the node, and any parent left
     * empty) and tells the listeners whose children changed.
     */
    static void setValue(List<String> path, JsonElement value) {
        synchronized (LOCK) {
            List<Registration> affected = new ArrayList<>();
            List<JsonElement> before = new ArrayList<>();
            for (Registration registration : LISTENERS) {
                if (isPrefix(registration.path, path) || isPrefix(path, registration.path)) {
                    affected.add(registration);
                    before.add(copy(nodeAt(registration.path)));
                }
            }

            // A JSON array is stored as one leaf here, so listeners see no children in it and an
            // empty array is kept; the real database stores a list as children keyed 0, 1, 2 and
            // so on, and drops an empty one.
            write(path, value == null || value.isJsonNull() ? null : value.deepCopy());

            for (int i = 0; i < affected.size(); i++) {
                notifyChildren(affected.get(i).listener, before.get(i),
                        copy(nodeAt(affected.get(i).path)));
            }
        }
    }

    private static void write(List<String> path, JsonElement value) {
        if (path.isEmpty()) {
            // The root itself: replace all its children.
            for (String key : new ArrayList<>(ROOT.keySet())) {
                ROOT.remove(key);
            }
            // A value that is not an object just empties the root here; the real database would
            // keep it as the root's value.
            if (value != null && value.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                    ROOT.add(entry.getKey(), entry.getValue());
                }
            }
            return;
        }
        List<JsonObject> parents = new ArrayList<>();
        JsonObject parent = ROOT;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(parent);
            JsonElement child = parent.get(path.get(i));
            if (child == null || !child.isJsonObject()) {
                if (value == null) {
                    return;
                }
                child = new JsonObject();
                parent.add(path.get(i), child);
            }
            parent = child.getAsJsonObject();
        }
        parents.add(parent);
        String last = path.get(path.size() - 1);
        if (value == null || (value.isJsonObject() && value.getAsJsonObject().size() == 0)) {
            parent.remove(last);
        } else {
            parent.add(last, value);
        }
        // A node without children does not exist: drop parents the removal emptied.
        for (int i = parents.size() - 1; i > 0; i--) {
            if (parents.get(i).size() > 0) {
                break;
            }
            parents.get(i - 1).remove(path.get(i - 1));
        }
    }

    private static JsonElement nodeAt(List<String> path) {
        JsonElement node = ROOT;
        for (String key : path) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node;
    }

    private static JsonElement copy(JsonElement node) {
        return node == null ? null : node.deepCopy();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    /**
     * Posts to the listener, on the main looper, the children removed, added and changed between
     * the two states of its location.
     */
    private static void notifyChildren(final ChildEventListener listener, JsonElement before,
                                       JsonElement after) {
        final JsonObject oldChildren = childrenOf(before);
        final JsonObject newChildren = childrenOf(after);
        List<String> newKeys = new ArrayList<>(newChildren.keySet());
        Collections.sort(newKeys, KEY_ORDER);
        List<String> oldKeys = new ArrayList<>(oldChildren.keySet());
        Collections.sort(oldKeys, KEY_ORDER);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final String key : oldKeys) {
            if (!newChildren.has(key)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildRemoved(new DataSnapshot(key, oldChildren.get(key)));
                    }
                });
            }
        }
        for (int i = 0; i < newKeys.size(); i++) {
            final String key = newKeys.get(i);
            final String previousKey = i == 0 ? null : newKeys.get(i - 1);
            final DataSnapshot snapshot = new DataSnapshot(key, newChildren.get(key));
            if (!oldChildren.has(key)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!oldChildren.get(key).equals(newChildren.get(key))) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
        }
    }

    private static JsonObject childrenOf(JsonElement node) {
        if (node != null && node.isJsonObject()) {
            return node.getAsJsonObject();
        }
        return new JsonObject();
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static class Registration {
        final List<String> path;
        final ChildEventListener listener;

        Registration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
