/*
 * Shows the technician's current position and the county's poll venues as clustered markers on a
 * Google map, and starts a repeating alarm broadcast. onCreateView asks for the map asynchronously
 * and requests coarse location permission. When a location is available, it runs
 * InitializeMapAsyncTask and the venue request side by side. The location task ends in
 * setupMapIfNeeded, which creates the cluster manager with a technician marker. The venue response
 * arrives in receivedAPIResponse and adds venue items to that same manager, so venues are drawn
 * only if the manager already exists when the response comes back.
 */
package map;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

/**
 * <p>A simple {@link Fragment} subclass showing the technician's location
 * and the poll venues of the county on a map.
 */
public class TechnicianMap extends Fragment implements APIResponse, ClusterManager.OnClusterItemInfoWindowClickListener<MapItems>, ClusterManager.OnClusterItemClickListener<MapItems> {
    /**
     * Location source that InitializeMapAsyncTask reads off the main thread; it is created anew on
     * each onCreateView.
     */
    GPSTracker gps;
    /**
     * Null until a getMapAsync callback runs; setupMapIfNeeded checks it to decide whether it must
     * wait for the map.
     */
    private GoogleMap googleMap;
    SupportMapFragment supportMapFragment;
    /**
     * Holds only the venue request, so onDestroy can cancel it while it runs.
     */
    private PostAPIAsyncTask postAPIAsyncTask = null;
    /**
     * Null until setupMapIfNeeded completes a pass with a ready map; receivedAPIResponse drops the
     * venues while it is null.
     */
    private ClusterManager<MapItems> mClusterManager;
    /**
     * Item from the latest click, which GoogleMapInfoWindowAdapter reads to fill the info window.
     */
    private MapItems clickedClusterItem;
    /**
     * True from onCreateView until onDetach, so a venue response that arrives after the fragment
     * has detached is ignored.
     */
    boolean mapDrawFlag;

    @Override
    public void onClusterItemInfoWindowClick(MapItems myItem) {


    }

    @Override
    public boolean onClusterItemClick(MapItems item) {
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // opens the info window, which then reads this item.
        clickedClusterItem = item;
        return false;
    }

