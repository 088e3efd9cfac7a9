/*
 * A base activity with static helpers that start another activity, optionally with extras, while
 * finishing the caller, or for a result. It also has an instance check that tells whether any
 * location provider is on. All three start helpers follow one rule: below Jelly Bean the intent
 * gets NEW_TASK and CLEAR_TASK, so the target starts a fresh task. gpsOpen checks the GPS and
 * network providers. If neither is on, it shows a dialog that can only be closed with its buttons
 * and that leads to the system location settings.
 */
package views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {

    public Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void navigateTo(Enum type, Bundle arguments,
                           int container) {

    }

    public static void start(@NonNull Activity currentActivity, Class targetActivity,
                             boolean finish) {
        // newTask is true only below API 16. On API 15 the flags are added and the task is
        // cleared. On 16 and above the intent is plain, and the target is pushed onto the caller's
        // task.
        boolean newTask = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        Intent intent = new Intent(currentActivity, targetActivity);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        currentActivity.startActivity(intent);
        // finish runs after startActivity, so the caller leaves the back stack only once the new
        // activity has been asked to start. With false, the caller stays underneath.
        if (finish) {
            currentActivity.finish();
        }
    }

    public static void start(@NonNull Activity currentActivity, Class targetActivity,
                             boolean finish, Bundle b) {
        boolean newTask = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        Intent intent = new Intent(currentActivity, targetActivity);
        // A null bundle is skipped, so the intent then carries no extras.
        if (b != null) {
            intent.putExtras(b);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        currentActivity.startActivity(intent);
        if (finish) {
            currentActivity.finish();
        }
    }

    public static void startWithResult(@NonNull Activity currentActivity,
                                       Class targetActivity,
                                       int code) {
        boolean newTask = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
        Intent intent = new Intent(currentActivity, targetActivity);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The code comes back with the result in currentActivity's onActivityResult.
        currentActivity.startActivityForResult(intent, code);
    }

    /**
     * Returns true when at least one of the GPS or network providers is on. When both are off, it
     * shows the dialog and returns false at once, without waiting for the user.
     */
    public boolean gpsOpen() {
        boolean gpsClose = false;

        // getting GPS status
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // An exception from either provider query is swallowed and that provider counts as off.
        try {
            gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // For example, with GPS off and network on, gpsClose becomes true and no dialog is shown.
        if (!gps_enabled && !network_enabled) {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so Back or a tap outside does not close it; the user
            // must choose Enable or Cancel.
            dialog.setCancelable(false);
            dialog.setTitle("Location not enabled");
            dialog.setMessage("Please enable your location in settings.");
            dialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opening settings does not report back whether location was turned on, so
                    // gpsOpen has to be called again to see the new state.
                    startActivity(myIntent);
                    dialogInterface.dismiss();
                }
            });

            dialog.setNegativeButton("Cancel",

                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            dialog.show();
        } else {
            gpsClose = true;
        }

        return (gpsClose);
    }
}
