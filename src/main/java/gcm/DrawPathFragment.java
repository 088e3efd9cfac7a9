/*
 * Reads the polling site's coordinates from the arguments in onCreate, then waits for the nested
 * map fragment to hand over its GoogleMap before drawing anything. drawPath runs once per map
 * delivery: it builds a GPSTracker, parses the stored coordinate strings, adds the two markers and
 * the line, and moves the camera. googleMap is set only inside onMapReady, so drawPath must not be
 * called before the map is ready. The arguments must be read first, because drawPath parses
 * pollSiteLat and pollSiteLong.
 */
package gcm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import elections.usa.tech.R;

import map.GPSTracker;

/**
 * Shows the way from the technician's position to the polling site given by the "lat" and "long"
 * arguments: a marker for each, a line between them and the camera fitted to both.
 */
public class DrawPathFragment extends Fragment {

    GPSTracker gps;
    private GoogleMap googleMap;
    SupportMapFragment supportMapFragment;
    /**
     * These are kept as the raw argument strings and parsed only when the path is drawn. Both stay
     * null when the fragment has no arguments.
     */
    String pollSiteLat, pollSiteLong;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle extras = getArguments();
            pollSiteLat = extras.getString("lat");
            pollSiteLong = extras.getString("long");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_path, container, false);
        FragmentManager fm = getChildFragmentManager();

        // findFragmentById returns null when the layout holds no fragment with this id, and the
        // getMapAsync call would then throw.
        supportMapFragment = ((SupportMapFragment) fm.findFragmentById(R.id.id_draw_path_map));
        // The map arrives asynchronously, so the path is drawn in onMapReady.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMaps) {
                googleMap = googleMaps;
                drawPath();
            }
        });

        return view;
    }

    /**
     * Without a known position the user is offered the location settings and nothing is drawn.
     */
    private void drawPath() {
        // A new tracker is built for each draw, so the position used is the last known one at the
        // moment the map became ready.
        gps = new GPSTracker(getActivity());

        if (gps.canGetLocation()) {
            LatLng technician = new LatLng(gps.getLatitude(), gps.getLongitude());
            // Double.parseDouble throws on a null or non-numeric string, so the arguments must
            // carry both keys as numbers in text form, for example "40.7" and "-74.0".
            LatLng pollingSite = new LatLng(Double.parseDouble(pollSiteLat), Double.parseDouble(pollSiteLong));

            googleMap.addMarker(new MarkerOptions().position(technician).title("Technician"));
            googleMap.addMarker(new MarkerOptions().position(pollingSite).title("Polling Site"));
            googleMap.addPolyline(new PolylineOptions().add(technician, pollingSite));

            // The bounds are the smallest box that holds both points. The 100 is the padding in
            // pixels kept between that box and the map's edges.
            LatLngBounds bounds = new LatLngBounds.Builder().include(technician).include(pollingSite).build();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } else {
            gps.showSettingsAlert();
        }
    }
}
