package elections.usa.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import backend.BackendServer;

import gcm.NotificationFragment;

import ixrimex.ToolBoxDocListFragment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import obsanix.AssignedTicketTechnicianFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import registration.CommonHelperMethods;
import registration.LoginRegisterAsFragment;
import registration.SharedPreferencesPojo;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Tests identify the current screen by the class of the fragment held in MainActivity's
     * container.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Runs only the main-looper tasks already due and does not advance the clock, so it never lets
     * the splash's delay pass.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardBreakTextFollowsTheBackendAndTheSwitchChangesIt() {
        // Seeding is_break as "1" before the launch makes the on-break text and the checked switch
        // come from the backend's answer rather than from a default.
        BackendServer.technician().put("is_break", "1");
        TestSupport.login(app);
        MainActivity activity = TestSupport.startMain();
        assertTrue(screen(activity) instanceof DashboardFragment);
        View root = activity.findViewById(R.id.fragment);
        // The label is filled in only after the dashboard's request is answered, so it is polled
        // rather than read right after the start.
        assertTrue(TestSupport.waitUntil(
                () -> "You are ON break now".equals(TestSupport.text(root, R.id.id_tv_on_off_text))));
        Switch breakSwitch = (Switch) activity.findViewById(R.id.id_switch_btn);
        assertTrue(breakSwitch.isChecked());

        breakSwitch.performClick();
        assertTrue(TestSupport.waitUntil(() -> "0".equals(BackendServer.technician().get("is_break"))
                && "You are OFF break now".equals(TestSupport.text(root, R.id.id_tv_on_off_text))));
        List<Map<String, String>> updates = BackendServer.received("tech_break_update");
        // The last tech_break_update must carry "7", the technician id that TestSupport.login
        // stored.
        assertEquals("7", updates.get(updates.size() - 1).get("tech_id"));
        assertEquals("[]", BackendServer.overPlainHttp().toString());
    }

    @Test
    public void pushIdIsFetchedOnlyWithPlayServicesAndOnceStoredReachesTheBackend() {
        SharedPreferencesPojo prefs = new SharedPreferencesPojo(app);
        TestSupport.startMain();
        // No package named com.google.android.gms is installed on the first start, so no push id
        // is fetched and regId stays empty.
        assertEquals("", prefs.getStringfromSharedPreferences("regId"));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Registering a PackageInfo under that package name in the shadow package manager is
        // enough for the next start to fetch an id and store it under regId.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        TestSupport.startMain();
        assertTrue(TestSupport.waitUntil(() -> prefs.getStringfromSharedPreferences("regId").length() > 0));
        String regId = prefs.getStringfromSharedPreferences("regId");

        // Only a logged-in start posts the stored id, and it sends the technician id that login
        // stored.
        TestSupport.login(app);
        TestSupport.startMain();
        // Tasks run one after another: a second registration would have ended before this post
        assertTrue(TestSupport.waitUntil(() -> BackendServer.received("set_app_regid").size() == 1));
        Map<String, String> sent = BackendServer.received("set_app_regid").get(0);
        assertEquals(regId, sent.get("regid"));
        assertEquals("7", sent.get("user_id"));
        assertEquals("android", sent.get("device_type"));
        assertEquals(regId, BackendServer.technician().get("regid"));
        assertEquals(regId, prefs.getStringfromSharedPreferences("regId"));
        assertEquals("[]", BackendServer.overPlainHttp().toString());
    }

    @Test
    public void splashLeftAndResumedStillLeadsOn() {
        // setup() runs create, start and resume; idling for 2 s then stops partway through the 5 s
        // splash.
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pausing and resuming mid-splash, then idling 6 s more (8 s in all), must still end on
        // the login screen, because this test never logs in.
        splash.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(screen(splash.get()) instanceof LoginRegisterAsFragment);
    }

    @Test
    public void logoutStopsTheAlarmAndLeadsToLoginAlsoOnTheNextStart() {
        TestSupport.login(app);
        MainActivity activity = TestSupport.startMain();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A logged-in start schedules an alarm, so one must be pending before the logout.
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        activity.findViewById(R.id.imageViewLogoutbtn).performClick();
        // Runs the fragment transaction the logout click committed.
        idle();
        assertTrue(screen(activity) instanceof LoginRegisterAsFragment);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertFalse(CommonHelperMethods.isUserLogin(app, "Technician"));
        // A fresh launch also lands on login, so the logout cleared the stored login and did not
        // only swap the screen.
        assertTrue(screen(TestSupport.startMain()) instanceof LoginRegisterAsFragment);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        TestSupport.login(app);
        MainActivity activity = TestSupport.startMain();
        ListView drawer = (ListView) activity.findViewById(R.id.id_lv_drawer);

        // Both arrays are indexed by drawer position; slot 0 stays null because position 0 (home)
        // is checked after the loop. Positions 1 and 2 open the same fragment class and differ
        // only in their arguments: 1 gives "ALL" with Closed false, 2 gives "CLOSED" with Closed
        // true.
        Class<?>[] screens = {null, AssignedTicketTechnicianFragment.class, AssignedTicketTechnicianFragment.class,
                SelectPollingSiteFragment.class, ToolBoxDocListFragment.class};
        String[] ticketStatus = {null, "ALL", "CLOSED"};
        for (int item = 1; item <= 4; item++) {
            drawer.performItemClick(null, item, 0);
            // Each screen's requests end (their progress bars go) before the next screen opens
            assertTrue(TestSupport.waitUntil(
                    () -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 1));
            // getClass() is compared for equality, so a subclass of the expected screen would fail
            // here.
            assertEquals(screens[item], screen(activity).getClass());
            if (item <= 2) {
                assertEquals(ticketStatus[item], screen(activity).getArguments().getString("ticket_status"));
                assertEquals(item == 2, screen(activity).getArguments().getBoolean("Closed"));
            }
        }
        // Each of the four opened screens went onto the back stack.
        assertEquals(4, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Home is the dashboard under all other screens
        drawer.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen(activity) instanceof DashboardFragment);
        // Home pops the whole back stack, leaving the dashboard with no entries.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Position 5 starts a chooser that wraps a share intent; its text must end with
        // "details?id=" followed by the app's package name.
        drawer.performItemClick(null, 5, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=elections.usa.tech"));

        // A blank fragment is pushed first, so the logout at position 6 must also clear a
        // non-empty back stack.
        TestSupport.show(activity, new Fragment());
        drawer.performItemClick(null, 6, 0);
        idle();
        assertTrue(screen(activity) instanceof LoginRegisterAsFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(CommonHelperMethods.isUserLogin(app, "Technician"));
    }

    @Test
    public void tappedPushOpensTheNotificationsAtStartAndWhileRunning() {
        // A "message" extra is what a tapped push delivers; at a cold start the activity opens
        // NotificationFragment even though no one is logged in yet.
        Intent tap = new Intent(app, MainActivity.class).putExtra("message", "Ticket T-101 assigned");
        MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertTrue(screen(started) instanceof NotificationFragment);

        TestSupport.login(app);
        // After the login and the full 6 s splash the running activity shows the dashboard, and
        // newIntent then delivers the same tap to the activity that is already running.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(screen(running.get()) instanceof DashboardFragment);
        running.newIntent(tap);
        idle();
        assertTrue(screen(running.get()) instanceof NotificationFragment);
    }
}
