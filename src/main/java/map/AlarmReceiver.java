/*
 * Each alarm builds a fresh GPSTracker. When it has a position, the same coordinates go to two
 * senders: UpdateLocationAsyncTask gets them as doubles and MyIntentServiceFirebase gets them as
 * strings.
 */
package map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the repeating alarm: sends the current position to the backend and to the realtime
 * database. Nothing is sent while there is no position.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GPSTracker gps = new GPSTracker(context);
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // The task runs in the background, and onReceive returns without waiting for it.
            new UpdateLocationAsyncTask(context, latitude, longitude).execute();
            MyIntentServiceFirebase.startActionUpdateLocation(context, Double.toString(latitude), Double.toString(longitude));
        }
    }
}
