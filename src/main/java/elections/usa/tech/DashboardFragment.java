/*
 * Drives the technician's home screen, which routes taps to the ticket, poll data, toolbox, map
 * and chat screens and tracks the technician's break status with the backend. Each time its view
 * is created it registers the stored push id, schedules a repeating broadcast to AlarmReceiver and
 * asks the server for the current break state. All three network calls go through PostAPIAsyncTask
 * with this fragment as delegate, so every reply comes back through receivedAPIResponse, which
 * tells them apart by the tag string passed as the second request element. The break switch both
 * sends updates and is updated from server replies.
 */
package elections.usa.tech;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import map.AlarmReceiver;
import map.TechnicianMap;

import obsanix.AssignedTicketTechnicianFragment;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

import ixrimex.ToolBoxDocListFragment;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DashboardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, APIResponse {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * View references are bound in onCreateView and stay null until then, so click handling and
     * API callbacks assume the view has been created.
     */
    private Button id_open_tickets;
    private ImageView imageViewServiceTicketeBtn, imageViewClosedTicketBtn, imageViewCollectPollDataBtn,
    imageViewDocumentView, id_iv_polling_sites, imageVieLogoutBtn, imageViewChatBtn;
    private TextView id_tv_on_off_text;
    /**
     * Shared between the user's toggle, which sends the new state, and receivedAPIResponse, which
     * sets it from the server's answer.
     */
    Switch id_switch_btn;

    /**
     * Read back from the arguments bundle in onCreate; both stay null when the fragment was built
     * with the no-argument constructor instead of newInstance.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to its host.
     */
    private OnFragmentInteractionListener mListener;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments bundle rather than fields so the framework can restore
        // them when it recreates the fragment.
        DashboardFragment fragment = new DashboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created directly, in which case both
        // parameters keep their null default.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The third argument is false because the fragment manager attaches the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        id_open_tickets = (Button) v.findViewById(R.id.id_open_tickets);
        imageViewServiceTicketeBtn = (ImageView) v.findViewById(R.id.imageViewServiceTicketBtn);
        imageViewClosedTicketBtn = (ImageView) v.findViewById(R.id.imageViewClosedTicketBtn);
        imageViewCollectPollDataBtn = (ImageView) v.findViewById(R.id.imageViewCollectPollDataBtn);
        imageViewDocumentView = (ImageView) v.findViewById(R.id.imageViewViewDocumentBtn);
        id_iv_polling_sites = (ImageView) v.findViewById(R.id.id_iv_polling_sites);
        imageVieLogoutBtn = (ImageView) v.findViewById(R.id.imageViewLogoutbtn);
        imageViewChatBtn = (ImageView) v.findViewById(R.id.imageViewChatBtn);

        // Every tappable view shares this fragment as its listener, and onClick tells them apart
        // by view id.
        id_open_tickets.setOnClickListener(this);
        imageViewServiceTicketeBtn.setOnClickListener(this);
        imageViewClosedTicketBtn.setOnClickListener(this);
        imageViewCollectPollDataBtn.setOnClickListener(this);
        imageViewDocumentView.setOnClickListener(this);
        id_iv_polling_sites.setOnClickListener(this);
        imageVieLogoutBtn.setOnClickListener(this);
        imageViewChatBtn.setOnClickListener(this);

        id_tv_on_off_text = (TextView) v.findViewById(R.id.id_tv_on_off_text);
        id_switch_btn = (Switch) v.findViewById(R.id.id_switch_btn);

        // Checked maps to "1" and unchecked to "0", the values setBreakStatus sends as is_break.
        id_switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean on) {
                if (on) {
                    setBreakStatus("1");
                } else {
                    setBreakStatus("0");
                }
            }
        });

        // These run on every view creation, including returning from the back stack, so
        // registration, alarm scheduling and the status query repeat each time the dashboard is
        // shown again.
        sendPushRegID();
        startAlarm();
        getBreakStatus();

        return v;
    }

    /**
     * Forwards to the host only while attached; before onAttach or after onDetach the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        // The host is cast to MainActivity here, so this fragment must only be placed in that
        // activity or resuming throws ClassCastException.
        super.onResume();
        ((MainActivity)getActivity()).startNotificationListenerService();
        CommonHelperMethods.showActionBar(getActivity(), false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener interface fail at attach time rather than later
        // when a callback is made.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from calling into, or holding on to, an
        // activity it no longer belongs to.
        mListener = null;
    }

    public void startAlarm() {
        // The same intent with request code 0 yields a matching PendingIntent on every call, and
        // AlarmManager replaces an existing alarm for a matching PendingIntent, so repeated calls
        // reschedule one alarm instead of stacking new ones.
        Intent intent = new Intent(getActivity().getBaseContext(), AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity().getBaseContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        int time = 2000;
        // RTC_WAKEUP with a start time of now fires the first broadcast immediately and may wake
        // the device; later broadcasts are requested every 2000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time, sender); //interval is in millisecond
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        // A transaction is started for every click, but only the navigation cases commit it; the
        // logout and default cases leave it uncommitted, so it has no effect.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch(v.getId()) {
            // All tickets: Closed false and ticket_status "ALL"; the arguments are set before
            // commit runs the transaction, so the new fragment has them when it is created. Adding
            // to the back stack lets Back return to the dashboard.
            case R.id.imageViewServiceTicketBtn:
               Bundle bundle = new Bundle();
                bundle.putBoolean("Closed", false);
                bundle.putString("ticket_status", "ALL");
                AssignedTicketTechnicianFragment assignedTicketTechnicianFragment = new AssignedTicketTechnicianFragment();
                fragmentTransaction.replace(R.id.fragment, assignedTicketTechnicianFragment, "AssignedTicketTechnicianFragment");
                fragmentTransaction.addToBackStack("AssignedTicketTechnicianFragment");
                assignedTicketTechnicianFragment.setArguments(bundle);
                fragmentTransaction.commit();

                break;

            // Same screen as the service tickets case, filtered by ticket_status "OPEN".
            case R.id.id_open_tickets:
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("Closed", false);
                bundle1.putString("ticket_status", "OPEN");
                AssignedTicketTechnicianFragment assignedTicketTechnicianFragment1 = new AssignedTicketTechnicianFragment();
                fragmentTransaction.replace(R.id.fragment, assignedTicketTechnicianFragment1, "AssignedTicketTechnicianFragment");
                fragmentTransaction.addToBackStack("AssignedTicketTechnicianFragment");
                assignedTicketTechnicianFragment1.setArguments(bundle1);
                fragmentTransaction.commit();
                break;

            // The only ticket case that passes Closed true, together with ticket_status "CLOSED".
            case R.id.imageViewClosedTicketBtn:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("Closed", true);
                bundle2.putString("ticket_status", "CLOSED");
                AssignedTicketTechnicianFragment assignedTicketTechnicianFragment2 = new AssignedTicketTechnicianFragment();
                fragmentTransaction.replace(R.id.fragment, assignedTicketTechnicianFragment2, "AssignedTicketTechnicianFragment");
                fragmentTransaction.addToBackStack("AssignedTicketTechnicianFragment");
                assignedTicketTechnicianFragment2.setArguments(bundle2);
                fragmentTransaction.commit();
                break;

            // These navigation cases pass no arguments and differ only in the fragment and the tag
            // shown.
            case R.id.imageViewCollectPollDataBtn:
                SelectPollingSiteFragment selectPollingSiteFragment = new SelectPollingSiteFragment();
                fragmentTransaction.replace(R.id.fragment, selectPollingSiteFragment, "SelectPollingSiteFragment");
                fragmentTransaction.addToBackStack("SelectPollingSiteFragment");
                fragmentTransaction.commit();
                break;

            case R.id.imageViewViewDocumentBtn:
                ToolBoxDocListFragment toolBoxDocListFragment = new ToolBoxDocListFragment();
                fragmentTransaction.replace(R.id.fragment, toolBoxDocListFragment, "ToolBoxDocListFragment");
                fragmentTransaction.addToBackStack("ToolBoxDocListFragment");
                fragmentTransaction.commit();
                break;

            // The back stack entry name here differs from the fragment tag, so a popBackStack by
            // name must use "MapFragment" while findFragmentByTag must use "TechnicianMap".
            case R.id.id_iv_polling_sites:

                TechnicianMap mapFragment = new TechnicianMap();
                fragmentTransaction.replace(R.id.fragment, mapFragment, "TechnicianMap");
                fragmentTransaction.addToBackStack("MapFragment");
                fragmentTransaction.commit();
                break;

            // The tag and back stack name are spelled "CahtFragmaent"; any lookup of this fragment
            // must use that exact spelling.
            case R.id.imageViewChatBtn:
                ChatFragment chatFragment = new ChatFragment();
                fragmentTransaction.replace(R.id.fragment, chatFragment, "CahtFragmaent");
                fragmentTransaction.addToBackStack("CahtFragmaent");
                fragmentTransaction.commit();
                break;

            // Logout is handed to MainActivity and adds nothing to the back stack.
            case R.id.imageViewLogoutbtn:
                ((MainActivity) getActivity()).logout();
                break;

            default:
                break;
        }
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {

        // Reply to getBreakStatus: only a 200 code with at least one row is used, and the first
        // row's is_break value "1" means on break, with any other value meaning off.
        if(apiTag.equalsIgnoreCase("tech_break_status")) {
            if(responseCode == 200) {
                if(responseArrayListMap.size() > 0) {
                    if(responseArrayListMap.get(0).get("is_break").equalsIgnoreCase("1")) {
                        id_switch_btn.setChecked(true);
                        id_tv_on_off_text.setText("You are ON break now");
                    } else {
                        id_switch_btn.setChecked(false);
                        id_tv_on_off_text.setText("You are OFF break now");
                    }
                }
            }

        }

        // Reply to setBreakStatus: the switch already holds the user's choice, so on success "1"
        // the label is brought in line with it; setting the switch to its current state does not
        // fire the change listener, so no further update is sent. Replies tagged "send_reg_id"
        // match neither branch and are ignored.
        if(apiTag.equalsIgnoreCase("tech_break_update")) {
            if(responseCode == 200) {
                if(responseArrayListMap.size() > 0) {
                    if(responseArrayListMap.get(0).get("success").equalsIgnoreCase("1")) {
                        if(id_switch_btn.isChecked()) {
                            id_switch_btn.setChecked(true);
                            id_tv_on_off_text.setText("You are ON break now");
                        } else {
                            id_switch_btn.setChecked(false);
                            id_tv_on_off_text.setText("You are OFF break now");
                        }
                    }
                }
            }
        }

        // The delegate's return value is not used to pass data back; results are applied to the
        // views directly above.
        return null;
    }


    /**
     * The request array is url, reply tag and JSON body built from the params map, the layout
     * PostAPIAsyncTask expects in all three calls here.
     */
    private void sendPushRegID() {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        String regId = sharedPreferencesPojo.getStringfromSharedPreferences("regId");
        Log.e("TECH_APP", "county id: " + sharedPreferencesPojo.getStringfromSharedPreferences("county_id"));
        Log.e("TECH_APP", "polling site: " +sharedPreferencesPojo.getStringfromSharedPreferences("poll_site_id"));

        // An empty stored id means there is no push registration to report, so no request is made.
        if(regId.length() > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "set_app_regid");
            params.put("user_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
            params.put("regid", regId);
            params.put("device_type", "android");

            String[] strings = {"https://backend.example/api/rest/rest_api.php", "send_reg_id", CommonHelperMethods.createJsonProgramatically(params)};
            PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity)getActivity());
            postAPIAsyncTask.delegate = DashboardFragment.this;
            postAPIAsyncTask.execute(strings);

        }
    }

    /**
     * Asks for the break state of the technician whose id is stored under "id"; the answer arrives
     * under the "tech_break_status" tag.
     */
    private void getBreakStatus() {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "tech_break_status");
        params.put("tech_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
        String[] strings = {"https://backend.example/api/rest/rest_api.php", "tech_break_status", CommonHelperMethods.createJsonProgramatically(params)};
        PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity)getActivity());
        postAPIAsyncTask.delegate = this;
        postAPIAsyncTask.execute(strings);
    }

    /**
     * Sends statusValue as is_break for the stored technician id; the server's success flag comes
     * back under the "tech_break_update" tag.
     */
    private void setBreakStatus(String statusValue) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "tech_break_update");
        params.put("tech_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
        params.put("is_break", statusValue);
        String[] strings = {"https://backend.example/api/rest/rest_api.php", "tech_break_update", CommonHelperMethods.createJsonProgramatically(params)};
        PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity)getActivity());
        postAPIAsyncTask.delegate = this;
        postAPIAsyncTask.execute(strings);
    }


}
