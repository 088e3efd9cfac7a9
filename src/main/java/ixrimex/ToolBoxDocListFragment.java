/*
 * Lists the toolbox documents for the stored county and user type, and opens the one tapped in
 * PdfViewerFragment. onViewCreated empties the row list, wires the click handler and starts a
 * PostAPIAsyncTask with this fragment as its delegate. The result comes back through
 * receivedAPIResponse, which keeps the rows and binds them through ToolboxDocAdapter. Because the
 * adapter and the click handler share _responseArrayListMap, a ListView position indexes straight
 * into it. The toolbar title and action bar are set when the view is made and cleared in
 * onDestroy.
 */
package ixrimex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

public class ToolBoxDocListFragment extends Fragment implements APIResponse {

    ListView id_lv_tool_doc_pdf;
    PostAPIAsyncTask performAPIAsyncTask = null;
    ToolboxDocAdapter toolboxDocAdapter;

    /**
     * Holds one map per document row from the API. The click handler forwards the row's "doc_link"
     * value. The list stays empty until a response passes the checks in receivedAPIResponse.
     */
    ArrayList<HashMap<String, String>> _responseArrayListMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Toolbox Documents");
        CommonHelperMethods.showActionBar(getActivity(), true);

        return inflater.inflate(R.layout.fragment_tool_box_doc_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //initialise global variables
        _responseArrayListMap = new ArrayList<>();

        id_lv_tool_doc_pdf = (ListView) view.findViewById(R.id.id_lv_tool_doc_pdf);

        id_lv_tool_doc_pdf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Position is valid here because the adapter was built from this same list, and
                // both are set together in receivedAPIResponse.
                HashMap<String, String> apiParamsMap = _responseArrayListMap.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("doc_link", apiParamsMap.get("doc_link"));
                // launch pdfviewer fragment
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                PdfViewerFragment pdfViewerFragment = new PdfViewerFragment();
                pdfViewerFragment.setArguments(bundle);
                // Replaces whatever fragment is in R.id.fragment. No back stack entry is added, so
                // Back does not return to this list through this transaction.
                fragmentTransaction.replace(R.id.fragment, pdfViewerFragment, "PdfViewerFragment");

                fragmentTransaction.commit();
            }
        });

        //call api to get all toolbox docs
        getAllTollboxDocs();

    }

    /**
     * Sends the "get_all_toolbox_docs" request, with county_id and user_type read from shared
     * preferences; a key missing from preferences goes into the map as whatever that getter
     * returns.
     */
    private void getAllTollboxDocs() {

        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());

        HashMap<String, String> apiParamsMap = new HashMap<>();
        apiParamsMap.put("method", "get_all_toolbox_docs");
        apiParamsMap.put("county_id", sharedPreferencesPojo.getStringfromSharedPreferences("county_id"));
        apiParamsMap.put("user_type", sharedPreferencesPojo.getStringfromSharedPreferences("user_type"));

        // Holds the endpoint, the tag "get_all_toolbox_docs" (the same string receivedAPIResponse
        // compares with apiTag), and the JSON body built from the parameter map.
        String[] apiParams = {"https://api.example/rest/rest_api.php", "get_all_toolbox_docs", CommonHelperMethods.createJsonProgramatically(apiParamsMap)};

        //call api to get all toolbox docs
        performAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
        // The delegate is set before execute so that the task has a receiver when it finishes.
        performAPIAsyncTask.delegate = this;
        performAPIAsyncTask.execute(apiParams);

    }

    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {
        Log.v("apiTag", apiTag);

        // A response is accepted only when the tag matches, the code is 200 and there is at least
        // one row. An error, an empty list or another tag leaves the current rows and adapter as
        // they were.
        if (apiTag.equalsIgnoreCase("get_all_toolbox_docs") && responseCode == 200 && responseArrayListMap.size() > 0) {
            _responseArrayListMap = responseArrayListMap;

            if (_responseArrayListMap.size() > 0) {
                try {
                    toolboxDocAdapter = new ToolboxDocAdapter(getContext(), _responseArrayListMap);
                    id_lv_tool_doc_pdf.setAdapter(toolboxDocAdapter);
                } catch (Exception e) {
                    // Any failure while building or setting the adapter is only printed, and the
                    // ListView keeps its previous adapter.
                    e.printStackTrace();
                }
            }
        }
        // Always returns null; the rows are consumed here rather than passed back.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the title and hides the action bar, undoing what onCreateView set.
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "");
        CommonHelperMethods.showActionBar(getActivity(), false);
    }
}
