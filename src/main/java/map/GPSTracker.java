/*
 * Takes a one-time snapshot in the constructor and requests no updates afterwards, so a tracker
 * never changes its position. Callers check canGetLocation before reading the getters, which
 * otherwise return 0.0. mContext is kept only for showSettingsAlert, and building an AlertDialog
 * needs an activity context.
 */
package map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known position from the network or the GPS provider when the tracker is built.
 */
public class GPSTracker {
    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // location can still be null here for two reasons: the network provider was off, or it
            // had no last fix. In either case GPS is tried next.
            if (location == null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException ex) {
            // The location permission was not granted, so there is no position.
            ex.printStackTrace();
        }
    }

    /**
     * True when an enabled provider had a last known position.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // Without a position this returns 0.0, which looks like a real coordinate. That is why
        // callers check canGetLocation first.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("GPS settings");
        dialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
        dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This only opens the system location settings. A position is read again only when
                // a new tracker is built.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        dialog.show();
    }
}
