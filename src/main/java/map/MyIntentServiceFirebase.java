package map;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import registration.SharedPreferencesPojo;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MyIntentServiceFirebase extends IntentService {
    private static final String ACTION_UPDATE_LOCATION = "map.action.FOO";
    private static final String ACTION_BAZ = "map.action.BAZ";

    public static final String EXTRA_LATITUDE = "map.extra.PARAM1";
    public static final String EXTRA_LONGITUDE = "map.extra.PARAM2";
    FirebaseDatabase database_fb = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference=database_fb.getReference();
    public MyIntentServiceFirebase() {
        super("MyIntentServiceFirebase");
    }

    /**
     * Starts this service to perform action UpdateLocation with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUpdateLocation(Context context, String latitude, String longitude) {
        // Both start methods build the same intent and differ only in the action. onHandleIntent
        // never checks the action, so either one leads to the same location write.
        Intent intent = new Intent(context, MyIntentServiceFirebase.class);
        intent.setAction(ACTION_UPDATE_LOCATION);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Baz with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        Intent intent = new Intent(context, MyIntentServiceFirebase.class);
        intent.setAction(ACTION_BAZ);
        intent.putExtra(EXTRA_LATITUDE, param1);
        intent.putExtra(EXTRA_LONGITUDE, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time on the service's worker thread. A null intent is
        // ignored.
        if (intent != null) {
            // Both are strings, and they are stored unparsed.
            final String lattitude = intent.getStringExtra(EXTRA_LATITUDE);
            final String longitude = intent.getStringExtra(EXTRA_LONGITUDE);

            LocationInfo locationInfo = new LocationInfo();
            databaseReference = database_fb.getInstance().getReference();
            SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getApplicationContext());
            String userId = sharedPreferencesPojo.getStringfromSharedPreferences("id");
            String countyId = sharedPreferencesPojo.getStringfromSharedPreferences("county_id");
            locationInfo.setId(userId);
            locationInfo.setCountyId(countyId);

            // Every write stores the auth level "1", whatever the stored user is.
            locationInfo.setAuthLevel("1");

            locationInfo.setLatValue(lattitude);
            locationInfo.setLongValue(longitude);

            try {
                // Each user has one node under "location/<id>", and setValue replaces it whole on
                // every call. An exception is printed and dropped; the intent is not retried.
                databaseReference.child("location").child(userId).setValue(locationInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
            * Handle action UpdateLocation in the provided background thread with the provided
     * parameters.
             */
    private void handleActionUpdateLocation(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Handle action Baz in the provided background thread with the provided
     * parameters.
     */
    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
