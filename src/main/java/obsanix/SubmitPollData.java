/*
 * Collects poll-site data for one service ticket and posts it to a REST endpoint. The ticket
 * arrives as JSON in the fragment arguments. The camera photo comes back through onActivityResult
 * and is kept as a bitmap. The signature is read as a base64 string from a static field on
 * AppClass, which this fragment empties whenever its view is built. Submitting validates the note,
 * disables the three buttons and sends a JSON body through PostAPIAsyncTask with this fragment as
 * delegate. receivedAPIResponse turns the buttons back on and, on success, leaves for the ticket
 * list.
 */
package obsanix;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import com.google.gson.Gson;

import elections.usa.tech.AppClass;
import elections.usa.tech.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import model.Ticket;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

import squarecamera.CameraActivity;
import squarecamera.ImageUtility;

public class SubmitPollData extends Fragment implements APIResponse {

    /**
     * Request code for the camera activity; it must differ from the permission code because the
     * two arrive through separate callbacks that check different codes.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * The literal 01 is octal in Java, but its value is simply 1.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 01;
    private SharedPreferencesPojo sharedPreferencesPojo;
    private ImageView iv_upload_photo, iv_upload_signature_photo;
    private LinearLayout ll_btn_signature, ll_btn_take_photo, ll_btn_submit_poll_data;
    private Point mSize;
    /**
     * Latest decoded camera photo, or null until one is taken; it is only base64-encoded when the
     * user submits.
     */
    private Bitmap bitmap;
    private String poll_image_data_base64;
    /**
     * Stays null when no arguments were passed, and submit then aborts instead of posting.
     */
    private Ticket ticket;
    private EditText et_add_note, id_et_clerk_name, id_et_cell_phone, id_et_home_phone, id_et_drop_off_location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the "service_ticket_data" key is absent, getString yields null and Gson returns null
        // for a null string, so ticket also ends up null.
        if (getArguments() != null) {
            Bundle extras = getArguments();
            Gson gson = new Gson();
            ticket = gson.fromJson(extras.getString("service_ticket_data"), Ticket.class);
        }
        // This sets the host activity's window, so the keyboard overlays every field rather than
        // resizing or panning the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
        View v = inflater.inflate(R.layout.fragment_submit_poll_data, container, false);

        // Only mSize.x is used later, as both target dimensions when decoding the photo.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        mSize = new Point();
        display.getSize(mSize);


