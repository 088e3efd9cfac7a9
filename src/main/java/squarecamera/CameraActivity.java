/*
 * Shows a live back-camera preview on a SurfaceView and turns one tap of the capture button into a
 * JPEG file in the cache folder, whose Uri is returned to the caller. The camera is opened in
 * onResume and released in onPause, while the surface arrives separately through the SurfaceHolder
 * callbacks. The preview is started by whichever of onResume or surfaceCreated finds both the
 * camera and the holder present. The picture callback hands the bytes to savePictureAndFinish,
 * which sets the result and closes the screen.
 */
package squarecamera;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import elections.usa.tech.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera screen started for a result by SubmitPollData. It shows the back camera's preview, takes
 * one JPEG picture on Capture, saves it in the cache folder and finishes with RESULT_OK and the
 * file's Uri as the data. The caller decodes and deletes the file.
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private LinearLayout ll_btn_capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        SurfaceView sv_camera_preview = (SurfaceView) findViewById(R.id.id_sv_camera_preview);
        sv_camera_preview.getHolder().addCallback(this);

        ll_btn_capture = (LinearLayout) findViewById(R.id.id_ll_btn_capture);
        ll_btn_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One picture per screen: a second takePicture before the first one ends fails.
                ll_btn_capture.setClickable(false);
                // The shutter and raw callbacks are null, so only the JPEG callback runs, once the
                // compressed data is ready.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        savePictureAndFinish(data);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        // The surface survives a pause when the screen stays visible, so the preview restarts
        // here; otherwise surfaceCreated starts it.
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is shared by every app, so it is given back whenever this screen leaves.
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void savePictureAndFinish(byte[] data) {
        // The millisecond time gives each capture its own name, so an earlier file not yet deleted
        // by the caller is not overwritten.
        File file = new File(getCacheDir(), "poll_photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(data);
            outputStream.close();
            Intent resultIntent = new Intent();
            resultIntent.setData(Uri.fromFile(file));
            setResult(RESULT_OK, resultIntent);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns RESULT_CANCELED with no data instead of a Uri to a partial or
            // missing file.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps onResume from attaching the preview to a surface that no
        // longer exists.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
