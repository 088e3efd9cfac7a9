/*
 * loginAction checks the fields in a fixed order: email present, email well formed, then password
 * present. It shows only the first problem found, inside the field itself. Only when all three
 * pass does it post a tech_login JSON body through PostAPIAsyncTask, with this fragment as the
 * delegate. receivedAPIResponse then stores the first returned row through
 * CommonHelperMethods.login and swaps in the dashboard. Email errors are written as the email
 * field's own text, which is why the touch listener compares that text with the messages before
 * clearing it.
 */
package registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import elections.usa.tech.DashboardFragment;
import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The technician's log-in screen: email and password, and a link to ForgotPassword.
 */
public class LoginRegisterAsFragment extends Fragment implements APIResponse {

    /**
     * The password message is a constant used as a hint, whereas the email messages come from
     * string resources.
     */
    private static final String MSG_PLEASE_PROVIDE_PASSWORD = "Please provide password";

    private EditText et_email_address, et_password;
    private LinearLayout ll_login_btn;
    private TextView tv_forgot_password;

    public LoginRegisterAsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        et_email_address = (EditText) v.findViewById(R.id.id_et_login_email);
        et_password = (EditText) v.findViewById(R.id.id_et_login_password);
        ll_login_btn = (LinearLayout) v.findViewById(R.id.id_ll_login_btn);
        tv_forgot_password = (TextView) v.findViewById(R.id.id_tv_forgot_password);

        ll_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginAction();
            }
        });

        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ForgotPassword forgotPassword = new ForgotPassword();
                fragmentTransaction.replace(R.id.fragment, forgotPassword, "ForgotPassword");
                fragmentTransaction.addToBackStack("ForgotPassword");
                fragmentTransaction.commit();
            }
        });

        // A message shown in the email field is cleared when the field is touched, as in ForgotPassword
        et_email_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The trimmed text is compared with both messages, so a user who typed exactly one
                // of those messages also has it cleared.
                if (et_email_address.getText().toString().trim()
                        .equals(getResources().getString(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS)) ||
                        et_email_address.getText().toString().trim()
                                .equals(getResources().getString(R.string.MSG_PLEASE_PROVIDE_EMAIL_ADDRESS))) {
                    et_email_address.setText("");
                    // The red set together with the message is undone, so typed text shows in
                    // black again.
                    et_email_address.setTextColor(getResources().getColor(R.color.black));

                    et_email_address.requestFocus();
                    // Returning true consumes the touch, so focus is requested explicitly just
                    // above.
                    return true;
                } else {
                    // Any other text is left alone, and the touch reaches the EditText as usual.
                    return false;
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is hidden on this screen, and the ticket list shows it again.
        CommonHelperMethods.showActionBar(getActivity(), false);
    }

    private void loginAction() {

        // The keyboard is hidden before the checks run, whether or not they pass.
        CommonHelperMethods.hideSoftKeyboard((AppCompatActivity) getActivity());
        // The email is trimmed before it is checked and sent, while the password is sent
        // untrimmed.
        String email = et_email_address.getText().toString().trim();

        if (email.length() == 0) {
            et_email_address.setText(getResources().getString(R.string.MSG_PLEASE_PROVIDE_EMAIL_ADDRESS));
            et_email_address.setTextColor(getResources().getColor(R.color.red));

        } else if (!CommonHelperMethods.isEmailValid(email)) {
            et_email_address.setText(getResources().getString(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS));
            et_email_address.setTextColor(getResources().getColor(R.color.red));

        } else if (et_password.getText().toString().length() == 0) {
            // The password field masks its text, so the message goes in its hint
            et_password.setHint(MSG_PLEASE_PROVIDE_PASSWORD);
            et_password.setHintTextColor(getResources().getColor(R.color.red));

        } else {
            // tech_login goes both in the JSON body and as the second task parameter.
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("method", "tech_login");
            apiParamsMap.put("email", email);
            apiParamsMap.put("password", et_password.getText().toString());

            String[] apiParams = {"https://elections-api.example/rest/rest_api.php",
                    "tech_login", CommonHelperMethods.createJsonProgramatically(apiParamsMap)
            };

            PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
            // The delegate must be set before execute so that the response can reach
            // receivedAPIResponse.
            postAPIAsyncTask.delegate = this;
            postAPIAsyncTask.execute(apiParams);
        }
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {

        // A refused log-in has already shown the backend's error; the screen stays. The user may
        // have left the screen while the request ran.
        if (responseCode == 200 && responseArrayListMap.size() > 0 && isAdded()) {
            // Only the first returned row is used, and any further rows are ignored.
            HashMap<String, String> technician = responseArrayListMap.get(0);
            // The password is read from the field again when the response arrives, so an edit made
            // while the request ran is the value that gets stored.
            CommonHelperMethods.login(getActivity(), technician.get("username"),
                    et_password.getText().toString(), technician.get("user_type"),
                    technician.get("id"), technician.get("county_id"), technician.get("email"));

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            DashboardFragment dashboardFragment = new DashboardFragment();
            fragmentTransaction.replace(R.id.fragment, dashboardFragment, "Dashboard");
            // This replacement is not added to the back stack, so Back cannot undo it.
            fragmentTransaction.commit();
        }
        // This method always returns null.
        return null;
    }
}
