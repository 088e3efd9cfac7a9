/*
 * Checks the two request tasks against a running MainActivity: GetAPIAsyncTask against a small
 * local HTTP server and then against a URL that fails, and PostAPIAsyncTask with the active
 * network removed. Each task reports to one shared delegate that records its code, list and tag.
 * Each case also checks the alert the activity shows and that the progress view is gone
 * afterwards.
 */
package apihandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import elections.usa.tech.MainActivity;
import elections.usa.tech.TestSupport;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import registration.LoginTest;

@RunWith(RobolectricTestRunner.class)
public class ApiHandlerTest {

    private MainActivity activity;
    private final List<Object[]> delivered = new ArrayList<>();
    /**
     * Every call appends one array of code, list and tag, so delivered.size() counts how many
     * times a task finished through the delegate.
     */
    private final APIResponse delegate = (code, list, tag) -> {
        delivered.add(new Object[]{code, list, tag});
        return null;
    };

    @Before
    public void setUp() {
        TestSupport.backend();
        activity = TestSupport.startMain();
    }

    /** Only the activity's own layout is left in the content: the progress bar is gone. */
    private void assertProgressHidden() {
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void getDeliversA200AndAlertsAFailedCall() throws Exception {
        // Binds the loopback address on a fixed port, so the test cannot start while another
        // process holds that port. The finally block stops the server even when the wait times
        // out.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/", exchange -> {
            // The task turns each JSON object into one map of strings, which is why the expected
            // list holds a single map with the same two entries.
            byte[] body = "[{\"id\":\"5\",\"name\":\"Lincoln School\"}]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            GetAPIAsyncTask task = new GetAPIAsyncTask(activity);
            task.delegate = delegate;
            task.execute("http://127.0.0.1:8089/list", "get_list");
            assertTrue(TestSupport.waitUntil(() -> delivered.size() == 1));
        } finally {
            server.stop(0);
        }
        assertEquals(200, delivered.get(0)[0]);
        HashMap<String, String> venue = new HashMap<>();
        venue.put("id", "5");
        venue.put("name", "Lincoln School");
        assertEquals(Collections.singletonList(venue), delivered.get(0)[1]);
        assertEquals("get_list", delivered.get(0)[2]);
        assertNull(LoginTest.alert(activity));
        assertProgressHidden();

        // The backend stand-in refuses a GET; GetAPIAsyncTask reads no body of a 4xx answer
        GetAPIAsyncTask failing = new GetAPIAsyncTask(activity);
        failing.delegate = delegate;
        failing.execute("http://api.example/rest/rest_api.php", "get_nothing");
        assertTrue(TestSupport.waitUntil(() -> LoginTest.alert(activity) != null));
        assertEquals("Network Error", LoginTest.alert(activity));
        // The failing call raises the alert but never reaches the delegate, so the count stays at
        // the one from the first call.
        assertEquals(1, delivered.size());
        assertProgressHidden();
    }

    @Test
    public void postWithoutNetworkAlertsAndStillDeliversAnEmptyList() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network the task does not send at all, which the empty received list for
        // this tag confirms below.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        try {
            PostAPIAsyncTask task = new PostAPIAsyncTask(activity);
            task.delegate = delegate;
            task.execute("http://backend.example/api/rest/rest_api.php", "tech_break_status",
                    "{\"method\":\"tech_break_status\",\"tech_id\":\"7\"}");
            assertTrue(TestSupport.waitUntil(() -> delivered.size() == 1));
        } finally {
            // The manager outlives the test: later tests need the network back
            shadowOf(connectivityManager).setActiveNetworkInfo(network);
        }
        // Without a network the delegate is still called, with code 404 and an empty list, so a
        // caller has to check the code rather than expect no call.
        assertEquals(404, delivered.get(0)[0]);
        assertEquals(new ArrayList<>(), delivered.get(0)[1]);
        assertEquals("tech_break_status", delivered.get(0)[2]);
        assertEquals("No Network Connection Available", LoginTest.alert(activity));
        assertEquals(0, BackendServer.received("tech_break_status").size());
        assertProgressHidden();
    }
}
