/*
 * Collects a note for a ticket and posts it as add_ticket_notes. The ticket's JSON arrives under
 * service_ticket_data and is decoded in onCreate, and onViewCreated binds the note field and the
 * button. A tap sends the trimmed note along with the stored username. A 200 reply with at least
 * one row shows that row's message and pops this fragment off the back stack.
 */
package gcm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import com.google.gson.Gson;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.Ticket;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

public class UpdateTicketFragment extends Fragment implements APIResponse {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Ticket ticket;
    EditText id_et_update_note;
    LinearLayout id_ll_btn_update_polling_site;
    PostAPIAsyncTask postAPIAsyncTask = null;

    public static UpdateTicketFragment newInstance(String param1, String param2) {
        UpdateTicketFragment fragment = new UpdateTicketFragment();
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
            Bundle extras = getArguments();
            // The same key and Gson form that the ticket detail screen writes. Without arguments
            // the ticket stays null.
            ticket = new Gson().fromJson(extras.getString("service_ticket_data"), Ticket.class);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_ticket, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        id_et_update_note = (EditText) view.findViewById(R.id.id_et_update_note);
        id_ll_btn_update_polling_site = (LinearLayout) view.findViewById(R.id.id_ll_btn_update_polling_site);

        id_ll_btn_update_polling_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePollingSiteAction();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    void updatePollingSiteAction() {
        // While an earlier note request is still RUNNING, taps do nothing.
        if (postAPIAsyncTask == null || postAPIAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {

            String noteString = id_et_update_note.getText().toString();

            // A note made only of whitespace is refused with a toast, and the trimmed text is what
            // gets sent.
            if (noteString.trim().length() == 0) {
                Toast.makeText(getActivity(), "Please add note", Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());

                HashMap<String, String> apiParamsAcceptTicket = new HashMap<String, String>();
                apiParamsAcceptTicket.put("method", "add_ticket_notes");
                apiParamsAcceptTicket.put("service_ticket_id", ticket.getId());
                apiParamsAcceptTicket.put("note_desc", id_et_update_note.getText().toString().trim());
                // The author is taken from the username kept in shared preferences, not typed on
                // this form.
                apiParamsAcceptTicket.put("author_name", sharedPreferencesPojo.getStringfromSharedPreferences("username"));

                String[] apiParams = {"https://service.example/rest/rest_api.php", "add_ticket_notes",
                        CommonHelperMethods.createJsonProgramatically(apiParamsAcceptTicket)};

                postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
                postAPIAsyncTask.delegate = this;
                postAPIAsyncTask.execute(apiParams);
            }

        }
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {

        // Any other reply leaves the form and its note in place, so the user can tap again.
        if (responseArrayListMap.size() > 0 && responseCode == 200) {
            Toast.makeText(getActivity(), responseArrayListMap.get(0).get("message"), Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return null;
    }

}
