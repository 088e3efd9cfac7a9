package elections.usa.tech;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as README shows it: not a test (the plain test command skips it). It starts the backend
 * stand-in, launches MainActivity, lets the splash run out and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        TestSupport.backend();
        MainActivity activity = TestSupport.startMain();
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getClass().getSimpleName());
        print(activity.findViewById(R.id.fragment), "  ");
    }

    /**
     * Walks the view tree depth-first; an invisible or gone view is skipped together with its
     * whole subtree, and each level is indented two more spaces.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty view prints its hint in parentheses instead, e.g. an empty field hinted
            // "Name" prints "EditText: (Name)"; a null hint prints "(null)".
            String text = textView.getText().length() > 0 ? textView.getText().toString() : "(" + textView.getHint() + ")";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
