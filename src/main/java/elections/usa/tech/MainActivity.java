/*
 * Sets up the toolbar and navigation drawer, then fills R.id.fragment with the first screen: the
 * notifications list when launched from a push (intent extra "message"), otherwise
 * MainActivityFragment. Drawer taps go to selectDrawerItem, which swaps screens through
 * FragmentUtils or runs share and logout. Later pushes arrive either as a new intent or, while the
 * listener is registered, through notificationReceiver, and both open NotificationFragment. When
 * Play services are available and no push registration id is stored yet, one is fetched in the
 * background and saved.
 */
package elections.usa.tech;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.FragmentUtils;

import gcm.NotificationFragment;

import ixrimex.ToolBoxDocListFragment;

import java.io.IOException;

import map.AlarmReceiver;

import obsanix.AssignedTicketTechnicianFragment;

import registration.CommonHelperMethods;
import registration.ForgotPassword;
import registration.LoginRegisterAsFragment;
import registration.SharedPreferencesPojo;

import views.activity.BaseAppCompatActivity;

/**
 * The app's start. Hosts every screen in R.id.fragment, under a toolbar and beside the navigation
 * drawer.
 */
public class MainActivity extends BaseAppCompatActivity implements DashboardFragment.OnFragmentInteractionListener,
        ChatFragment.OnFragmentInteractionListener, SelectPollingSiteFragment.OnFragmentInteractionListener,
        ForgotPassword.OnFragmentInteractionListener {

    // Sender id of the push project, given to the push service on registration
    public static final String SENDER_ID = "418523670211";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so this
     * flag keeps start and stop in step.
     */
    private boolean notificationListenerRegistered = false;

    // Each push broadcast from GCMIntentService opens the notifications list
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // true puts the list on the back stack, so Back returns to the screen under it.
            showNotifications(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown in id_toolbar_title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.id_lv_drawer);
        mDrawerList.setAdapter(new DrawerListViewAdapter(this));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDrawerItem(position);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        // Only on a fresh start: after recreation the fragment manager restores the shown screens
        // itself, and replacing here would discard them.
        if (savedInstanceState == null) {
            if (getIntent().getStringExtra("message") != null) {
                // Started from a tapped push notification
                showNotifications(false);
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Not added to the back stack, so it is the bottom screen.
                fragmentTransaction.replace(R.id.fragment, new MainActivityFragment(), MainActivityFragment.TAG);
                fragmentTransaction.commit();
            }
        }

        if (CommonHelperMethods.checkPlayServices(this, this)) {
            SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(this);
            // A stored id of length zero means none has been saved; a failed registration stores
            // nothing, so the next start tries again.
            if (sharedPreferencesPojo.getStringfromSharedPreferences("regId").length() == 0) {
                registerInBackground();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then read this launch's extras, not those of the first launch.
        setIntent(intent);
        if (intent.getStringExtra("message") != null) {
            // Added to the back stack here, unlike at a cold start, so Back returns to the screen
            // that was open.
            showNotifications(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver must not outlive the activity that registered it
        stopNotificationListenerService();
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Listens for the broadcast GCMIntentService sends after each push. The dashboard calls this on
     * every resume and ChatFragment calls stop twice, so each only acts when it changes something.
     */
    public void startNotificationListenerService() {
        if (!notificationListenerRegistered) {
            // Only broadcasts with this action reach the receiver, so the sender must use the same
            // string.
            registerReceiver(notificationReceiver, new IntentFilter("unique_name"));
            notificationListenerRegistered = true;
        }
    }

    public void stopNotificationListenerService() {
        // Does nothing when no receiver is registered, so onDestroy may call it without checking.
        if (notificationListenerRegistered) {
            unregisterReceiver(notificationReceiver);
            notificationListenerRegistered = false;
        }
    }

    /**
     * addToBackStack is false when the list is the first screen, leaving nothing under it to go
     * back to.
     */
    private void showNotifications(boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, new NotificationFragment(), "NotificationFragment");
        if (addToBackStack) {
            fragmentTransaction.addToBackStack("NotificationFragment");
        }
        // A push may arrive while the activity is in the background
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void selectDrawerItem(int position) {
        Bundle bundle = new Bundle();
        switch (position) {
            case 0: // Home, the screen under all others
                // The pop and the replace are queued and run in that order, so the dashboard ends
                // up alone with an empty back stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentUtils.replaceFragment(this, new DashboardFragment(), R.id.fragment, false);
                break;
            case 1: // Service Tickets
                // Both ticket entries open the same fragment, told apart only by these two
                // arguments.
                bundle.putBoolean("Closed", false);
                bundle.putString("ticket_status", "ALL");
                FragmentUtils.replaceFragment(this, new AssignedTicketTechnicianFragment(), R.id.fragment, true)
                        .setArguments(bundle);
                break;
            case 2: // Closed Tickets
                bundle.putBoolean("Closed", true);
                bundle.putString("ticket_status", "CLOSED");
                FragmentUtils.replaceFragment(this, new AssignedTicketTechnicianFragment(), R.id.fragment, true)
                        .setArguments(bundle);
                break;
            case 3: // Collect Poll Data
                FragmentUtils.replaceFragment(this, new SelectPollingSiteFragment(), R.id.fragment, true);
                break;
            case 4: // Toolbox
                FragmentUtils.replaceFragment(this, new ToolBoxDocListFragment(), R.id.fragment, true);
                break;
            case 5: // Share
                shareAction();
                break;
            case 6: // Logout
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * Offers the app's store link through the apps that share text.
     */
    public void shareAction() {

        // The store link is built from this app's package name.
        String playURL = "http://play.google.com/store/apps/details?id=" + CommonHelperMethods.getPackageName(this);
        String shareBody = "Download App\n"
                + playURL;
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Elelction USA");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser lists every app that accepts a plain-text ACTION_SEND.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Stops the location alarm, forgets the technician and shows the login screen. The dashboard's
     * Logout and the drawer's both end here.
     */
    public void logout() {
        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
        // cancel stops only an alarm set with a matching PendingIntent, so the target class and
        // request code 0 must stay as the alarm was scheduled with.
        PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // getSystemService may give null; then there is no alarm to cancel and logout goes on.
        if (alarmManager != null)
            alarmManager.cancel(sender);
        CommonHelperMethods.logout(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back must not lead to the technician's screens any more
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LoginRegisterAsFragment loginRegisterAsFragment = new LoginRegisterAsFragment();
        fragmentTransaction.replace(R.id.fragment, loginRegisterAsFragment, "LoginRegisterAsFragment");
        // Committed after the pop is queued, so the login screen replaces everything and has
        // nothing under it.
        fragmentTransaction.commit();
    }

    // Gets a push registration id off the main thread and stores it as "regId"
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays empty unless register succeeds; the store call comes after register inside
                // the try, so a failure saves nothing.
                String regId = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    // register blocks on the network, which is why this runs in doInBackground and
                    // not on the main thread.
                    regId = gcm.register(SENDER_ID);
                    new SharedPreferencesPojo(getApplicationContext()).setStringtoSharedPreferences("regId", regId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return regId;
            }
        }.execute();
    }
}
