/*
 * Shows one service ticket, decoded from a Gson JSON argument, and moves it through accept, en
 * route, on scene and poll data submission. onCreateView picks which action buttons to show from
 * the ticket's acceptance value, its en route and on scene times and its status. It then wires
 * each button either to a POST request or to a fragment pushed onto the back stack. All requests
 * share one PostAPIAsyncTask field, so a new request starts only when none is running.
 * receivedAPIResponse then changes the buttons according to the tag each request was sent with,
 * and enrouteFlag ties the shared en route/on scene button to the method that button posts.
 */
package gcm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import com.google.gson.Gson;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

import model.Ticket;

import obsanix.SubmitPollData;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

public class TicketDetailFragment extends Fragment implements APIResponse {

    /**
     * Set in onCreate only when arguments exist, and onCreateView uses it directly, so this
     * fragment has to be created with a service_ticket_data argument.
     */
    private Ticket ticket;
    TextView id_tv_enroute_onscene;
    LinearLayout id_ll_btn_enroute_onscene, ll_btn_accept_service_ticket, ll_btn_show_direction, ll_btn_submit_poll_data;
    /**
     * Copied from the ticket near the end of onCreateView, and the click handlers read it only
     * when tapped, so it is already set before any request uses it.
     */
    String serviceTicketID;
    /**
     * Shared by every request method here, so that a new request is refused while the previous one
     * is still RUNNING.
     */
    PostAPIAsyncTask postAPIAsyncTask = null;
    /**
     * True makes the shared button post enroute_ticket and false makes it post onscene_ticket; it
     * becomes false once an en route request returns 200.
     */
    boolean enrouteFlag;
    /**
     * Set by accept and reject before each request is sent, so the acceptance reply handler can
     * tell which one it is answering.
     */
    boolean ticketAccepted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle extras = getArguments();
            // The JSON string placed under this key by the caller is turned back into a Ticket
            // here.
            ticket = new Gson().fromJson(extras.getString("service_ticket_data"), Ticket.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ticket_detail, container, false);
        ll_btn_accept_service_ticket = (LinearLayout) v.findViewById(R.id.id_ll_btn_accept_service_ticket);
        ll_btn_show_direction = (LinearLayout) v.findViewById(R.id.id_ll_btn_show_direction);
        ll_btn_submit_poll_data = (LinearLayout) v.findViewById(R.id.id_ll_btn_submit_poll_data);
        id_ll_btn_enroute_onscene = (LinearLayout) v.findViewById(R.id.id_ll_btn_enroute_onscene);
        id_tv_enroute_onscene = (TextView) v.findViewById(R.id.id_tv_enroute_onscene);

        //handle button visibility
        enrouteFlag = true;
        // Spaces are removed before comparing, so " 1 " matches "1", and both an empty value and
        // "0" mean the ticket is not yet accepted, which shows only the accept button.
        String responseAcceptance = ticket.getResponseAcceptance().replace(" ", "");
        if (responseAcceptance.equalsIgnoreCase("0") || responseAcceptance.equalsIgnoreCase("")) {
            ll_btn_accept_service_ticket.setVisibility(View.VISIBLE);
            id_ll_btn_enroute_onscene.setVisibility(View.GONE);
            ll_btn_show_direction.setVisibility(View.GONE);
            ll_btn_submit_poll_data.setVisibility(View.GONE);
        } else if (responseAcceptance.equalsIgnoreCase("1")) {
            ll_btn_accept_service_ticket.setVisibility(View.GONE);
            id_ll_btn_enroute_onscene.setVisibility(View.VISIBLE);
            ll_btn_show_direction.setVisibility(View.VISIBLE);
            ll_btn_submit_poll_data.setVisibility(View.GONE);
            //handle button visibility (Onscene button) visibility

            if (ticket.getEnrouteDateTime() == null || ticket.getEnrouteDateTime().length() == 0) {
                id_tv_enroute_onscene.setText(getResources().getString(R.string.enroute));
                enrouteFlag = true;
            } else if (ticket.getOnSceneDateTime() == null || ticket.getOnSceneDateTime().length() == 0 || ticket.getOnSceneDateTime().equalsIgnoreCase("null")) {
                id_tv_enroute_onscene.setText(getResources().getString(R.string.onscene));
                enrouteFlag = false;
            } else if (ticket.getOnSceneDateTime() != null || ticket.getOnSceneDateTime().length() > 0) {
                id_ll_btn_enroute_onscene.setVisibility(View.GONE);
                ll_btn_submit_poll_data.setVisibility(View.VISIBLE);
            }
        } else {
            ll_btn_accept_service_ticket.setVisibility(View.GONE);
            ll_btn_show_direction.setVisibility(View.GONE);
            ll_btn_submit_poll_data.setVisibility(View.GONE);
            id_ll_btn_enroute_onscene.setVisibility(View.GONE);
        }

