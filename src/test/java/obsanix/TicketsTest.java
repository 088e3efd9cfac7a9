/*
 * Robolectric tests that drive MainActivity against the BackendServer fixture; before every test,
 * setUp prepares the backend, logs in and starts the activity, in that order. Each test taps a
 * Dashboard button, waits for the RecyclerView to hold the expected rows, finds a row by its
 * ticket number and taps into the ticket detail. The helpers all read the shared main field. The
 * tests check both what the screen shows and what BackendServer recorded, through ticket() for
 * stored tickets and received() for posts grouped by method name. Every wait sits inside
 * assertTrue, so a screen that never appears fails the test.
 */
package obsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import elections.usa.tech.MainActivity;
import elections.usa.tech.R;
import elections.usa.tech.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import registration.SharedPreferencesPojo;

/**
 * The ticket lists opened from the Dashboard, and the ticket detail's flows reached from them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TicketsTest {

    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        // Login happens before the activity starts, so MainActivity opens past the login screen
        // and each test can tap Dashboard buttons at once.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(app);
        main = TestSupport.startMain();
    }

    /**
     * Looked up again on every call because the list view comes and goes with its screen; it is
     * null while no list is shown, which is why the waits check for null first.
     */
    private RecyclerView list() {
        return (RecyclerView) main.findViewById(R.id.id_rv_assigned_tickets);
    }

    /** Taps a Dashboard button and waits for its list to show that many rows. */
    private void openList(int button, int rows) {
        main.findViewById(button).performClick();
        // Both counts must match: the adapter count shows the data arrived, and the child count
        // shows the rows are laid out, since row() searches only laid-out children.
        assertTrue(TestSupport.waitUntil(() -> list() != null && list().getAdapter().getItemCount() == rows
                && list().getChildCount() == rows));
    }

    private View row(String ticketNumber) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            // The trailing space keeps a shorter number from matching a longer one: "T-10 " is not
            // found in "Ticket No: T-101 (Priority: ...", while "T-101 " is.
            if (TestSupport.text(row, R.id.id_tv_list_view_row_reason_call).contains(ticketNumber + " ")) {
                return row;
            }
        }
        // Throwing fails the test at the lookup, instead of returning null and failing later at an
        // unclear spot.
        throw new AssertionError("no row " + ticketNumber);
    }

    private void back() {
        main.onBackPressed();
        // Idling the main looper lets the back press's fragment change and any posted work finish
        // before the next step looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View screen() {
        return main.getWindow().getDecorView();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private void assertRow(String id, String status, int colour) {
        // The row is found by the stored ticket_number, and every expected text is built from the
        // backend's own fields, so the test follows the fixture data rather than copies of it.
        Map<String, String> t = BackendServer.ticket(id);
        View row = row(t.get("ticket_number"));
        // The expected text has a space before the newline, matching how the row joins the
        // priority and the reason.
        assertEquals("Ticket No: " + t.get("ticket_number") + " (Priority: " + t.get("priority_ticket") + ") \n"
                + t.get("reason_call"), TestSupport.text(row, R.id.id_tv_list_view_row_reason_call));
        assertEquals(t.get("assigned_on"), TestSupport.text(row, R.id.id_tv_list_view_row_assigned_on));
        TextView tvStatus = (TextView) row.findViewById(R.id.id_tv_list_view_row_status);
        assertEquals("Status: " + status, tvStatus.getText().toString());
        // The status colour is compared as the resolved colour value, so green and red are told
        // apart by the colour itself, not by the resource id.
        assertEquals(app.getResources().getColor(colour), tvStatus.getCurrentTextColor());
    }

    @Test
    public void openClosedAndAllListsShowTheTechniciansTicketsInThatState() {
        // The technician has four open tickets (New and On Scene show in green), one closed ticket
        // (in red), and five in the all list, which is the four plus the one.
        openList(R.id.id_open_tickets, 4);
        assertRow("101", "New", R.color.green);
        assertRow("104", "On Scene", R.color.green);
        row("T-102");
        row("T-103");

        back();
        openList(R.id.imageViewClosedTicketBtn, 1);
        assertRow("105", "Closed", R.color.red);

        back();
        openList(R.id.imageViewServiceTicketBtn, 5);
    }

    @Test
    public void newTicketIsAcceptedListedAsAcceptedThenGoesEnRouteAndOnScene() {
        openList(R.id.id_open_tickets, 4);
        row("T-101").performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_ll_btn_accept_service_ticket) != null));
        // A New ticket shows only Accept; the En Route / On Scene button stays hidden until the
        // ticket is accepted.
        assertEquals(View.VISIBLE, visibility(R.id.id_ll_btn_accept_service_ticket));
        assertEquals(View.GONE, visibility(R.id.id_ll_btn_enroute_onscene));
        assertEquals("Voting machine will not start", TestSupport.text(screen(), R.id.id_tv_call_terms_value));

        main.findViewById(R.id.id_ll_btn_accept_service_ticket).performClick();
        assertTrue(TestSupport.waitUntil(() -> visibility(R.id.id_ll_btn_enroute_onscene) == View.VISIBLE));
        // The backend now says Accepted while the button reads En Route, so the button always
        // names the next step: Accepted shows En Route, En Route shows On Scene.
        assertEquals("Accepted", BackendServer.ticket("101").get("status"));
        assertEquals("En Route", TestSupport.text(screen(), R.id.id_tv_enroute_onscene));
        assertEquals(View.GONE, visibility(R.id.id_ll_btn_accept_service_ticket));
        assertEquals(View.VISIBLE, visibility(R.id.id_ll_btn_show_direction));

        back();
        // Going back rebuilds the list, so the test waits for four laid-out rows again before it
        // reads the updated status.
        assertTrue(TestSupport.waitUntil(() -> list() != null && list().getChildCount() == 4));
        assertRow("101", "Accepted", R.color.green);

        row("T-101").performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_tv_enroute_onscene) != null));
        assertEquals("En Route", TestSupport.text(screen(), R.id.id_tv_enroute_onscene));
        main.findViewById(R.id.id_ll_btn_enroute_onscene).performClick();
        assertTrue(TestSupport.waitUntil(() -> TestSupport.text(screen(), R.id.id_tv_enroute_onscene).equals("On Scene")));
        // One tap moves the backend to En Route and stamps enroute_datetime; the label moves on to
        // the following step.
        assertEquals("En Route", BackendServer.ticket("101").get("status"));
        assertTrue(BackendServer.ticket("101").get("enroute_datetime").length() > 0);

        main.findViewById(R.id.id_ll_btn_enroute_onscene).performClick();
        // At On Scene the submit-poll-data button appears, and both the step button and the
        // directions button are hidden.
        assertTrue(TestSupport.waitUntil(() -> visibility(R.id.id_ll_btn_submit_poll_data) == View.VISIBLE));
        assertEquals("On Scene", BackendServer.ticket("101").get("status"));
        assertTrue(BackendServer.ticket("101").get("onscene_datetime").length() > 0);
        assertEquals(View.GONE, visibility(R.id.id_ll_btn_enroute_onscene));
        assertEquals(View.GONE, visibility(R.id.id_ll_btn_show_direction));
    }

    @Test
    public void closedTicketsNoteIsRefusedWhenBlankAndSavedOtherwise() {
        openList(R.id.imageViewClosedTicketBtn, 1);
        row("T-105").performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_tv_enroute_onscene) != null));
        // On a closed ticket the same step button reads Update Polling Site and opens the note
        // form instead of changing status.
        assertEquals("Update Polling Site", TestSupport.text(screen(), R.id.id_tv_enroute_onscene));
        main.findViewById(R.id.id_ll_btn_enroute_onscene).performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_et_update_note) != null));

        EditText note = (EditText) main.findViewById(R.id.id_et_update_note);
        // Text made only of spaces counts as blank: the test gets a toast, and no add_ticket_notes
        // post reaches the backend.
        note.setText("   ");
        main.findViewById(R.id.id_ll_btn_update_polling_site).performClick();
        assertEquals("Please add note", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.received("add_ticket_notes").isEmpty());

        note.setText("  Replaced ink roller ");
        main.findViewById(R.id.id_ll_btn_update_polling_site).performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_et_update_note) == null));
        assertEquals("Note added", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = BackendServer.received("add_ticket_notes").get(0);
        // Joining the three fields with single spaces proves the note was trimmed before sending;
        // the author is the logged-in user's name.
        assertEquals("105 Replaced ink roller jdoe",
                sent.get("service_ticket_id") + " " + sent.get("note_desc") + " " + sent.get("author_name"));
        assertTrue(BackendServer.ticket("105").get("notes").contains("Replaced ink roller"));
    }

    private GoogleMap showDirection() {
        main.findViewById(R.id.id_ll_btn_show_direction).performClick();
        assertTrue(TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("DrawPathFragment") != null));
        Fragment drawPath = main.getSupportFragmentManager().findFragmentByTag("DrawPathFragment");
        // A one-element array lets the anonymous callback hand the map out, since a local variable
        // it captures must be effectively final.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) drawPath.getChildFragmentManager().findFragmentById(R.id.id_draw_path_map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        assertTrue(TestSupport.waitUntil(() -> map[0] != null));
        return map[0];
    }

    @Test
    public void showDirectionJoinsTechnicianAndSite_orOffersSettingsWithoutAPosition() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the device has no position.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // En route, with an on scene time the backend gives as the text "null"
        BackendServer.ticket("102").put("enroute_datetime", "2024-11-05 08:00:00");
        // The detail still offers On Scene, so the text "null" is treated as no on-scene time yet.
        BackendServer.ticket("102").put("onscene_datetime", "null");
        openList(R.id.id_open_tickets, 4);
        row("T-102").performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_ll_btn_show_direction) != null));
        assertEquals("On Scene", TestSupport.text(screen(), R.id.id_tv_enroute_onscene));
        assertEquals(View.VISIBLE, visibility(R.id.id_ll_btn_show_direction));

        // With no position nothing is drawn, and a GPS settings alert is offered instead.
        assertTrue(showDirection().getMarkers().isEmpty());
        assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Dismissing the alert and going back returns to the ticket detail, so showDirection can
        // tap the button again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        back();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.70);
        here.setLongitude(-74.02);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning GPS on with a last known position gives the technician's place for the second
        // try.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GoogleMap map = showDirection();
        LatLng technician = new LatLng(40.70, -74.02);
        LatLng site = new LatLng(40.7306, -73.9866);
        List<String> markers = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
            markers.add(m.getTitle() + " " + m.getPosition());
        }
        // The technician marker is added before the polling-site marker, and the single line runs
        // from the technician to the site.
        assertEquals("[Technician " + technician + ", Polling Site " + site + "]", markers.toString());
        assertEquals(1, map.getPolylines().size());
        assertEquals("[" + technician + ", " + site + "]", map.getPolylines().get(0).getPoints().toString());
        // The camera ends at the midpoint of the two places: (40.70 + 40.7306) / 2 = 40.7153 and
        // (-74.02 - 73.9866) / 2 = -74.0033, the centre of the box around both.
        assertEquals(new LatLng((40.70 + 40.7306) / 2, (-74.02 - 73.9866) / 2), map.getCameraPosition().target);
    }

    @Test
    public void backendErrorReachesTheListAsApiErrorMessage() {
        // An id the backend does not know makes it answer with an error, whose text and code reach
        // the user as a toast.
        new SharedPreferencesPojo(app).setStringtoSharedPreferences("id", "999");
        main.findViewById(R.id.id_open_tickets).performClick();
        assertTrue(TestSupport.waitUntil(() -> "No such technician [404]".equals(ShadowToast.getTextOfLatestToast())));
        // After the error the list stays empty rather than showing earlier data.
        assertEquals(0, list().getAdapter().getItemCount());
    }
}
