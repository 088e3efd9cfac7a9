// Stand-in for Google Play services base (play-services-base), which is not served for android.support
// apps here, with only the members this app calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /**
     * SUCCESS when the Play services package is installed, else SERVICE_MISSING.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only presence is checked, so this stub never returns SERVICE_VERSION_UPDATE_REQUIRED
            // or SERVICE_DISABLED, which the library gives for an outdated or disabled package.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * True for the codes the user can mend: install, update or enable Play services.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A dialog telling the user what is wrong with Play services; null for a code the user can't
     * mend. There is no store to send the user to, so OK only closes it.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                message = "Play services are missing.";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Play services need an update.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "Play services are disabled.";
                break;
            default:
                return null;
        }
        // requestCode is ignored here; the library uses it for the screen it opens to mend the
        // error.
        return new AlertDialog.Builder(activity)
                .setTitle("Play services")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
    }
}
