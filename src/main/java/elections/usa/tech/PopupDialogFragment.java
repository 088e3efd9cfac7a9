/*
 * Shows a list of locations passed in as arguments in a dialog, marking with a checked radio image
 * the row whose "location_name" matches the preselected option. Tapping a row reports that row's
 * name and the caller's result code to the target fragment and then closes the dialog. The caller
 * must set a target fragment that implements PopupDialogFragmentInterface, and supply the list,
 * title, result code and selected option in the arguments bundle.
 */
package elections.usa.tech;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView from the target fragment, so it is ready before onViewCreated attaches
     * the click listener that calls it; the cast throws ClassCastException if the target does not
     * implement the interface.
     */
    PopupDialogFragmentInterface mHost;
    /**
     * Each map is read only by its "location_name" key; it starts empty, so with no arguments the
     * adapter shows zero rows.
     */
    ArrayList<HashMap<String, String>> arrayListDropOffLocation;
    String selectedOption;
    /**
     * Handed back unchanged so one host can tell apart several dialogs it opened.
     */
    int resultCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_popup_dialog,container,false);
        mHost=(PopupDialogFragmentInterface)getTargetFragment();

        return rootView;
    }

    public interface  PopupDialogFragmentInterface{
         /**
          * Receives the tapped row's location name together with the result code that came in the
          * arguments.
          */
         void dismissDialogFragmentListener(String selected,int resultCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        arrayListDropOffLocation =new ArrayList<HashMap<String, String>>();
        if(getArguments()!=null) {
            // Unchecked cast of the serialized list; it replaces the empty list created just
            // above.
            arrayListDropOffLocation = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("get_drop_off_loc_by_county");
            getDialog().setTitle(getArguments().getString("title"));
            resultCode = getArguments().getInt(Constants.KEY_RESULT_CODE);
            selectedOption = getArguments().getString(Constants.KEY_SELECTED_OPTION);
        }

        ListView id_lv_popup_list=(ListView)view.findViewById(R.id.id_lv_popup_list);
        id_lv_popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as the index, because each adapter row maps
                // one to one onto the list.
                String titleString= arrayListDropOffLocation.get(position).get("location_name");
                ImageView id_iv_selection=(ImageView)view.findViewById(R.id.id_iv_selection);
                id_iv_selection.setImageResource(R.drawable.ic_radio_check);
                // The host is told first and the dialog is dismissed second, so the callback runs
                // while this fragment is still attached.
                mHost.dismissDialogFragmentListener(titleString,resultCode);
                dismiss();
            }
        });

        id_lv_popup_list.setAdapter(new ListViewAdapter());

    }

    /**
     * Inner class, so it reads the fragment's list and selectedOption directly; its row count
     * always follows the current list.
     */
    public  class ListViewAdapter extends BaseAdapter {


        private LayoutInflater inflater=null;


        public ListViewAdapter(){
            inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return arrayListDropOffLocation.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayListDropOffLocation.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            // A recycled row is reused and only a null convertView is inflated afresh.
            if(convertView == null)
                vi = inflater.inflate(R.layout.popup_selection_row, null);
            String titleString= arrayListDropOffLocation.get(position).get("location_name");
            TextView name = (TextView)vi.findViewById(R.id.id_tv_row_title);
            name.setText(titleString);
            ImageView id_iv_selection=(ImageView)vi.findViewById(R.id.id_iv_selection);
            // Case-insensitive match, so "main hall" checks the row "Main Hall"; both branches set
            // the image because a recycled row still carries its previous state.
            if(selectedOption.equalsIgnoreCase(titleString)==true){
                id_iv_selection.setImageResource(R.drawable.ic_radio_check);
            }else{
                id_iv_selection.setImageResource(R.drawable.ic_radio_uncheck);
            }
            return vi;
        }
    }
}
