/*
 * Loads the polling venues for the stored technician and county from the server and shows each
 * venue's "voting_district" on a NumberPicker wheel. On Next it saves the chosen venue's id and
 * name in shared preferences and replaces the container with CollectPollDataFragment; on Cancel it
 * goes to DashboardFragment. The request runs on PostAPIAsyncTask with this fragment as its
 * delegate, and both buttons stay disabled until receivedAPIResponse runs. onValueChange keeps
 * wheelSelectedItem in step with the wheel, and the Next handler reads that index. The host
 * activity must implement OnFragmentInteractionListener.
 */
package elections.usa.tech;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SelectPollingSiteFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SelectPollingSiteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SelectPollingSiteFragment extends Fragment implements  APIResponse,NumberPicker.OnValueChangeListener{
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Kept so onDestroy can cancel the request if it is still running.
     */
    PostAPIAsyncTask postAPIAsyncTask = null;
    /**
     * 0 until the user turns the wheel, after which onValueChange sets it to 1; Next uses it to
     * decide whether it still has to store the "pollVenues" name itself.
     */
    private int flag_select_venue =0;
    /**
     * Index into both arrayListPollingSite and pollingSiteNameArray; 0 selects the first venue.
     */
    int wheelSelectedItem;
    HashMap<String, String> selectedWheelItemMap;

    MaterialRippleLayout id_ll_btn_next;
    MaterialRippleLayout id_ll_btn_cancel;
    ArrayList<HashMap<String, String>> arrayListPollingSite;
    ArrayList<HashMap<String, String>> arrayListDropOffLocation;
    TextView id_tv_selected_wheel;
    NumberPicker id_wheel_pollsite;
    /**
     * Parallel to arrayListPollingSite: index i in both means the same venue, and the trimming in
     * receivedAPIResponse keeps their lengths equal.
     */
    String[] pollingSiteNameArray;

    private OnFragmentInteractionListener mListener;

    public SelectPollingSiteFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SelectPollingSiteFragment.
     */
    public static SelectPollingSiteFragment newInstance(String param1, String param2) {
        SelectPollingSiteFragment fragment = new SelectPollingSiteFragment();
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
        View v=inflater.inflate(R.layout.fragment_select_polling_site, container, false);

        // Reset on every view creation, so returning from the back stack starts again at the first
        // venue with the flag cleared.
        wheelSelectedItem=0;
        flag_select_venue=0;
        selectedWheelItemMap=new HashMap<>();

        id_tv_selected_wheel=(TextView)v.findViewById(R.id.id_tv_selected_wheel);
        id_wheel_pollsite=(NumberPicker)v.findViewById(R.id.id_wheel_pollsite);

        id_ll_btn_next=(MaterialRippleLayout)v.findViewById(R.id.id_ll_btn_next);
        id_ll_btn_cancel=(MaterialRippleLayout)v.findViewById(R.id.id_ll_btn_cancel);

        id_ll_btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // With an empty venue list this get throws IndexOutOfBoundsException, which
                    // the catch below absorbs, so Next does nothing.
                    selectedWheelItemMap=arrayListPollingSite.get(wheelSelectedItem);
                    SharedPreferencesPojo sharedPreferencesPojo=new SharedPreferencesPojo(getActivity());
                    // Only the venue's "id" value is stored here; its name is stored either here
                    // in the else branch or earlier by onValueChange.
                    sharedPreferencesPojo.setStringtoSharedPreferences("poll_site_id",selectedWheelItemMap.get("id"));
                    sharedPreferencesPojo.getStringfromSharedPreferences("poll_site_id");
                    if(flag_select_venue==1){
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        CollectPollDataFragment collectPollDataFragment = new CollectPollDataFragment();
                        fragmentTransaction.replace(R.id.fragment, collectPollDataFragment, "CollectPollDataFragment");
                        fragmentTransaction.addToBackStack("CollectPollDataFragment");
                        fragmentTransaction.commit();
                    }
                    else{

                        // The wheel was never turned, so the index is 0 and the first name is
                        // stored, which matches the id saved above.
                        id_tv_selected_wheel.setText(pollingSiteNameArray[0]);
                        sharedPreferencesPojo.setStringtoSharedPreferences("pollVenues",id_tv_selected_wheel.getText().toString());

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        CollectPollDataFragment collectPollDataFragment = new CollectPollDataFragment();
                        fragmentTransaction.replace(R.id.fragment, collectPollDataFragment, "CollectPollDataFragment");
                        // Added to the back stack, so Back from the data screen returns to this
                        // picker.
                        fragmentTransaction.addToBackStack("CollectPollDataFragment");
                        fragmentTransaction.commit();
                    }
                }catch (Exception e){

                }

            }
        });


        id_ll_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    // Clears the toolbar title and hides the action bar before the dashboard is
                    // shown.
                    CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "");
                    CommonHelperMethods.showActionBar(getActivity(), false);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    fragmentTransaction.replace(R.id.fragment, dashboardFragment, "DashboardFragment");
                    fragmentTransaction.addToBackStack("DashboardFragment");
                    fragmentTransaction.commit();


                }catch (Exception e){

                }


            }
        });

        id_wheel_pollsite.setOnValueChangedListener(this);
        // Created empty before the request starts, so receivedAPIResponse can clear it and fill
        // it.
        arrayListPollingSite=new ArrayList<>();
        getAllPollvenues();
        return v;
    }

    /**
     * Sends "get_all_poll_venues" as a JSON body built from the method name plus the technician id
     * and county id read from shared preferences.
     */
    private void getAllPollvenues() {
        SharedPreferencesPojo sharedPreferencesPojo=new SharedPreferencesPojo(getActivity());
        HashMap<String, String> apiParamsMap = new HashMap<String, String>();
        apiParamsMap.put("method", "get_all_poll_venues");
        apiParamsMap.put("technician_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
        apiParamsMap.put("county_id", sharedPreferencesPojo.getStringfromSharedPreferences("county_id"));

        // Disabled until the response arrives, so Next cannot read an empty list while the request
        // is in flight.
        id_ll_btn_cancel.setEnabled(false);
        id_ll_btn_next.setEnabled(false);

        // Holds the endpoint address, the tag that comes back as apiTag, and the JSON body.
        String[] apiParams = {"https://pollsite.example/rest/rest_api.php", "get_all_poll_venues", CommonHelperMethods.createJsonProgramatically(apiParamsMap)};
        postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
        // The delegate must be set before execute, otherwise the result has no receiver.
        postAPIAsyncTask.delegate = this;
        postAPIAsyncTask.execute(apiParams);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host activity does not implement the listener.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {

        try{

            // Re-enabled first, for every tag, so the buttons come back even when the parsing
            // below throws.
            id_ll_btn_cancel.setEnabled(true);
            id_ll_btn_next.setEnabled(true);

            if(apiTag.equalsIgnoreCase("get_all_poll_venues")==true){
                // Clearing before addAll replaces any earlier result instead of adding to it.
                arrayListPollingSite.clear();
                arrayListPollingSite.addAll(responseArrayListMap);
                if(arrayListPollingSite.size()>0) {
                    int pollingSiteCount=arrayListPollingSite.size();
                    pollingSiteNameArray=new String[pollingSiteCount];
                    for (int i = 0; i < pollingSiteCount; i++) {
                        HashMap<String, String> pollDataMap = arrayListPollingSite.get(i);
                        // The first entry that has an "error" key ends the list: it and every later
                        // entry are dropped, and the wheel is sized to the venues before it.
                        if(pollDataMap.get("error")!=null){
                            // Example: with four entries where the third has "error", indices 0
                            // and 1 get names, then subList(2,4) is cleared, the array shrinks to
                            // length 2 and the count becomes 2.
                            arrayListPollingSite.subList(i, pollingSiteCount).clear();
                            pollingSiteNameArray=Arrays.copyOf(pollingSiteNameArray, i);
                            pollingSiteCount=i;
                            break;
                        }
                        pollingSiteNameArray[i] = pollDataMap.get("voting_district");
                    }

                    // When the very first entry is an error, the length is 0 and the wheel is
                    // neither configured nor shown.
                    if(pollingSiteNameArray.length>0){
                        id_wheel_pollsite.setMinValue(0);
                        // The range runs from 0 to count−1 over the shortened array; continuing
                        // the example, a count of 2 gives maximum 1, and setDisplayedValues shows
                        // a name for each index.
                        id_wheel_pollsite.setMaxValue(pollingSiteCount-1);
                        id_wheel_pollsite.setDisplayedValues(pollingSiteNameArray);
                        id_tv_selected_wheel.setText(pollingSiteNameArray[0]);
                        id_wheel_pollsite.setVisibility(View.VISIBLE);
                    }
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // newVal lies within the configured range 0..count−1, so it indexes the name array
        // directly.
        id_tv_selected_wheel.setText(pollingSiteNameArray[newVal]);
        flag_select_venue=1;
        SharedPreferencesPojo sharedPreferencesPojo=new SharedPreferencesPojo(getActivity());
        // Written on every change, so the preference holds the most recent venue the wheel passed
        // through even if Next is never pressed.
        sharedPreferencesPojo.setStringtoSharedPreferences("pollVenues",id_tv_selected_wheel.getText().toString());
        wheelSelectedItem=newVal;



    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels only a request that is still running and then drops the reference.
        if (postAPIAsyncTask != null && postAPIAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            postAPIAsyncTask.cancel(true);
            postAPIAsyncTask = null;
        }
        // Resets the toolbar title and hides the action bar on destroy, undoing what onResume
        // shows.
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "");
        CommonHelperMethods.showActionBar(getActivity(), false);
        Log.v("Tag", "destroy called");

    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Select Polling Site");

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
}
