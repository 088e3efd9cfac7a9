// Stand-in for Firebase Realtime Database (firebase-database), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.firebase.database;

/**
 * Only declared by the app (ChildEventListener.onCancelled). The in-memory database never cancels a
 * listener, so none is ever made.
 */
public class DatabaseError {

    private DatabaseError() {
    }
}
