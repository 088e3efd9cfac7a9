/*
 * The helpers find the current screen in the fragment container, tap through ripple layouts, open
 * the drop-off popup by its tag and read a row's radio mark from the resource id its drawable was
 * made from. setUp waits until the venue wheel is visible, so every test starts on
 * SelectPollingSiteFragment with the wheel shown. The list test then replaces the venues by
 * calling receivedAPIResponse directly.
 */
package elections.usa.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Collect poll data from the Dashboard: a venue chosen on SelectPollingSiteFragment's wheel, the
 * drop-off location picked in PopupDialogFragment, Submit; and Cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectPollDataTest {

    private MainActivity main;

    @Before
    public void openSelectPollingSite() {
        TestSupport.backend();
        TestSupport.login(RuntimeEnvironment.getApplication());
        main = TestSupport.startMain();
        main.findViewById(R.id.imageViewCollectPollDataBtn).performClick();
        assertTrue(TestSupport.waitUntil(() -> main.findViewById(R.id.id_wheel_pollsite) != null
                && main.findViewById(R.id.id_wheel_pollsite).getVisibility() == View.VISIBLE));
    }

    private Fragment screen() {
        // The fragment in the container changes with each screen, so the tests call this again
        // after every step instead of keeping a reference.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** MaterialRippleLayout hands its click listener to its child, so the child is tapped. */
    private void tapRipple(int id) {
        ((ViewGroup) main.findViewById(id)).getChildAt(0).performClick();
    }

    /** Taps the drop-off field and waits for a new popup listing the county's locations. */
    private ListView openDropOffPopup(Fragment previous) {
        main.findViewById(R.id.id_et_drop_off_location).performClick();
        assertTrue(TestSupport.waitUntil(() -> {
            Fragment popup = main.getSupportFragmentManager().findFragmentByTag("PopupDialogFragment");
            // popup != previous keeps the wait from passing on a dismissed popup still found under
            // the same tag, and a non-null view means its list exists.
            return popup != null && popup != previous && popup.getView() != null;
        }));
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("PopupDialogFragment").getView()
                .findViewById(R.id.id_lv_popup_list);
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int mark(ListView list, int position) {
        ImageView selection = (ImageView) row(list, position).findViewById(R.id.id_iv_selection);
        // Comparing resource ids reads the row's checked state without looking at the drawable's
        // pixels.
        return shadowOf(selection.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenVenueIsSubmittedWithPickedDropOffLocation() {
        // The wheel's own change notice, as a scroll to the second venue sends it.
        NumberPicker wheel = (NumberPicker) main.findViewById(R.id.id_wheel_pollsite);
        // NumberPicker.setValue does not notify the change listener, so the private
        // setValueInternal is called with notify true, as a user scroll does. Value 1 is the
        // second venue.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", from(int.class, 1), from(boolean.class, true));
        tapRipple(R.id.id_ll_btn_next);
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof CollectPollDataFragment));
        // The second venue's district shows as the site name, which proves the wheel's value
        // carried over to the next screen.
        assertEquals("District 2", TestSupport.text(screen().getView(), R.id.id_tv_poll_site_name));

        ListView list = openDropOffPopup(null);
        assertEquals(2, list.getCount());
        assertEquals("County Clerk Office", TestSupport.text(row(list, 0), R.id.id_tv_row_title));
        assertEquals("Election Warehouse", TestSupport.text(row(list, 1), R.id.id_tv_row_title));
        // Nothing has been chosen yet, so the row about to be picked shows the unchecked mark.
        assertEquals(R.drawable.ic_radio_uncheck, mark(list, 1));
        list.performItemClick(row(list, 1), 1, 1);
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("PopupDialogFragment");
        // Picking a row dismisses the popup and writes the row's title into the drop-off field.
        assertTrue(TestSupport.waitUntil(() -> !first.isAdded()));
        assertEquals("Election Warehouse", TestSupport.text(screen().getView(), R.id.id_et_drop_off_location));

        // Opened again, the popup marks the current choice.
        list = openDropOffPopup(first);
        assertEquals(R.drawable.ic_radio_uncheck, mark(list, 0));
        assertEquals(R.drawable.ic_radio_check, mark(list, 1));
        // The choice changes to row 0 here, so the submitted location has to be the later pick,
        // not the first one.
        list.performItemClick(row(list, 0), 0, 0);

        ((EditText) main.findViewById(R.id.id_et_comments)).setText("Seals intact");
        main.findViewById(R.id.id_ll_btn_submit).performClick();
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof DashboardFragment));
        assertEquals("Poll data collected", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = BackendServer.received("collect_poll_data").get(0);
        assertEquals("12", sent.get("poll_site_id"));
        assertEquals("7", sent.get("technician_id"));
        // The request carries the pick from the second popup and the comments typed just before
        // Submit.
        assertEquals("County Clerk Office", sent.get("inspector_dropoff_loc"));
        assertEquals("Seals intact", sent.get("comments"));
    }

    @Test
    public void anErrorEntryEndsTheVenueList() {
        SelectPollingSiteFragment select = (SelectPollingSiteFragment) screen();
        HashMap<String, String> venue = new HashMap<>();
        venue.put("id", "11");
        venue.put("voting_district", "District 1");
        HashMap<String, String> error = new HashMap<>();
        error.put("error", "No more venues");
        // An entry with an "error" key ends the list: the wheel keeps only the venue before it, so
        // its maximum index is 0 and it shows one name.
        select.receivedAPIResponse(200, new ArrayList<>(Arrays.asList(venue, error)), "get_all_poll_venues");
        NumberPicker wheel = (NumberPicker) main.findViewById(R.id.id_wheel_pollsite);
        assertEquals(0, wheel.getMaxValue());
        assertEquals("[District 1]", Arrays.toString(wheel.getDisplayedValues()));

        // With only the error entry, Next stores no site and stays
        select.receivedAPIResponse(200, new ArrayList<>(Collections.singletonList(error)), "get_all_poll_venues");
        tapRipple(R.id.id_ll_btn_next);
        // Idling runs any posted screen change, so the check below would see a new fragment if
        // Next had moved on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof SelectPollingSiteFragment);
    }

    @Test
    public void cancelReturnsToDashboard() {
        tapRipple(R.id.id_ll_btn_cancel);
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof DashboardFragment));
    }
}
