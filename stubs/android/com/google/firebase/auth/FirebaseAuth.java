// Stand-in for Firebase Authentication (firebase-auth), which is not served for android.support apps
// here, with only the members this app calls (it only declares a field of this type).
package com.google.firebase.auth;

public class FirebaseAuth {

    private FirebaseAuth() {
    }
}
