/*
 * Lists the locally stored push notifications, read from the push_notifications database when the
 * view is created, or shows a placeholder layout when there are none. Tapping a row opens
 * TicketDetailFragment in the R.id.fragment container with that row's stored ticket data. The
 * transaction is added to the back stack, so Back returns here. Because loading happens in
 * onCreateView, the list is reloaded whenever the view is recreated, such as on returning from the
 * detail screen.
 */
package gcm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import databasehandler.DatabaseHandler;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationFragment extends Fragment {

    ListView lv_push_notifications;
    LinearLayout ll_no_notification;
    /**
     * Filled in by getAllNotifications. The click handler indexes it with the adapter position,
     * which lines up because the adapter wraps this same list.
     */
    ArrayList<HashMap<String, String>> notificationArrayListHashmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);

        ll_no_notification = (LinearLayout) v.findViewById(R.id.id_ll_no_notification);
        lv_push_notifications = (ListView) v.findViewById(R.id.id_lv_push_notifications);

        lv_push_notifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bundle extras = new Bundle();
                // The row's stored ticket JSON travels in the arguments as "service_ticket_data".
                extras.putString("service_ticket_data", notificationArrayListHashmap.get(position).get("service_ticket_data"));

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                TicketDetailFragment ticketDetailFragment = new TicketDetailFragment();
                ticketDetailFragment.setArguments(extras);
                fragmentTransaction.replace(R.id.fragment, ticketDetailFragment, "NotificationDetailFragment");
                // Adding the transaction to the back stack means Back pops the detail fragment and
                // restores this list.
                fragmentTransaction.addToBackStack("NotificationDetailFragment");
                fragmentTransaction.commit();

            }
        });

        // This must run after both views are found, because it sets the visibility of each.
        getAllNotifications();

        return v;
    }

    private void getAllNotifications(){
        DatabaseHandler databaseHandler = new DatabaseHandler(getActivity(), "push_notifications");
        notificationArrayListHashmap = databaseHandler.getAllNotifications();

        // Both visibilities are set in each branch, so the screen always matches the latest
        // result, whichever state it was in before.
        if(notificationArrayListHashmap.size()>0) {
            ll_no_notification.setVisibility(View.GONE);
            lv_push_notifications.setVisibility(View.VISIBLE);
            NotificationAdapter listViewAdapter = new NotificationAdapter(getActivity(), notificationArrayListHashmap);
            lv_push_notifications.setAdapter(listViewAdapter);

        }else {
            ll_no_notification.setVisibility(View.VISIBLE);
            lv_push_notifications.setVisibility(View.GONE);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
