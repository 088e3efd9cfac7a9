/*
 * Both taps on this screen go through post, which turns a parameter map into a JSON body and runs
 * it as a PostAPIAsyncTask with this fragment as delegate; receivedAPIResponse then branches on
 * the returned tag. A drop-off answer opens PopupDialogFragment targeted at this fragment, and the
 * choice comes back through dismissDialogFragmentListener into the field. Any other successful
 * answer is the submit, which toasts the server's message and clears the back stack. Values shared
 * with earlier screens are read from SharedPreferencesPojo when needed rather than held.
 */
package elections.usa.tech;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

/**
 * Opened by SelectPollingSiteFragment's Next for the venue it stored ("poll_site_id", "pollVenues").
 * The drop-off location is picked from the county's list through PopupDialogFragment; Submit posts
 * the venue, the technician, the drop-off location and the note, then goes back to the dashboard.
 */
public class CollectPollDataFragment extends Fragment implements APIResponse, PopupDialogFragment.PopupDialogFragmentInterface {

    /**
     * Passed both as the popup's result-code argument and as setTargetFragment's request code.
     */
    private static final int REQUEST_DROP_OFF_LOCATION = 1;
    private static final String POLL_SITE_URL = "https://pollsite.example/rest/rest_api.php";
    private SharedPreferencesPojo sharedPreferencesPojo;
    TextView id_tv_poll_site_name;
    EditText id_et_drop_off_location, id_et_comments;
    LinearLayout id_ll_btn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collect_poll_data, container, false);
        // Read once the view is made; both click handlers use it later.
        sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());

        id_tv_poll_site_name = (TextView) v.findViewById(R.id.id_tv_poll_site_name);
        // Shows the venue name saved by the earlier screen, read once when the view is built.
        id_tv_poll_site_name.setText(sharedPreferencesPojo.getStringfromSharedPreferences("pollVenues"));

        id_et_comments = (EditText) v.findViewById(R.id.id_et_comments);

        // The field is not typed in: a tap fetches the county's drop-off locations and the
        // answer opens the popup.
        id_et_drop_off_location = (EditText) v.findViewById(R.id.id_et_drop_off_location);
        id_et_drop_off_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> apiParamsMap = new HashMap<String, String>();
                apiParamsMap.put("method", "get_drop_off_loc_by_county");
                // The county is read at tap time, not cached with the view.
                apiParamsMap.put("county_id", sharedPreferencesPojo.getStringfromSharedPreferences("county_id"));
                post(apiParamsMap);
            }
        });

        id_ll_btn_submit = (LinearLayout) v.findViewById(R.id.id_ll_btn_submit);
        id_ll_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> apiParamsMap = new HashMap<String, String>();
                apiParamsMap.put("method", "collect_poll_data");
                apiParamsMap.put("poll_site_id", sharedPreferencesPojo.getStringfromSharedPreferences("poll_site_id"));
                apiParamsMap.put("technician_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
                // Sent as shown in the fields; with nothing chosen or typed they go as empty
                // strings.
                apiParamsMap.put("inspector_dropoff_loc", id_et_drop_off_location.getText().toString());
                apiParamsMap.put("comments", id_et_comments.getText().toString());
                post(apiParamsMap);
            }
        });
        return v;
    }

    /**
     * The method name doubles as the tag that receivedAPIResponse gets back.
     */
    private void post(HashMap<String, String> apiParamsMap) {
        // The order is URL, tag, body, the order in which PostAPIAsyncTask.doInBackground reads
        // them.
        String[] apiParams = {POLL_SITE_URL, apiParamsMap.get("method"), CommonHelperMethods.createJsonProgramatically(apiParamsMap)};
        // The cast assumes the host is an AppCompatActivity, whose fragment manager the task uses
        // for its alert.
        PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
        // Set before execute because the task calls the delegate after every outcome, with no null
        // check.
        postAPIAsyncTask.delegate = this;
        postAPIAsyncTask.execute(apiParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume so the title comes back when this screen returns from the back stack.
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Collect Poll Data");
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {
        // Errors were already shown by PostAPIAsyncTask; only answers with rows go on.
        if (responseCode == 200 && responseArrayListMap.size() > 0) {
            if (apiTag.equalsIgnoreCase("get_drop_off_loc_by_county")) {
                Bundle bundle = new Bundle();
                // The rows go to the popup as one Serializable; ArrayList and HashMap both are, so
                // the bundle can carry them.
                bundle.putSerializable("get_drop_off_loc_by_county", responseArrayListMap);
                bundle.putString("title", "Drop-off Location");
                bundle.putInt(Constants.KEY_RESULT_CODE, REQUEST_DROP_OFF_LOCATION);
                // The popup marks the row matching the current choice.
                bundle.putString(Constants.KEY_SELECTED_OPTION, id_et_drop_off_location.getText().toString());
                PopupDialogFragment popupDialogFragment = new PopupDialogFragment();
                popupDialogFragment.setArguments(bundle);
                popupDialogFragment.setTargetFragment(this, REQUEST_DROP_OFF_LOCATION);
                popupDialogFragment.show(getFragmentManager(), "PopupDialogFragment");
            } else {
                // The submit answer's first row carries the server's message.
                Toast.makeText(getActivity(), responseArrayListMap.get(0).get("message"), Toast.LENGTH_SHORT).show();
                // Empties the back stack, back to the dashboard under all other screens.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        // PostAPIAsyncTask ignores the return value.
        return null;
    }

    @Override
    public void dismissDialogFragmentListener(String selected, int resultCode) {
        // resultCode is not checked, as this screen opens only one kind of popup.
        id_et_drop_off_location.setText(selected);
    }
}
