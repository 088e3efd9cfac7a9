/*
 * Builds one indeterminate large ProgressBar, centred in a RelativeLayout, and adds or removes
 * that layout over the activity's android.R.id.content. show and hide both check the layout's
 * parent, so repeating either changes nothing and the bar is never added twice. Both touch views,
 * so they belong on the main thread.
 */
package apihandler;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows a spinning progress bar centred over the activity's content while an API call runs.
 */
public class ProgressBarHandler {

    private AppCompatActivity mContext;
    private RelativeLayout mProgressLayout;

    public ProgressBarHandler(AppCompatActivity context) {
        mContext = context;

        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);

        mProgressLayout = new RelativeLayout(context);
        mProgressLayout.setGravity(Gravity.CENTER);
        mProgressLayout.addView(progressBar);
    }

    public void show() {
        // Added over the content only while shown, so each handler leaves nothing behind
        if (mProgressLayout.getParent() == null) {
            ViewGroup content = (ViewGroup) mContext.findViewById(android.R.id.content);
            // MATCH_PARENT both ways spreads the layout over the whole content, so gravity CENTER
            // puts the spinner in its middle.
            content.addView(mProgressLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (mProgressLayout.getParent() != null) {
            ((ViewGroup) mProgressLayout.getParent()).removeView(mProgressLayout);
        }
    }
}
