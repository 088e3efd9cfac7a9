/*
 * Swaps the screen in a container in one transaction. The given fragment replaces whatever is
 * there and, when asked, the swap goes on the back stack; both use the fragment's simple class
 * name. Two fragments of the same class therefore share one tag and one back stack name.
 */
package common;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {

    /**
     * Replaces the content of the container with the fragment, tagged with its class name, and
     * returns the fragment. The transaction is committed, not run at once, so the caller may still
     * set the fragment's arguments.
     */
    public static Fragment replaceFragment(FragmentActivity activity, Fragment fragment,
                                           @IdRes int container, boolean addToBackStack) {
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(container, fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commit();
        return fragment;
    }
}
