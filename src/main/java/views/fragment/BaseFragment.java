/*
 * A base fragment that holds a host activity, a root view and a callback. Its static factories
 * create a subclass by reflection and attach arguments, and a third helper also places the new
 * fragment in a container through FragmentUtils. Every factory returns null on any failure, so
 * callers must check the result.
 */
package views.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.View;

import common.FragmentUtils;

import views.activity.BaseAppCompatActivity;
import views.callback.BaseInterface;

public class BaseFragment extends Fragment {

    public BaseAppCompatActivity activity;
    public View baseView;
    public BaseInterface callBack;

    /**
     * Does nothing while activity is null; no code here assigns it, so a subclass or caller must
     * set it first.
     */
    public void showActionBar(String title, boolean show) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(title);
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T newInstance(Class<T> T, Bundle bundle) {
        T t;
        try {
            // Class.newInstance needs an accessible no-argument constructor; any failure here
            // makes the method return null.
            t = T.newInstance();
            t.setArguments(bundle);
        } catch (Exception e) {
            t = null;
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T newInstance(Class<T> T, Bundle bundle, BaseInterface callBack) {
        T t;
        try {
            t = T.newInstance();
            // The callback is set directly on the instance, not in the arguments, so a fragment
            // the system rebuilds from its arguments comes back with callBack null.
            t.callBack = callBack;
            t.setArguments(bundle);
        } catch (Exception e) {
            t = null;
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> Fragment commit(Class<T> T, FragmentActivity activity, Bundle bundle, @IdRes int container) {
        T t;
        Fragment fragment;
        try {
            t = T.newInstance();
            // Arguments are attached only after replaceFragment returns, and only when bundle is
            // non-null. Any exception, including one from a null return, makes the method return
            // null.
            fragment = FragmentUtils.replaceFragment(activity, t, container, true);
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            fragment = null;
        }
        return fragment;
    }

    public void toggleProgress(boolean show, View layoutProgressDialog) {
        // GONE also frees the layout space, while VISIBLE shows the progress layout again.
        layoutProgressDialog.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
