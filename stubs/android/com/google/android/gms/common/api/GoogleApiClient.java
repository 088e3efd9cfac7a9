// Stand-in for Google Play services base (play-services-base), which is not served for android.support
// apps here, with only the members this app calls (it only declares a field and a listener).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Empty here, unlike the library's client, which has connect and disconnect.
 */
public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }
}
