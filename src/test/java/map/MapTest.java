package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.maps.android.clustering.ClusterManager;

import backend.BackendServer;
import elections.usa.tech.MainActivity;
import elections.usa.tech.R;
import elections.usa.tech.TestSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Application app;
    /**
     * Shadow of the location manager, used to switch providers on and off and to set the last fix.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * The fix 40.75,-73.98 is what later appears as the technician's cluster item and as the lat
     * and long strings in the backend.
     */
    private void knownPosition() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.75);
        here.setLongitude(-73.98);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /**
     * Formats a marker as "title lat,lng", e.g. "Fire Hall 0.0,0.0", so markers can be found and
     * compared as strings.
     */
    private static String at(Marker m) {
        return m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude;
    }

    @Test
    public void mapShowsTechnicianAndCountyVenues_andTheClickedOnesInfoWindow() {
        knownPosition();
        MainActivity main = TestSupport.startMain();
        TechnicianMap fragment = new TechnicianMap();
        TestSupport.show(main, fragment);
        // A one-element array lets the anonymous callback hand the map out, since captured locals
        // must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.id_google_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        assertTrue(TestSupport.waitUntil(() -> map[0] != null && map[0].getOnMarkerClickListener() != null
                && ((ClusterManager<?>) map[0].getOnMarkerClickListener()).getItems().size() == 4));
        @SuppressWarnings("unchecked")
        ClusterManager<MapItems> clusters = (ClusterManager<MapItems>) map[0].getOnMarkerClickListener();
        List<String> items = new ArrayList<>();
        for (MapItems item : clusters.getItems()) {
            items.add(item.getTitle() + " " + item.getPosition().latitude + "," + item.getPosition().longitude);
        }
        assertEquals("[Technician 40.75,-73.98, Lincoln School 40.7128,-74.006,"
                + " City Library 40.7306,-73.9866, Fire Hall 0.0,0.0]", items.toString());

        Marker fireHall = null;
        for (Marker m : map[0].getMarkers()) {
            if (at(m).equals("Fire Hall 0.0,0.0")) {
                fireHall = m;
            }
        }
        // The click goes through the cluster manager's listener, and the info window adapter then
        // builds the window showing the venue's title and address.
        map[0].getOnMarkerClickListener().onMarkerClick(fireHall);
        android.view.View window = map[0].getInfoWindowAdapter().getInfoWindow(fireHall);
        assertEquals("Fire Hall", TestSupport.text(window, R.id.txtTitle));
        assertEquals("5 Station Rd, Springfield", TestSupport.text(window, R.id.txtSnippet));

        // A venue answer after the camera has settled shows at once
        HashMap<String, String> townHall = new HashMap<>();
        townHall.put("location_poll", "Town Hall");
        townHall.put("latitude", "40.7");
        townHall.put("longitude", "-74.0");
        // Calls the fragment's response handler directly with status 200 and one venue whose
        // coordinates are strings; they are parsed into a new marker at 40.7,-74.0.
        fragment.receivedAPIResponse(200, new ArrayList<>(Collections.singletonList(townHall)), "get_all_poll_venues");
        List<String> markers = new ArrayList<>();
        for (Marker m : map[0].getMarkers()) {
            markers.add(at(m));
        }
        assertTrue(markers.contains("Town Hall 40.7,-74.0"));
    }

    @Test
    public void withoutPositionTheMapOffersLocationSettingsAndFetchesNoVenues() {
        MainActivity main = TestSupport.startMain();
        // Starting the app already leaves an alert dialog; it is kept so that the map's own dialog
        // can be told apart with assertNotSame.
        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.show(main, new TechnicianMap());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(playServices, alert);
        assertTrue(alert.isShowing());
        // With no position the map sends no venue request.
        assertTrue(BackendServer.received("get_all_poll_venues").isEmpty());
        // The positive button starts the system's location settings screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmSendsOnlyAKnownPositionToBackendAndDatabase() {
        DatabaseReference location = FirebaseDatabase.getInstance().getReference().child("location");
        // Clears the technician's node under "location" so that the listener below can only see
        // what this test writes.
        location.child("7").setValue(null);
        TestSupport.startMain();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // No position: the alarm posts nothing and starts no service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackendServer.received("update_tech_location").isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        knownPosition();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(TestSupport.waitUntil(() -> "40.75".equals(BackendServer.technician().get("lat"))));
        assertEquals("-73.98", BackendServer.technician().get("long"));
        Map<String, String> posted = BackendServer.received("update_tech_location").get(0);
        // The user id and username are the ones that TestSupport.login stored.
        assertEquals("7 jdoe", posted.get("user_id") + " " + posted.get("username"));

        Intent started = shadowOf(app).getNextStartedService();
        // Runs the service that the alarm started, synchronously; its write to the database is
        // checked through the listener.
        Robolectric.buildIntentService(MyIntentServiceFirebase.class, started).create().handleIntent();
        final Map<String, LocationInfo> stored = new HashMap<>();
        // Firebase reports existing children through onChildAdded when a listener is attached and
        // later writes through onChildChanged, so both record the node.
        location.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                stored.put(snapshot.getKey(), snapshot.getValue(LocationInfo.class));
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                stored.put(snapshot.getKey(), snapshot.getValue(LocationInfo.class));
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        assertTrue(TestSupport.waitUntil(() -> stored.containsKey("7")));
        LocationInfo info = stored.get("7");
        // Id "7" and county "3" come from the login, and the coordinates come from the fix.
        assertEquals("7 3 40.75 -73.98", info.getId() + " " + info.getCountyId() + " "
                + info.getLatValue() + " " + info.getLongValue());
    }
}
