/*
 * Robolectric tests of the login and forgot-password screens, run without a prior login, so
 * MainActivity opens on LoginRegisterAsFragment. Helpers fill the form fields and tap buttons,
 * while alert() reads the message of the alert dialog fragment. The tests check which fragment
 * holds R.id.fragment, what BackendServer received under each method name, what
 * SharedPreferencesPojo kept, and that overPlainHttp() recorded nothing.
 */
package registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import elections.usa.tech.DashboardFragment;
import elections.usa.tech.MainActivity;
import elections.usa.tech.R;
import elections.usa.tech.TestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Unlike the ticket tests, nothing logs in here, so every test starts on the login screen.
        activity = TestSupport.startMain();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void logIn(String email, String password) {
        field(R.id.id_et_login_email).setText(email);
        field(R.id.id_et_login_password).setText(password);
        activity.findViewById(R.id.id_ll_login_btn).performClick();
    }

    /** The message of the alert PostAPIAsyncTask shows, or null while there is none. */
    public static String alert(MainActivity activity) {
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Alert Dialog Fragment");
        // Null is returned both when the fragment is absent and when its dialog is not built yet,
        // so waitUntil keeps polling instead of hitting a null dialog.
        if (alert == null || alert.getDialog() == null) {
            return null;
        }
        return ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void splashLeadsToLoginWhichRefusesAWrongPasswordAndAcceptsTheRightOne() {
        assertTrue(screen() instanceof LoginRegisterAsFragment);

        logIn("jdoe@example.com", "wrong");
        // A refused login shows the backend's message in an alert, stays on the login screen and
        // leaves the technician logged out.
        assertTrue(TestSupport.waitUntil(() -> "Invalid email or password".equals(alert(activity))));
        assertTrue(screen() instanceof LoginRegisterAsFragment);
        assertFalse(CommonHelperMethods.isUserLogin(activity, "Technician"));

        logIn("jdoe@example.com", "vote2024");
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof DashboardFragment));
        Map<String, String> sent = new HashMap<>();
        sent.put("method", "tech_login");
        sent.put("email", "jdoe@example.com");
        sent.put("password", "vote2024");
        // Index 1 is the second tech_login post, the first being the wrong password, so both
        // attempts were sent; map equality also proves no other fields went with it.
        assertEquals(sent, BackendServer.received("tech_login").get(1));
        // What the backend answered, with the typed password, is the logged-in technician
        SharedPreferencesPojo prefs = new SharedPreferencesPojo(activity);
        assertTrue(CommonHelperMethods.isUserLogin(activity, "Technician"));
        assertEquals("7", prefs.getStringfromSharedPreferences("id"));
        assertEquals("jdoe", prefs.getStringfromSharedPreferences("username"));
        // The password itself is not kept on the device
        assertEquals("", prefs.getStringfromSharedPreferences("password"));
        assertEquals("3", prefs.getStringfromSharedPreferences("county_id"));
        assertEquals("jdoe@example.com", prefs.getStringfromSharedPreferences("email_app_user"));
        // An empty list means no request in this test went over plain HTTP.
        assertEquals("[]", BackendServer.overPlainHttp().toString());
    }

    @Test
    public void formsTellBadInputAndForgotPasswordSendsAValidEmail() {
        EditText email = field(R.id.id_et_login_email);
        logIn("", "");
        // The login form writes its error into the email field itself, in red, rather than into a
        // separate view.
        assertEquals(string(R.string.MSG_PLEASE_PROVIDE_EMAIL_ADDRESS), email.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), email.getCurrentTextColor());
        // An address with nothing after the @ is refused as invalid.
        logIn("jdoe@", "vote2024");
        assertEquals(string(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS), email.getText().toString());
        logIn("jdoe@example.com", "");
        // A missing password is shown as the field's hint, not as its text.
        assertEquals("Please provide password", field(R.id.id_et_login_password).getHint().toString());

        activity.findViewById(R.id.id_tv_forgot_password).performClick();
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof ForgotPassword));
        EditText resetEmail = field(R.id.id_et_email_address);
        activity.findViewById(R.id.id_ll_submit_btn).performClick();
        assertEquals(string(R.string.MSG_PLEASE_PROVIDE_EMAIL_ADDRESS), resetEmail.getText().toString());
        // A second tap must not send the message itself as the email
        activity.findViewById(R.id.id_ll_submit_btn).performClick();
        // The field now holds the first error message, which fails as an invalid address instead
        // of being sent.
        assertEquals(string(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS), resetEmail.getText().toString());
        resetEmail.setText("jdoe.example.com");
        activity.findViewById(R.id.id_ll_submit_btn).performClick();
        assertEquals(string(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS), resetEmail.getText().toString());

        resetEmail.setText("jdoe@example.com");
        activity.findViewById(R.id.id_ll_submit_btn).performClick();
        // Success pops back to the login screen
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof LoginRegisterAsFragment));
        // Tasks run one after another, so a post of any refused form would be here by now
        assertEquals(0, BackendServer.received("tech_login").size());
        // Exactly one reset post arrived, so none of the three refused taps reached the backend.
        assertEquals(1, BackendServer.received("reset_password").size());
        assertEquals("jdoe@example.com", BackendServer.received("reset_password").get(0).get("tech_email"));
        assertEquals("Password reset instructions sent to jdoe@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", BackendServer.overPlainHttp().toString());
    }

    @Test
    public void leavingForgotPasswordBeforeItsAnswerKeepsTheApp() {
        activity.findViewById(R.id.id_tv_forgot_password).performClick();
        assertTrue(TestSupport.waitUntil(() -> screen() instanceof ForgotPassword));
        field(R.id.id_et_email_address).setText("jdoe@example.com");
        activity.findViewById(R.id.id_ll_submit_btn).performClick();
        // The screen is left before the backend answers, to check that the late answer does no
        // harm.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The answer comes to the screen that is gone; the progress bar then goes
        assertTrue(TestSupport.waitUntil(
                () -> ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 1));
        // The post is still made once, and the app ends on the login screen.
        assertEquals(1, BackendServer.received("reset_password").size());
        assertTrue(screen() instanceof LoginRegisterAsFragment);
    }
}
