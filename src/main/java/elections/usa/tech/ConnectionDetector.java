/*
 * Reports whether a network is connected. getActiveNetworkInfo gives null when no network is
 * active, which yields false, and a network that is still connecting also yields false.
 */
package elections.usa.tech;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
