package obsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import backend.BackendServer;

import com.google.gson.Gson;

import databasehandler.DatabaseHandler;

import elections.usa.tech.AppClass;
import elections.usa.tech.MainActivity;
import elections.usa.tech.R;
import elections.usa.tech.TestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import registration.LoginTest;

import squarecamera.CameraActivity;

/**
 * Submitting poll data for an on-scene ticket, with the photo from CameraActivity and the signature
 * from the pad; the camera screen itself; the locally kept service ticket data.
 */
@RunWith(RobolectricTestRunner.class)
public class PollDataTest {

    /**
     * JUnit makes a new instance for each test, so this is read once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void submitSendsPhotoSignatureAndFieldsAndClosesTicket() throws Exception {
        TestSupport.backend();
        TestSupport.login(app);
        MainActivity main = TestSupport.startMain();
        SubmitPollData screen = new SubmitPollData();
        Bundle arguments = new Bundle();
        arguments.putString("service_ticket_data", new Gson().toJson(BackendServer.ticket("104")));
        screen.setArguments(arguments);
        // Storage was granted before, so only the camera is still to be asked for
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.show(main, screen);
        View v = screen.getView();

        // A note of blanks is no note.
        type(v, R.id.id_et_add_note, "   ");
        v.findViewById(R.id.id_ll_btn_submit_poll_data).performClick();
        assertEquals("Please add comments", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.received("submit_poll_site_data").isEmpty());

        // The camera screen answers with a 1280x960 JPEG; on the 320-wide screen the largest
        // power-of-two sample keeping it at least 320x320 is 2.
        // Without the camera permission it is asked for, and the camera opens once it is granted.
        v.findViewById(R.id.id_ll_btn_take_photo).performClick();
        // The shadow records the request; the grant is then delivered by calling
        // onRequestPermissionsResult directly, as the system would.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // ImageIO writes a real 1280x960 JPEG into the cache directory, and its file URI becomes
        // the camera's result.
        ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Bitmap shown = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.id_iv_upload_photo)).getDrawable()).getBitmap();
        // With sample 2 the photo decodes to 1280/2 by 960/2, that is 640x480; sample 4 would give
        // 320x240, below 320 in height.
        assertEquals(640, shown.getWidth());
        assertEquals(480, shown.getHeight());
        // The photo file is deleted once it has been read.
        assertFalse(photo.exists());

        // Signing on the pad and saving shows the signature on this screen.
        v.findViewById(R.id.id_ll_btn_signature).performClick();
        // Commits the transaction that shows the pad under the tag "SignaturePadFragment".
        shadowOf(Looper.getMainLooper()).idle();
        SignaturePadFragment pad = (SignaturePadFragment) main.getSupportFragmentManager().findFragmentByTag("SignaturePadFragment");
        // The drawing view is the first child of the pad's frame layout.
        View drawing = ((ViewGroup) pad.getView().findViewById(R.id.id_fl_signature_pad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // One stroke, down at (10,10), through (120,60) and up at (150,40), leaves something on
        // the pad to save.
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 150, 40, 0));
        pad.getView().findViewById(R.id.id_ll_btn_save).performClick();
        assertTrue(AppClass.poll_image_signature_data_base64.length() > 0);
        assertNotNull(((ImageView) v.findViewById(R.id.id_iv_upload_signature_photo)).getDrawable());

        type(v, R.id.id_et_add_note, "Machines checked");
        type(v, R.id.id_et_clerk_name, "Mary Clerk");
        type(v, R.id.id_et_cell_phone, "555-0101");
        type(v, R.id.id_et_home_phone, "555-0102");
        type(v, R.id.id_et_drop_off_location, "County Clerk Office");
        // With all fields filled in the submit goes through; the wait ends when the ticket list
        // replaces the form.
        v.findViewById(R.id.id_ll_btn_submit_poll_data).performClick();
        assertTrue(TestSupport.waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment)
                instanceof AssignedTicketTechnicianFragment));
        assertEquals("Poll data submitted", ShadowToast.getTextOfLatestToast());
        Map<String, String> ticket = BackendServer.ticket("104");
        assertEquals("Closed", ticket.get("status"));
        assertEquals("Machines checked", ticket.get("comments"));
        assertEquals("Mary Clerk", ticket.get("clerk_name"));
        assertEquals("555-0101", ticket.get("cellphone"));
        assertEquals("555-0102", ticket.get("homephone"));
        assertEquals("County Clerk Office", ticket.get("inspector_dropoff_loc"));
        assertEquals(AppClass.poll_image_signature_data_base64, ticket.get("poll_image_signature"));
        // The photo is sent as well; only its presence is checked, since its encoding is not
        // compared.
        assertFalse(ticket.get("poll_image_data").isEmpty());
    }

    @Test
    public void aRefusedSubmitLeavesTheButtonsUsable() {
        TestSupport.backend();
        TestSupport.login(app);
        MainActivity main = TestSupport.startMain();
        SubmitPollData screen = new SubmitPollData();
        Bundle arguments = new Bundle();
        arguments.putString("service_ticket_data", "{\"id\":\"999\"}");
        screen.setArguments(arguments);
        TestSupport.show(main, screen);
        View v = screen.getView();
        type(v, R.id.id_et_add_note, "Machines checked");
        View submit = v.findViewById(R.id.id_ll_btn_submit_poll_data);
        submit.performClick();
        // The submit button is disabled while the request is under way and becomes clickable
        // again, together with the photo and signature buttons, after the refusal.
        assertFalse(submit.isClickable());
        assertTrue(TestSupport.waitUntil(() -> "No such ticket".equals(LoginTest.alert(main))));
        assertTrue(submit.isClickable());
        assertTrue(v.findViewById(R.id.id_ll_btn_take_photo).isClickable());
        assertTrue(v.findViewById(R.id.id_ll_btn_signature).isClickable());
    }

    @Test
    public void cameraSavesThePictureAndReturnsItsUri() {
        // Robolectric's ShadowCamera stands in for the device's camera.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // One capture makes the activity finish with RESULT_OK and a URI to a .jpg file that
        // exists.
        camera.findViewById(R.id.id_ll_btn_capture).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File picture = new File(shadowOf(camera).getResultIntent().getData().getPath());
        assertTrue(picture.isFile());
        assertTrue(picture.getName().endsWith(".jpg"));
    }

    @Test
    public void serviceTicketReadsBackWhatWasStored() {
        DatabaseHandler databaseHandler = new DatabaseHandler(app, "service_ticket_data");
        // Stores a row keyed by ticket id, then reads it back as a map keyed by column names; the
        // image value is not checked.
        databaseHandler.insertServiceTicketData("104", "7", "Machines checked", "image", "signature", "2024-11-05 10:00:00");
        HashMap<String, String> row = databaseHandler.getServiceTicket("104");
        assertEquals("104", row.get("service_ticket_id"));
        assertEquals("Machines checked", row.get("service_ticket_note"));
        assertEquals("signature", row.get("poll_image_signature"));
        assertEquals("2024-11-05 10:00:00", row.get("submit_poll_time"));
    }
}
