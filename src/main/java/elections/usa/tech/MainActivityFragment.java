/*
 * Shows a splash screen for five seconds on each resume, then replaces itself with the technician
 * dashboard if a technician is logged in, or otherwise with the login screen. A flag that onPause
 * and onDetach clear stops the timer's result from changing fragments once the splash is no longer
 * in the foreground. Neither replacement is added to the back stack, so Back does not return to
 * the splash.
 */
package elections.usa.tech;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import registration.CommonHelperMethods;
import registration.LoginRegisterAsFragment;

public class MainActivityFragment extends Fragment {

    public static final String TAG = MainActivityFragment.class.getSimpleName();

    /**
     * Guards the timer's onFinish: true only between onResume and the next onPause or onDetach.
     */
    boolean timerRunningFlag = true;


    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // onPause cleared it; the splash shows again, so its timer may lead on again
        timerRunningFlag = true;

        // A 5000 ms countdown with 1000 ms ticks; the ticks do nothing, so only the finish
        // matters.
        CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                // When the fragment has been paused or detached in the meantime, the finished
                // timer does nothing.
                if(timerRunningFlag) {
                    // The login check is made when the timer ends, not when the splash appears, so
                    // a login state change during the five seconds is honoured.
                    if(CommonHelperMethods.isUserLogin(getActivity(), "Technician")) {

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        DashboardFragment dashboardFragment = new DashboardFragment();
                        fragmentTransaction.replace(R.id.fragment, dashboardFragment, "Dashboard");

                        // commit the transaction
                        try{
                            // A commit that throws here, for example after the activity's state
                            // has been saved, is logged and swallowed, leaving the splash on
                            // screen; the login branch below has no such guard.
                            fragmentTransaction.commit();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    } else {
                        // replace the content with the login fragment
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        LoginRegisterAsFragment loginRegisterAsFragment = new LoginRegisterAsFragment();
                        fragmentTransaction.replace(R.id.fragment, loginRegisterAsFragment, "LoginRegisterAsFragment");

                        // commit the transaction
                        fragmentTransaction.commit();
                        // The coarse location permission is requested only on the login path and
                        // only when the helper reports a newer device type; the result arrives in
                        // onRequestPermissionsResult with request code 112.
                        if(CommonHelperMethods.isDeviceTypeGreaterThanLollipop()) {
                            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 112);
                            }
                        }
                    }
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        timerRunningFlag = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also cleared here in case the fragment is detached without a preceding pause.
        timerRunningFlag = false;
    }
}