    public TechnicianMap() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapDrawFlag = true;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dispatcher_map, container, false);
        FragmentManager fm = getChildFragmentManager();

        supportMapFragment = ((SupportMapFragment) fm.findFragmentById(R.id.id_google_map));
        if (supportMapFragment == null) {
            supportMapFragment = SupportMapFragment.newInstance();
            // A new map fragment is added only when none is attached yet, so a restored child
            // fragment is reused instead of stacking a second map.
            fm.beginTransaction().replace(R.id.id_google_map, supportMapFragment).commit();
        }
        // Caches the map as soon as it is ready; setupMapIfNeeded registers its own callback if
        // the location arrives first.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMaps) {
                googleMap = googleMaps;
            }
        });
        boolean hasPermission = (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // The permission request is asynchronous and its result is not awaited: the GPS tracker
        // below is created straight away in either case.
        if (CommonHelperMethods.isDeviceTypeGreaterThanLollipop() && !hasPermission) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    112);
        }

        gps = new GPSTracker(getActivity());

        // Without a location, neither the map setup nor the venue request runs, so the map stays
        // empty until the view is created again.
        if (gps.canGetLocation()) {
            new InitializeMapAsyncTask().execute();
            getPollVenuesFromAPI();
        } else {
            gps.showSettingsAlert();
        }

        // Runs on every view creation; startAlarm explains why repeated calls do not stack alarms.
        startAlarm();

        return view;
    }

    /**
     * Schedules AlarmReceiver to be broadcast every 2000 ms starting now, and RTC_WAKEUP wakes the
     * device for each broadcast. The PendingIntent matches earlier ones (same receiver, request
     * code 0), so setting it again replaces the previous alarm rather than adding a second one.
     */
    public void startAlarm() {
        Intent alarmIntent = new Intent(
                getActivity().getBaseContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(getActivity().getBaseContext(),
                        0, alarmIntent, 0);
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        int interval = 2000 ;
        manager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), interval, pendingIntent);
    }

    /**
     * Builds a PendingIntent equal to the one from startAlarm (same receiver and request code 0),
     * which lets AlarmManager find and cancel that alarm.
     */
    public void cancelAlarm() {
        Intent intent = new Intent(getActivity().getBaseContext(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity().getBaseContext(),
                0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(sender);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onResume() {
        super.onResume();
        CommonHelperMethods.showActionBar(getActivity(), true);
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Home");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the flag makes receivedAPIResponse ignore venue responses that come back after
        // the fragment leaves its activity.
        mapDrawFlag = false;
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "");
        CommonHelperMethods.showActionBar(getActivity(), false);
        Log.v("Tag", "Technician Detach Called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task that is still running is cancelled, and its thread is interrupted; a pending
        // or finished task is left as is.
        if (postAPIAsyncTask != null && postAPIAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            postAPIAsyncTask.cancel(true);
            postAPIAsyncTask = null;
        }
        Log.v("Tag", "Technician destroy called");

    }

    /**
     * Builds the cluster manager with one technician item at the given position and configures the
     * map controls. It centers the camera at zoom level 10 and routes camera, marker and info
     * window events to the cluster manager. If the map is not ready, it waits for it and calls
     * itself again with the same coordinates. Any exception is printed and skips the remaining
     * steps.
     */
    private void setupMapIfNeeded(final double latitude, final double longitude) {
        try {
            if (googleMap == null) {
                // The position came before the map: set the map up once it is ready
                supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMaps) {
                        googleMap = googleMaps;
                        setupMapIfNeeded(latitude, longitude);
                    }
                });
                return;
            }

            // A new manager on each call starts empty, so items added to an earlier manager do not
            // carry over.
            mClusterManager = new ClusterManager<MapItems>(getActivity(), googleMap);
            // The technician item's title is fixed, and its snippet is the address looked up for
            // the coordinates.
            mClusterManager.addItem(new MapItems(new LatLng(latitude, longitude), "Technician", CommonHelperMethods.getAddressFromLatLong(getActivity(), latitude, longitude)));

            mClusterManager.setOnClusterItemInfoWindowClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);

            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Without the location permission this throws, and the rest of the setup would be lost
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            // Removes markers already on the map; the cluster items stay in the manager and are
            // drawn when it clusters.
            googleMap.clear();

            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));

            // Camera moves trigger re-clustering, so marker grouping follows the zoom level.
            googleMap.setOnCameraChangeListener(mClusterManager);
            googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
            googleMap.setOnInfoWindowClickListener(mClusterManager);
            googleMap.setOnMarkerClickListener(mClusterManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts a get_all_poll_venues request for the county id stored in preferences, with this
     * fragment as delegate so that receivedAPIResponse handles the result.
     */
    private void getPollVenuesFromAPI() {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        HashMap<String, String> apiParamsMap = new HashMap<>();
        apiParamsMap.put("method", "get_all_poll_venues");
        apiParamsMap.put("county_id", sharedPreferencesPojo.getStringfromSharedPreferences("county_id"));

        String[] apiParams = {"https://pollservice.example/emma/rest/rest_api.php",
                "get_all_poll_venues", CommonHelperMethods.createJsonProgramatically(apiParamsMap)};

        postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
        postAPIAsyncTask.delegate = this;
        postAPIAsyncTask.execute(apiParams);
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {
        // Until the map is ready there is no cluster manager to take the venues
        if (mapDrawFlag && mClusterManager != null) {
            if (responseCode == 200) {
                // Each entry becomes one venue item, with its title taken from location_poll and
                // its snippet from address. A missing or non-numeric coordinate falls back to 0.0,
                // so an entry with latitude 40.7 and no longitude is placed at (40.7, 0.0).
                for (int i = 0; i < responseArrayListMap.size(); i++) {
                    double responseLat = 0.0;
                    try {
                        responseLat = Double.parseDouble(responseArrayListMap.get(i).get("latitude"));
                    } catch (Exception ex) {
                    }
                    double responseLong = 0.0;
                    try {
                        responseLong = Double.parseDouble(responseArrayListMap.get(i).get("longitude"));
                    } catch (Exception ex) {
                    }
                    LatLng latLong = new LatLng(responseLat, responseLong);
                    MapItems offsetItem = new MapItems(latLong, responseArrayListMap.get(i).get("location_poll"), responseArrayListMap.get(i).get("address"));
                    mClusterManager.addItem(offsetItem);
                }
                // Draws the new items now, not only on the next camera move
                mClusterManager.cluster();
            }
            // Set even for a non-200 code, so cluster markers use the custom window from
            // GoogleMapInfoWindowAdapter.
            mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMapInfoWindowAdapter());
        }
        // This method always returns null.
        return null;
    }

    /**
     * Supplies the whole info window from one view that is inflated at construction and reused for
     * every marker. It fills the view from clickedClusterItem rather than from the marker passed
     * in.
     */
    public class GoogleMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        GoogleMapInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // show title and snippet of the last clicked cluster item
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.txtTitle));
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.txtSnippet));

            // When no item has been clicked yet, the view keeps whatever text it last held.
            if (clickedClusterItem != null) {
                if (clickedClusterItem.getTitle() == null) {
                    tvTitle.setText("Title Null");
                } else {
                    tvTitle.setText(clickedClusterItem.getTitle());
                }

                if (clickedClusterItem.getSnippet() == null) {
                    tvSnippet.setText("Snippet Null");
                } else {
                    tvSnippet.setText(clickedClusterItem.getSnippet());
                }
            }

            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // Never consulted for content, because getInfoWindow always returns a view.
            return null;

        }
    }

    /**
     * Reads the GPS position on a background thread and hands it to setupMapIfNeeded on the main
     * thread; index 0 holds the latitude and index 1 the longitude.
     */
    public class InitializeMapAsyncTask extends AsyncTask<Void, Void, ArrayList<Double>> {

        @Override
        protected ArrayList<Double> doInBackground(Void... params) {
            ArrayList<Double> currentLocation = new ArrayList<>();
            currentLocation.add(gps.getLatitude());
            currentLocation.add(gps.getLongitude());
            return currentLocation;
        }

        @Override
        protected void onPostExecute(ArrayList<Double> result) {
            setupMapIfNeeded(result.get(0), result.get(1));
        }
    }

    /**
     * Sends the stored push registration id with a set_app_regid request when the stored id is
     * non-empty. The task is held in a local variable, so onDestroy does not cancel it, and its
     * response also reaches receivedAPIResponse.
     */
    private void sendPushRegID() {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        String pushRegistrationID = sharedPreferencesPojo.getStringfromSharedPreferences("regId");
        if (pushRegistrationID.length() > 0) {
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("method", "set_app_regid");
            apiParamsMap.put("user_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
            apiParamsMap.put("regid", pushRegistrationID);
            apiParamsMap.put("device_type", "android");

            String[] apiParams = {"https://pollservice.example/emma/rest/rest_api.php",
                    "send_reg_id", CommonHelperMethods.createJsonProgramatically(apiParamsMap)};

            PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
            postAPIAsyncTask.delegate = this;
            postAPIAsyncTask.execute(apiParams);
        }
    }

}
