/*
 * onCreate reads the arguments, and onCreateView builds the list with an empty adapter and starts
 * the request. The AssignedTicketTechnician callback later fills that adapter with the response's
 * tickets. A tap turns the chosen Ticket into JSON and hands it to TicketDetailFragment under
 * service_ticket_data. The toolbar title follows the separate Closed flag rather than
 * ticket_status, so whoever opens this screen must set both to agree.
 */
package obsanix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import adapter.AssignedTicketsRecyclerViewAdapter;
import adapter.CustomRecyclerViewAdapter;

import api.ApiClient;
import api.ApiInterface;
import api.model.ApiRequest;
import api.model.ApiResponse;
import api.viewmodel.AssignedTicketTechnician;

import com.google.gson.Gson;

import elections.usa.tech.R;

import gcm.TicketDetailFragment;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

/**
 * Lists the technician's service tickets of one state, given by the "ticket_status" argument
 * (ALL, OPEN or CLOSED). The list is loaded each time the view is built, so coming back from a
 * ticket shows its new state. Tapping a row opens the ticket's detail.
 */
public class AssignedTicketTechnicianFragment extends Fragment implements AssignedTicketTechnician.CallBack {

    public static final String TAG = "AssignedTicketTechnicianFragment";

    RecyclerView id_rv_assigned_tickets;
    AssignedTicketsRecyclerViewAdapter assignedTicketsRecyclerViewAdapter;
    /**
     * This flag only picks the toolbar title. It is false when the argument is absent.
     */
    boolean closed;
    /**
     * Sent unchanged as the third request value. It is null when no arguments were given.
     */
    String ticketStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle extras = getArguments();
            closed = extras.getBoolean("Closed");
            ticketStatus = extras.getString("ticket_status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_assigned_ticket_technician, container, false);

        id_rv_assigned_tickets = (RecyclerView) v.findViewById(R.id.id_rv_assigned_tickets);
        id_rv_assigned_tickets.setLayoutManager(new LinearLayoutManager(getActivity()));

        assignedTicketsRecyclerViewAdapter = new AssignedTicketsRecyclerViewAdapter(getActivity());
        assignedTicketsRecyclerViewAdapter.setOnItemClickListener(new CustomRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Bundle extras = new Bundle();
                // Ticket implements neither Parcelable nor Serializable, so it travels as a JSON
                // string that can be parsed back with the same field names.
                extras.putString("service_ticket_data", new Gson().toJson(assignedTicketsRecyclerViewAdapter.getTicket(position)));

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                TicketDetailFragment ticketDetailFragment = new TicketDetailFragment();
                ticketDetailFragment.setArguments(extras);

                // replace, so Back rebuilds this view and reloads the list.
                fragmentTransaction.replace(R.id.fragment, ticketDetailFragment, "TicketDetailFragment");
                fragmentTransaction.addToBackStack("TicketDetailFragment");
                fragmentTransaction.commit();
            }
        });
        id_rv_assigned_tickets.setAdapter(assignedTicketsRecyclerViewAdapter);

        getAssignedTickets();

        return v;
    }

    /**
     * Posts get_assigned_tickets for the logged-in technician. The answer comes back through
     * onSuccess or onError on the main thread.
     */
    private void getAssignedTickets() {
        // The technician id comes from the values saved at log-in under the key id.
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        ApiRequest apiRequest = new ApiRequest("get_assigned_tickets",
                sharedPreferencesPojo.getStringfromSharedPreferences("id"), ticketStatus);

        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        AssignedTicketTechnician assignedTicketTechnician = new AssignedTicketTechnician(this);
        // The type tag comes back as callType in the callbacks. This fragment makes only this one
        // call, so it ignores the tag.
        assignedTicketTechnician.getData(apiInterface.post(apiRequest), ApiInterface.Type.GET_ASSIGNED_TICKETS);
    }

    @Override
    public void onSuccess(Enum callType, ApiResponse apiResponse) {
        // Each load hands the adapter the ticket list from the response.
        assignedTicketsRecyclerViewAdapter.setTickets(apiResponse.getTickets());
    }

    @Override
    public void onError(Enum callType, Throwable error) {
        // The error's message is shown briefly, and the list keeps whatever it held before.
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shown again here because the log-in screen hides it in its own
        // onResume.
        CommonHelperMethods.showActionBar(getActivity(), true);
        if (closed) {
            CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Closed Tickets");
        } else {
            CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Service Tickets");
        }
    }
}
