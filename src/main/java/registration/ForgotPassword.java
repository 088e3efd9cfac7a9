/*
 * A fragment that asks for an email address and posts a reset_password request for it. The submit
 * button runs submitEmailAction, which checks connectivity and then validates the field.
 * Validation errors are written into the field itself in red, and touching the field clears such a
 * message so the user can type. A valid address is sent as JSON through PostAPIAsyncTask with this
 * fragment as delegate, and receivedAPIResponse shows the server message and pops the fragment off
 * the back stack. The host activity must implement OnFragmentInteractionListener and be an
 * AppCompatActivity.
 */
package registration;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import elections.usa.tech.ConnectionDetector;
import elections.usa.tech.CustomProgressBar;
import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements APIResponse so that PostAPIAsyncTask can hand its result back through
 * receivedAPIResponse.
 */
public class ForgotPassword extends Fragment implements APIResponse {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1, mParam2;
    private OnFragmentInteractionListener mListener;
    private LinearLayout ll_submit_btn;
    private EditText et_email_address;
    private CustomProgressBar pb_progress_bar;

    public ForgotPassword() {
        // Required empty public constructor
    }

    /**
     * Both parameters go into the arguments Bundle, which the framework keeps when it recreates
     * the fragment, and onCreate reads them back from there.
     */
    public static ForgotPassword newInstance(String param1, String param2) {
        ForgotPassword fragment = new ForgotPassword();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        ll_submit_btn = (LinearLayout) v.findViewById(R.id.id_ll_submit_btn);
        ll_submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmailAction();
            }
        });

        et_email_address = (EditText) v.findViewById(R.id.id_et_email_address);
        et_email_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The field also serves as the error display, so a touch compares its trimmed text
                // with both error strings. On a match it empties the field, restores black text
                // and consumes the event by returning true. Any other text returns false, so
                // normal touch handling continues.
                if (et_email_address.getText().toString().trim()
                        .equals(getResources().getString(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS)) ||
                        et_email_address.getText().toString().trim()
                                .equals(getResources().getString(R.string.MSG_PLEASE_PROVIDE_EMAIL_ADDRESS))) {
                    et_email_address.setText("");
                    et_email_address.setTextColor(getResources().getColor(R.color.black));

                    et_email_address.requestFocus();
                    return true;
                } else {
                    return false;
                }
            }
        });

        pb_progress_bar = (CustomProgressBar) v.findViewById(R.id.id_pb_progress_bar);

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time with a clearer message when the host activity does not
            // implement the listener.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard as the fragment detaches, so it is not left open over the screen
        // underneath.
        CommonHelperMethods.hideSoftKeyboard((AppCompatActivity) getActivity());
        mListener = null;
    }

    private void submitEmailAction() {

        CommonHelperMethods.hideSoftKeyboard((AppCompatActivity) getActivity());
        // Connectivity is checked first, so with no network no validation message appears, even
        // for an empty field.
        if (!ConnectionDetector.isConnectingToInternet(getActivity())) {
            Toast.makeText(getActivity().getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
        } else if (et_email_address.getText().toString().trim().length() == 0) {
            // After this the field holds the prompt text, so submitting again without touching the
            // field fails isEmailValid and shows the other message instead.
            et_email_address.setText(getResources().getString(R.string.MSG_PLEASE_PROVIDE_EMAIL_ADDRESS));
            et_email_address.setTextColor(getResources().getColor(R.color.red));

        } else if (!CommonHelperMethods.isEmailValid(et_email_address.getText().toString().trim())) {
            et_email_address.setText(getResources().getString(R.string.MSG_PLEASE_PROVIDE_VALID_EMAIL_ADDRESS));
            et_email_address.setTextColor(getResources().getColor(R.color.red));

        }
        else {
            // The request body is a JSON object holding method and tech_email.
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("method", "reset_password");
            apiParamsMap.put("tech_email", et_email_address.getText().toString());

            // The array carries the endpoint, the tag reset_password and the JSON body.
            String[] apiParams = {"https://elections-api.example/rest/rest_api.php",
                    "reset_password", CommonHelperMethods.createJsonProgramatically(apiParamsMap)
            };

            PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
            // The delegate is set before execute so that the response is delivered to
            // receivedAPIResponse.
            postAPIAsyncTask.delegate = this;
            postAPIAsyncTask.execute(apiParams);


        }
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {

        // The user may have left this screen while the request ran
        if (responseCode == 200 && isAdded()) {
            // Only the first map's message is shown. An empty list leaves the screen open with no
            // feedback, and any response code other than 200 is ignored.
            if (responseArrayListMap.size() > 0) {

                Toast.makeText(getActivity(), responseArrayListMap.get(0).get("message"), Toast.LENGTH_SHORT).show();
                // Pops this fragment off the back stack, returning to the previous screen once the
                // request succeeds.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        // Always returns null; the response is handled only through the side effects above.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the action bar each time the fragment resumes, including after returning from
        // another screen.
        CommonHelperMethods.showActionBar(getActivity(), false);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
