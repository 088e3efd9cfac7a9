package elections.usa.tech;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import registration.CommonHelperMethods;

/**
 * Shared steps of the Robolectric tests: the backend stand-in, the seed technician, the app's start.
 */
public final class TestSupport {

    /**
     * Private so the class only serves as a holder of static helpers.
     */
    private TestSupport() {
    }

    /** Starts the backend stand-in once per JVM and puts its seed data back. */
    public static void backend() {
        BackendServer.startOnce();
        BackendServer.reset();
    }

    /** Stores the seed technician of stubs/backend/data.json as logged in. */
    public static void login(Context context) {
        // The ids "7" and "3" are what the tests expect back: "7" as the user or technician id in
        // posted requests and "3" as the county id stored with a position.
        CommonHelperMethods.login(context, "jdoe", "vote2024", "Technician", "7", "3", "jdoe@example.com");
    }

    /** Launches MainActivity and lets the 5 s splash run out. */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Six seconds is one more than the splash's delay, so its delayed step is due and runs
        // during this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return activity;
    }

    /** Puts the fragment in MainActivity's container, on the back stack, and lets it resume. */
    public static void show(MainActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment).addToBackStack(null).commit();
        // Running the committed transaction here means the fragment's view exists when the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or 10 s have passed; returns the condition. */
    public static boolean waitUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock because idle() does not move the looper's clock; work
        // on background threads gets real time through the sleeps below.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and goes on polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // A last check after the deadline, so a condition that became true during the final sleep
        // still counts.
        return condition.getAsBoolean();
    }

    public static String text(View root, int id) {
        // Throws if no view with that id exists under root (findViewById returns null) or if the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
