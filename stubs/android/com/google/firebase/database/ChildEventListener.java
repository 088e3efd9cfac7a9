// Stand-in for Firebase Realtime Database (firebase-database), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.firebase.database;

/**
 * Hears of the children of one location: added, changed, removed. Called on the main thread.
 */
public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