        ll_btn_accept_service_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptButtonAction(serviceTicketID);
            }
        });

        id_ll_btn_enroute_onscene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For closed tickets this button is relabelled Update Polling Site further down
                // and opens the note form instead of posting a status change.
                if (ticket.getStatus().equalsIgnoreCase("Closed")) {

                    Bundle extras = new Bundle();
                    // UpdateTicketFragment reads this key back with getString and decodes it into
                    // a Ticket.
                    extras.putSerializable("service_ticket_data", new Gson().toJson(ticket));

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    UpdateTicketFragment updateTicketFragment = new UpdateTicketFragment();
                    updateTicketFragment.setArguments(extras);

                    // Using add rather than replace keeps this fragment underneath, so backing out
                    // of the pushed fragment returns here.
                    fragmentTransaction.add(R.id.fragment, updateTicketFragment, "UpdateTicketFragment");
                    fragmentTransaction.addToBackStack("UpdateTicketFragment");
                    fragmentTransaction.commit();

                } else {
                    enrouteOnSceneAction(serviceTicketID);
                }

            }
        });

        ll_btn_show_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                // DrawPathFragment receives the ticket location under the keys lat and long.
                extra.putString("lat", ticket.getLat());
                extra.putString("long", ticket.getLon());

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                DrawPathFragment drawPathFragment = new DrawPathFragment();
                drawPathFragment.setArguments(extra);

                fragmentTransaction.add(R.id.fragment, drawPathFragment, "DrawPathFragment");
                fragmentTransaction.addToBackStack("DrawPathFragment");
                fragmentTransaction.commit();
            }
        });

        ll_btn_submit_poll_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle extras = new Bundle();
                // Same key and JSON form as the update screen, for SubmitPollData to read.
                extras.putString("service_ticket_data", new Gson().toJson(ticket));

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                SubmitPollData submitPollData = new SubmitPollData();
                submitPollData.setArguments(extras);

                fragmentTransaction.add(R.id.fragment, submitPollData, "SubmitPollData");
                fragmentTransaction.addToBackStack("SubmitPollData");
                fragmentTransaction.commit();
            }
        });

        TextView id_tv_ticket_number_value = (TextView) v.findViewById(R.id.id_tv_ticket_number_value);
        TextView id_tv_polling_site_name_value = (TextView) v.findViewById(R.id.id_tv_polling_site_name_value);
        TextView id_tv_polling_site_address_value = (TextView) v.findViewById(R.id.id_tv_polling_site_address_value);
        TextView id_tv_call_terms_value = (TextView) v.findViewById(R.id.id_tv_call_terms_value);
        TextView id_tv_supplies_needed_value = (TextView) v.findViewById(R.id.id_tv_supplies_needed_value);
        TextView id_tv_machine_number_value = (TextView) v.findViewById(R.id.id_tv_machine_number_value);
        TextView id_tv_voting_district_value = (TextView) v.findViewById(R.id.id_tv_voting_district_value);
        TextView id_tv_priority_value = (TextView) v.findViewById(R.id.id_tv_priority_value);
        TextView id_tv_notes_value = (TextView) v.findViewById(R.id.id_tv_notes_value);
        TextView id_tv_caller_value = (TextView) v.findViewById(R.id.id_tv_caller_value);
        TextView id_tv_contact_num_value = (TextView) v.findViewById(R.id.id_tv_contact_num_value);

        id_tv_ticket_number_value.setText(ticket.getTicketNumber());
        id_tv_polling_site_name_value.setText(ticket.getPollSiteName());
        id_tv_polling_site_address_value.setText(ticket.getPollSiteAddress());
        id_tv_call_terms_value.setText(ticket.getReasonCall());
        id_tv_supplies_needed_value.setText(ticket.getSupplyNeeded());
        id_tv_machine_number_value.setText(ticket.getMachineNumber());
        id_tv_voting_district_value.setText(ticket.getVotingDisctrict());
        id_tv_priority_value.setText(ticket.getPriorityTicket());
        id_tv_notes_value.setText(ticket.getNotes());
        id_tv_caller_value.setText(ticket.getCaller());
        id_tv_contact_num_value.setText(ticket.getContactNumber());

        // This id is what every request method sends as service_ticket_id.
        serviceTicketID = ticket.getId();

        // Runs after the acceptance branches, so a closed status overrides them and leaves only
        // the relabelled shared button.
        if (ticket.getStatus().equalsIgnoreCase("Closed")) {

            ll_btn_submit_poll_data.setVisibility(View.GONE);
            ll_btn_accept_service_ticket.setVisibility(View.GONE);
            ll_btn_show_direction.setVisibility(View.GONE);
            id_ll_btn_enroute_onscene.setVisibility(View.VISIBLE);
            id_tv_enroute_onscene.setText("Update Polling Site");
        }

        // Runs last, so a recorded on scene time hides directions in every branch, including
        // closed tickets. The literal text "null" counts as missing, as above.
        String onSceneDateTime = ticket.getOnSceneDateTime();
        if (onSceneDateTime != null && onSceneDateTime.length() > 0 && !onSceneDateTime.equalsIgnoreCase("null")) {
            ll_btn_show_direction.setVisibility(View.GONE);
        }

        return v;
    }

    private void enrouteOnSceneAction(String serviceTicketID) {

        // Taps made while a request is still in flight are ignored, not queued.
        if (postAPIAsyncTask == null || postAPIAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            String[] apiParams = new String[3];
            // apiParams holds the URL, then the method name that receivedAPIResponse matches
            // against apiTag, then the JSON body.
            apiParams[0] = "https://service.example/rest/rest_api.php";
            HashMap<String, String> apiParamsAcceptTicket = new HashMap<>();
            if (enrouteFlag) {
                apiParamsAcceptTicket.put("method", "enroute_ticket");
                apiParams[1] = "enroute_ticket";
            } else {
                apiParamsAcceptTicket.put("method", "onscene_ticket");
                apiParams[1] = "onscene_ticket";
            }
            apiParamsAcceptTicket.put("service_ticket_id", serviceTicketID);
            apiParams[2] = CommonHelperMethods.createJsonProgramatically(apiParamsAcceptTicket);

            // A new task is built for each request because an AsyncTask instance can be executed
            // only once.
            postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
            postAPIAsyncTask.delegate = this;
            postAPIAsyncTask.execute(apiParams);
        }

    }


    private void acceptButtonAction(String serviceTicketID) {
        if (postAPIAsyncTask == null || postAPIAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {

            // Set before sending, so that a successful reply is treated as an acceptance.
            ticketAccepted = true;
            SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
            HashMap<String, String> apiParamsAcceptTicket = new HashMap<String, String>();
            apiParamsAcceptTicket.put("method", "ticket_acceptance_response");
            apiParamsAcceptTicket.put("technician_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
            apiParamsAcceptTicket.put("service_ticket_id", serviceTicketID);
            // "1" is the same value that onCreateView reads as accepted.
            apiParamsAcceptTicket.put("response_acceptance", "1");

            String[] apiParams = {"https://service.example/rest/rest_api.php", "ticket_acceptance_response",
                    CommonHelperMethods.createJsonProgramatically(apiParamsAcceptTicket)};


            postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
            postAPIAsyncTask.delegate = this;
            postAPIAsyncTask.execute(apiParams);
        }
    }


    /**
     * Builds the same request as accept, but with response_acceptance "0" and the user agent
     * string added as technician_info.
     */
    private void rejectButtonAction(String serviceTicketID) {
        if (postAPIAsyncTask == null || postAPIAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {

            ticketAccepted = false;

            SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
            HashMap<String, String> apiParamsAcceptTicket = new HashMap<String, String>();
            apiParamsAcceptTicket.put("method", "ticket_acceptance_response");
            apiParamsAcceptTicket.put("technician_info", CommonHelperMethods.getUserAgentString(getActivity()));
            apiParamsAcceptTicket.put("technician_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
            apiParamsAcceptTicket.put("service_ticket_id", serviceTicketID);
            apiParamsAcceptTicket.put("response_acceptance", "0");

            String[] apiParams = {"https://service.example/rest/rest_api.php", "ticket_acceptance_response",
                    CommonHelperMethods.createJsonProgramatically(apiParamsAcceptTicket)};

            postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
            postAPIAsyncTask.delegate = this;
            postAPIAsyncTask.execute(apiParams);
        }
    }

    /**
     * Dispatches on apiTag. Each branch changes buttons only on a 200, and the method always
     * returns null.
     */
    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode,
                                                                  ArrayList<HashMap<String, String>> responseArrayListMap,
                                                                  String apiTag) {

        if (apiTag.equalsIgnoreCase("ticket_acceptance_response")) {
            // Only a 200 with a non-empty body after an accept counts as accepted. Every other
            // outcome, including a failed accept, takes the else branch, which shows Ticket
            // Rejected and leaves the screen through the back press.
            if (responseCode == 200 && responseArrayListMap.size() > 0 && ticketAccepted == true) {
                Toast.makeText(getActivity(), "Ticket Accepted", Toast.LENGTH_SHORT).show();
                ll_btn_accept_service_ticket.setVisibility(View.GONE);
                id_ll_btn_enroute_onscene.setVisibility(View.VISIBLE);
                ll_btn_show_direction.setVisibility(View.VISIBLE);
                ll_btn_submit_poll_data.setVisibility(View.GONE);
            } else {
                Toast.makeText(getActivity(), "Ticket Rejected", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
        }

        if (apiTag.equalsIgnoreCase("enroute_ticket")) {
            if (responseCode == 200) {
                // After en route succeeds, the same button turns into on scene, and its next tap
                // posts onscene_ticket.
                id_tv_enroute_onscene.setText(getResources().getString(R.string.onscene));
                enrouteFlag = false;
            }
        }

        if (apiTag.equalsIgnoreCase("onscene_ticket")) {
            if (responseCode == 200) {
                // On scene is reached, so poll data submission takes the place of the status
                // button and the directions button.
                id_ll_btn_enroute_onscene.setVisibility(View.GONE);
                ll_btn_submit_poll_data.setVisibility(View.VISIBLE);
                ll_btn_show_direction.setVisibility(View.GONE);
            }
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title comes back when a pushed fragment is popped.
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Service Ticket Details");
    }

}