        ll_btn_signature = (LinearLayout) v.findViewById(R.id.id_ll_btn_signature);
        ll_btn_signature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SignaturePadFragment signaturePadFragment = new SignaturePadFragment();
                // The pad is added on top in R.id.fragment, not swapped in, so this fragment and
                // its field values stay in place underneath.
                fragmentTransaction.add(R.id.fragment, signaturePadFragment, "SignaturePadFragment");
                // The back-stack entry lets Back close the pad and return here.
                fragmentTransaction.addToBackStack("SignaturePadFragment");
                fragmentTransaction.commit();
            }
        });

        ll_btn_take_photo = (LinearLayout) v.findViewById(R.id.id_ll_btn_take_photo);
        ll_btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestForCameraPermission();
            }
        });


        iv_upload_photo = (ImageView) v.findViewById(R.id.id_iv_upload_photo);
        iv_upload_signature_photo = (ImageView) v.findViewById(R.id.id_iv_upload_signature_photo);

        ll_btn_submit_poll_data = (LinearLayout) v.findViewById(R.id.id_ll_btn_submit_poll_data);
        ll_btn_submit_poll_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPollDataAction();
            }
        });

        et_add_note = (EditText) v.findViewById(R.id.id_et_add_note);
        id_et_clerk_name = (EditText) v.findViewById(R.id.id_et_clerk_name);
        id_et_cell_phone = (EditText) v.findViewById(R.id.id_et_cell_phone);
        id_et_home_phone = (EditText) v.findViewById(R.id.id_et_home_phone);
        id_et_drop_off_location = (EditText) v.findViewById(R.id.id_et_drop_off_location);



        // Wipes any signature left in the shared static field, so submit sends an empty signature
        // until a new one is stored there.
        AppClass.poll_image_signature_data_base64 = "";
        if (CommonHelperMethods.isDeviceTypeGreaterThanLollipop()) {
            boolean permissionGranted = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
            if (!permissionGranted) {
                // These requests go through the activity, so codes 67 and 69 reach the activity's
                // callback, not this fragment's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 67);
            }

            permissionGranted = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
            if (!permissionGranted) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 69);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result is handled; a cancelled capture leaves any earlier photo and
        // bitmap unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                Uri photoUri = data.getData();
                // The Uri's path is treated as a local file path; the image is sampled against a
                // square as wide as the screen to bound memory.
                bitmap = ImageUtility.decodeSampledBitmapFromPath(photoUri.getPath(), mSize.x, mSize.x);
                iv_upload_photo.setImageBitmap(bitmap);
                try {
                    // The photo file is deleted once it has been decoded, because only the
                    // in-memory bitmap is needed; a failed delete is just logged.
                    File file = new File(photoUri.getPath());
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /*-- Camera Start here --*/
    public void requestForCameraPermission() {
        final String permission = Manifest.permission.CAMERA;
        if (CommonHelperMethods.isDeviceTypeGreaterThanLollipop()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The fragment's own requestPermissions is used, so the answer comes back to
                // onRequestPermissionsResult below under REQUEST_CAMERA_PERMISSION.
                requestPermissions(new String[]{permission}, REQUEST_CAMERA_PERMISSION);
            } else {
                launch();
            }
        } else {
            // When the helper reports an older platform, the camera is opened without a runtime
            // check.
            launch();
        }
    }


    /**
     * Shows the message; Ok asks for the permission again through requestForPermission, and Cancel
     * just closes the dialog.
     */
    private void showPermissionRationaleDialog(String message, final String permission) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    private void requestForPermission(final String permission) {
        requestPermissions(new String[]{permission}, REQUEST_CAMERA_PERMISSION);
    }

    private void launch() {
        Intent startCustomCameraIntent = new Intent(getActivity(), CameraActivity.class);
        // Starting it from the fragment routes the result to this fragment's onActivityResult with
        // REQUEST_CAMERA.
        startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                boolean permissionGranted = false;
                // Only a single-element result counts. An empty array, as from an interrupted
                // request, leaves permissionGranted false, and the camera is then not opened.
                if (grantResults.length == 1) {
                    permissionGranted = grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
                }
                if (permissionGranted) {
                    launch();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /*-- Camera Ends here --*/


    private void submitPollDataAction() {
        String noteString = et_add_note.getText().toString();
        // A note made only of whitespace is rejected as well.
        if ((noteString.trim().length() == 0)) {
            Toast.makeText(getActivity(), "Please add comments", Toast.LENGTH_SHORT).show();
        } else {
            // Disabling all three buttons blocks a second submit or new captures while the request
            // is in flight; receivedAPIResponse enables them again.
            ll_btn_take_photo.setClickable(false);
            ll_btn_signature.setClickable(false);
            ll_btn_submit_poll_data.setClickable(false);

            if (bitmap != null) {
                poll_image_data_base64 = CommonHelperMethods.bitmapToBase64(bitmap);
            }
            HashMap<String, String> apiParamsMap = new HashMap<>();
            apiParamsMap.put("method", "submit_poll_site_data");
            // Missing images are sent as empty strings, so the keys are always present in the
            // body.
            if (poll_image_data_base64 != null) {
                apiParamsMap.put("poll_image_data", poll_image_data_base64);
            } else {
                apiParamsMap.put("poll_image_data", "");
            }
            if (AppClass.poll_image_signature_data_base64.length() > 0) {
                apiParamsMap.put("poll_image_signature", AppClass.poll_image_signature_data_base64);
            } else {
                apiParamsMap.put("poll_image_signature", "");
            }
            // Without a ticket there is no id to post. The user sees a toast and the fragment is
            // popped, with the buttons still disabled.
            if (ticket != null) {
                apiParamsMap.put("service_ticket_id", ticket.getId());
                apiParamsMap.put("clerk_name", id_et_clerk_name.getText().toString());
                apiParamsMap.put("cellphone", id_et_cell_phone.getText().toString());
                apiParamsMap.put("homephone", id_et_home_phone.getText().toString());
                apiParamsMap.put("inspector_dropoff_loc", id_et_drop_off_location.getText().toString());
                apiParamsMap.put("comments", et_add_note.getText().toString());
                // The three strings are passed as the task's varargs: endpoint URL, the tag
                // "submit_poll_data", and the JSON body built from the map.
                String[] apiParams = new String[]{
                        "https://polls.example/rest/rest_api.php",
                        "submit_poll_data",
                        CommonHelperMethods.createJsonProgramatically(apiParamsMap)};
                PostAPIAsyncTask postAPIAsyncTask = new PostAPIAsyncTask((AppCompatActivity) getActivity());
                // The delegate must be set before execute so that the task's callback reaches
                // receivedAPIResponse.
                postAPIAsyncTask.delegate = this;
                postAPIAsyncTask.execute(apiParams);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Something went wrong. Try again !", Toast.LENGTH_SHORT).show();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    }


    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(int responseCode, ArrayList<HashMap<String, String>> responseArrayListMap, String apiTag) {
        // Enabled again, so a failed submit can be retried
        ll_btn_take_photo.setClickable(true);
        ll_btn_signature.setClickable(true);
        ll_btn_submit_poll_data.setClickable(true);

        // Success requires both HTTP 200 and at least one map; the toast shows the "message" value
        // of the first map.
        if (responseArrayListMap.size() > 0 && responseCode == 200) {
            Toast.makeText(getActivity(), responseArrayListMap.get(0).get("message"), Toast.LENGTH_SHORT).show();

            FragmentManager fm = getActivity().getSupportFragmentManager();

            // Two back-stack entries are popped; the replacement below is then committed on the
            // same manager.
            for (int index = 0; index < 2; index++) {
                fm.popBackStack();
            }

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            Bundle closedTicketBundle = new Bundle();
            // The list fragment receives Closed=true with ticket_status "OPEN".
            closedTicketBundle.putBoolean("Closed", true);
            closedTicketBundle.putString("ticket_status", "OPEN");
            AssignedTicketTechnicianFragment closedServiceTickets = new AssignedTicketTechnicianFragment();
            fragmentTransaction.replace(R.id.fragment, closedServiceTickets, AssignedTicketTechnicianFragment.TAG);
            // Setting arguments before commit is allowed because the transaction has not run yet.
            closedServiceTickets.setArguments(closedTicketBundle);
            fragmentTransaction.commit();
        }
        // Nothing in this fragment uses the return value, so null is returned.
        return null;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard as the fragment leaves its activity, so it does not stay open over
        // the next screen.
        CommonHelperMethods.hideSoftKeyboard((AppCompatActivity) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonHelperMethods.setToolbarTitle((AppCompatActivity) getActivity(), "Submit Poll Data");
        CommonHelperMethods.showActionBar(getActivity(), true);
        // Each resume redraws the signature preview from the shared base64 string, once one has
        // been stored there.
        if (AppClass.poll_image_signature_data_base64.length() > 0) {
            iv_upload_signature_photo.setImageBitmap(CommonHelperMethods.Base64ToBitmap(AppClass.poll_image_signature_data_base64));
        }
    }

}
