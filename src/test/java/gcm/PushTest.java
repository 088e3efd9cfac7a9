package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;

import com.google.gson.Gson;

import databasehandler.DatabaseHandler;

import elections.usa.tech.MainActivity;
import elections.usa.tech.R;
import elections.usa.tech.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Kept so that tests can read the list that the activity opens when the service broadcasts.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        TestSupport.login(app);
        activity = TestSupport.startMain();
        // GCM holds the permission the manifest's receiver asks of the sender.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    /** Broadcasts the push as GCM does and runs the service the receiver started. */
    private void push(Bundle extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(extras);
        // The idle that follows delivers the broadcast to the receiver, which then starts the
        // service.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The next started service must be GCMIntentService; a push the receiver ignored would
        // fail here, before the service runs.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Runs the service's intent handling synchronously on the test thread, using the intent
        // that the receiver built.
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        // Delivers to the main thread what the service posted there, such as its broadcast to
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle ticketPush(String message, String ticketId) {
        Bundle extras = new Bundle();
        extras.putString("message", message);
        extras.putString("service_ticket_id", ticketId);
        extras.putString("technician_id", "7");
        extras.putString("service_ticket_data", new Gson().toJson(BackendServer.ticket(ticketId)));
        return extras;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushIsPostedStoredListedAndOpensItsTicket() {
        push(ticketPush("Ticket T-101 assigned", "101"));

        // The service posts under the fixed GCMIntentService.notifyID, so the lookup finds the one
        // notification.
        Notification n = notifications().getNotification(GCMIntentService.notifyID);
        assertEquals("New Ticket Assigned", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ticket T-101 assigned", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // MainActivity opens the list on the service's broadcast.
        ListView list = (ListView) activity.findViewById(R.id.id_lv_push_notifications);
        // One push gives one row.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ticket T-101 assigned", TestSupport.text(row, R.id.id_tv_list_view_row_message));
        // The time column is a four-digit year followed by two-digit month, day, hour, minute and
        // second.
        assertTrue(TestSupport.text(row, R.id.id_tv_list_view_row_time)
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A new row shows the unread icon as its background.
        assertEquals(R.mipmap.unread_notification,
                shadowOf(row.findViewById(R.id.id_iv_notification_image).getBackground()).getCreatedFromResId());

        list.performItemClick(row, 0, 0);
        // The ticket screen builds its views only after it opens, so the test waits for the ticket
        // number field to appear.
        assertTrue(TestSupport.waitUntil(() -> activity.findViewById(R.id.id_tv_ticket_number_value) != null));
        // The rest is read from the whole window's view tree.
        View root = activity.getWindow().getDecorView();
        assertEquals("T-101", TestSupport.text(root, R.id.id_tv_ticket_number_value));
        assertEquals(BackendServer.ticket("101").get("poll_site_name"),
                TestSupport.text(root, R.id.id_tv_polling_site_name_value));
    }

    @Test
    public void pushWithoutMessageIsDroppedAndEachPushAddsARow() {
        // Built as a full push and stripped of its message, so the missing message is the only
        // difference from a valid push.
        Bundle noMessage = ticketPush("x", "102");
        noMessage.remove("message");
        push(noMessage);
        // The dropped push leaves neither a notification nor a stored row.
        assertEquals(0, notifications().size());
        assertEquals(0, new DatabaseHandler(app, "push_notifications").getAllNotifications().size());
        // The wake lock the receiver took is released on this path too.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        push(ticketPush("Ticket T-101 assigned", "101"));
        push(ticketPush("Ticket T-102 assigned", "102"));
        // The wake lock is also released after pushes that are handled normally.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A new NotificationFragment reloads the list from the database.
        TestSupport.show(activity, new NotificationFragment());
        ListView list = (ListView) activity.findViewById(R.id.id_lv_push_notifications);
        // Only the two valid pushes are listed, in arrival order, so row 1 holds the later push.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ticket T-102 assigned",
                TestSupport.text(list.getAdapter().getView(1, null, list), R.id.id_tv_list_view_row_message));
    }
}
