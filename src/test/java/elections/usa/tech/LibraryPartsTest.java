/*
 * Runs small, separate checks: the database handler and its list adapter, Gson parsing of an error
 * body, a fragment commit on a live MainActivity, location checks through Robolectric's shadow
 * LocationManager, the ticket parser, and GenericViewModel on a Retrofit call. Only the view model
 * test calls TestSupport.backend() first.
 */
package elections.usa.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import api.ApiClient;
import api.ApiError;
import api.ApiInterface;
import api.model.ApiRequest;
import api.model.ApiResponse;
import api.viewmodel.GenericViewModel;

import com.google.gson.Gson;

import databasehandler.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import registration.CommonHelperMethods;
import views.fragment.BaseFragment;

/**
 * The library parts the app keeps: the scanned-equipment table with its list adapter, BaseFragment's
 * commit through FragmentUtils, BaseAppCompatActivity's location check, the ticket parser of
 * CommonHelperMethods and GenericViewModel.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Public and static with the default constructor, so the fragment can be created from its
     * class alone.
     */
    public static class ProbeFragment extends BaseFragment {
    }

    @Test
    public void scannedEquipmentIsStoredAndListed() {
        DatabaseHandler machines = new DatabaseHandler(RuntimeEnvironment.getApplication(), "machinedetails");
        // Takes five strings; the row is read back by key, and the list's row view shows the third
        // and fourth values.
        machines.addScannedEquipment("Scanner A", "555-0100", "Seal intact", "2026-11-03 07:00:00", "Lincoln School");

        ArrayList<HashMap<String, String>> rows = machines.getAllContacts();
        // Robolectric gives each test a fresh application, so the count of 1 is just the row added
        // above.
        assertEquals(1, machines.getContactsCount());
        assertEquals("Scanner A", rows.get(0).get("name"));

        View row = new ListViewAdapter(RuntimeEnvironment.getApplication(), rows)
                .getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Seal intact", TestSupport.text(row, R.id.id_tv_list_view_row_scan_result));
        assertEquals("2026-11-03 07:00:00", TestSupport.text(row, R.id.id_tv_list_view_row_time));

        // A raised version drops all three tables and makes them again
        machines.onUpgrade(machines.getWritableDatabase(), 1, 2);
        assertEquals(0, machines.getContactsCount());
    }

    @Test
    public void apiErrorWithoutMessageReadsAsNullAndItsCode() {
        ApiError apiError = new Gson().fromJson("{\"error\":{\"statusCode\":\"500\",\"name\":\"Error\"}}", ApiError.class);
        // A missing "message" reads as the text "null" followed by the status code in brackets, so
        // callers still get a non-empty string.
        assertEquals("null [500]", apiError.getError().getLocalizeMessage());
    }

    @Test
    public void baseFragmentCommitReplacesTheContainerWithItsArguments() {
        MainActivity activity = TestSupport.startMain();
        Bundle bundle = new Bundle();
        bundle.putString("ticket_status", "OPEN");

        Fragment fragment = BaseFragment.commit(ProbeFragment.class, activity, bundle, R.id.fragment);
        // The transaction runs later on the main thread, so the checks wait until the fragment is
        // resumed.
        TestSupport.waitUntil(() -> fragment.isResumed());

        assertSame(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
        assertEquals("OPEN", fragment.getArguments().getString("ticket_status"));
        // A single back stack entry shows that commit adds the replacement to the back stack, so
        // Back returns to the previous screen.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void gpsOpenAsksForLocationOnlyWhenNoProviderIsOn() {
        MainActivity activity = TestSupport.startMain();
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // With both providers off, gpsOpen returns false and shows a dialog; turning on only the
        // network provider is enough for it to return true.
        assertFalse(activity.gpsOpen());
        assertEquals("Location not enabled", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(activity.gpsOpen());
    }

    @Test
    public void ticketParserFillsMissingFieldsAndSurvivesBadJson() {
        HashMap<String, String> ticket = CommonHelperMethods.parseServiceTicketData(
                "[{\"id\":\"101\",\"status\":\"New\",\"poll_site_name\":\"Lincoln School\"}]");
        assertEquals("101", ticket.get("id"));
        assertEquals("Lincoln School", ticket.get("poll_site_name"));
        // A field absent from the JSON comes back as an empty string, and text that is not JSON
        // gives an empty map instead of an exception.
        assertEquals("", ticket.get("machine_num"));

        assertTrue(CommonHelperMethods.parseServiceTicketData("not json").isEmpty());
    }

    @Test
    public void genericViewModelPassesApiAnswersAndRefusesForeignTypes() {
        TestSupport.backend();
        final ApiResponse[] answer = new ApiResponse[1];
        final Throwable[] error = new Throwable[1];
        GenericViewModel viewModel = new GenericViewModel(new GenericViewModel.CallBack() {
            @Override
            public void onSuccess(Enum callType, ApiResponse apiResponse) {
                answer[0] = apiResponse;
            }

            @Override
            public void onError(Enum callType, Throwable e) {
                error[0] = e;
            }
        });

        viewModel.getData(ApiClient.getRetrofit().create(ApiInterface.class)
                .post(new ApiRequest("get_assigned_tickets", "7", "CLOSED")), ApiInterface.Type.GET_COUNTIES);
        // The call completes in the background, so the test polls until onSuccess has stored the
        // response.
        assertTrue(TestSupport.waitUntil(() -> answer[0] != null));
        assertEquals("105", answer[0].getTickets().get(0).getId());

        // Calling onSuccess with an Enum of a foreign type sends the error callback a Throwable
        // instead of reporting a success.
        viewModel.onSuccess(Thread.State.NEW, null);
        assertNotNull(error[0]);
        assertEquals("Uncaught API Response!", error[0].getMessage());
    }
}
