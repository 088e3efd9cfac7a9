// Stand-in for FirebaseUI Database (firebase-ui-database), which is not served for android.support apps
// here, with only the members this app calls (it only declares a field of this type).
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

/**
 * Empty here; the library's FirebaseRecyclerAdapter extends RecyclerView.Adapter.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> {
}
