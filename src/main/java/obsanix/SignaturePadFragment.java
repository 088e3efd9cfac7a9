/*
 * The fragment owns one SignatureView that records finger strokes into a single Path. On Save,
 * that view is rendered into a bitmap and turned into base64 through
 * CommonHelperMethods.bitmapToBase64. The result goes into a shared static field rather than into
 * fragment arguments, so the receiving screen must read AppClass.poll_image_signature_data_base64
 * when it resumes.
 */
package obsanix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import elections.usa.tech.AppClass;
import elections.usa.tech.R;

import registration.CommonHelperMethods;

/**
 * Signature pad that SubmitPollData adds over itself. The technician signs with a finger; Save
 * keeps the drawing as base64 in AppClass.poll_image_signature_data_base64 and goes back, Clear
 * wipes the pad.
 */
public class SignaturePadFragment extends Fragment {

    private SignatureView signatureView;
    private LinearLayout ll_btn_clear, ll_btn_save;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signature_pad, container, false);

        // The view is built in code and added to the frame with default params. For a FrameLayout
        // these match the parent, so the pad fills the frame.
        signatureView = new SignatureView(getActivity());
        FrameLayout fl_signature_pad = (FrameLayout) v.findViewById(R.id.id_fl_signature_pad);
        fl_signature_pad.addView(signatureView);

        ll_btn_clear = (LinearLayout) v.findViewById(R.id.id_ll_btn_clear);
        ll_btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });

        ll_btn_save = (LinearLayout) v.findViewById(R.id.id_ll_btn_save);
        ll_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving without drawing still stores a plain white image the size of the pad.
                AppClass.poll_image_signature_data_base64 = CommonHelperMethods.bitmapToBase64(signatureView.getBitmap());
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The pop runs immediately, so findFragmentById on the next line already finds the
                // screen below.
                fragmentManager.popBackStackImmediate();
                // The pad was added over SubmitPollData, so removing it does not resume that
                // screen; its onResume is what shows the saved signature.
                fragmentManager.findFragmentById(R.id.fragment).onResume();
            }
        });
        return v;
    }

    /**
     * Plain drawing view: each finger stroke becomes a line on a white bitmap.
     */
    private static class SignatureView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * A single Path holds every stroke. Each ACTION_DOWN starts a new sub-path with moveTo, so
         * separate strokes are not joined by a line.
         */
        private final Path path = new Path();

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // getAction is not masked, so a second finger's down and up events match no case and
            // return false.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                // ACTION_UP adds the lift-off point, so the stroke ends exactly where the finger
                // left the screen.
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
                default:
                    // Returning false for other actions, ACTION_CANCEL included, leaves the path
                    // unchanged.
                    return false;
            }
            // invalidate schedules onDraw, which redraws the whole path each time.
            invalidate();
            return true;
        }

        void clear() {
            // reset drops all strokes, and the next ACTION_DOWN starts a fresh path.
            path.reset();
            invalidate();
        }

        /**
         * The pad as drawn on screen, white background included.
         */
        Bitmap getBitmap() {
            // The bitmap takes the view's current size in ARGB_8888, so it matches the pad pixel
            // for pixel.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
