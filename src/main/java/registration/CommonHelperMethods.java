/*
 * Static helpers for the registration screens: contact lookups through the Android contacts
 * provider, session state kept through SharedPreferencesPojo, reverse geocoding, device and
 * user-agent strings, JSON and Base64 conversion, and small UI and platform-version utilities. The
 * class keeps no state of its own. The session methods share the preference keys that login
 * writes. getUserType, isUserLogin, getUserAgentString and logout later read or clear those keys,
 * so their results reflect only what the last login or logout stored. Service ticket text goes
 * through parseServiceTicketData into createHashMapServiceTicket, which fills in every expected
 * key so callers never meet a missing one.
 */
package registration;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import elections.usa.tech.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHelperMethods {

    /**
     * Matches the whole sequence against the platform email pattern, so leading or trailing spaces
     * make it fail; the ForgotPassword caller trims before calling. A null argument throws from
     * the matcher.
     */
    public static boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Looks the number up through the PhoneLookup filter URI, which matches it against stored
     * contact numbers, and asks only for the NUMBER column. Any returned row counts as a match,
     * and a null cursor counts as no match.
     */
    public static boolean contactExistsLollipop(Context context, String incommingNumber) {

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incommingNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.NUMBER};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return false;
            } else {
                if (cursor.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            }
        } finally {
            // The finally block runs after every return inside the try, so the cursor is closed on
            // both the match and no-match paths.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Runs the same PhoneLookup query as contactExistsLollipop but asks for three columns. A null
     * or empty number returns false without querying the provider.
     */
    public static boolean contactExistPreLollipop(Context context, String phoneNumber) {
        if (phoneNumber != null && phoneNumber.length() > 0) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Toast.makeText(context, "phoneNumber = " + phoneNumber, Toast.LENGTH_SHORT);
            final String[] mPhoneNumberProjection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };

            Cursor cur = context.getContentResolver().
                    query(uri, mPhoneNumberProjection, null, null, null);
            try {
                if (cur.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } else {
            return false;
        }
    }


    /**
     * Produces one map per phone number, not one per contact, so a contact with two numbers yields
     * two entries with the same id and name. It walks the Contacts table, and for each contact
     * whose HAS_PHONE_NUMBER is above zero it runs a second query on the Phone table filtered by
     * CONTACT_ID. Each map holds the keys id, name and phonenumber, and contacts without a number
     * are left out.
     */
    public static ArrayList<HashMap<String, String>> getContactListData(Context context) {

        ArrayList<HashMap<String, String>> contactListMap = new ArrayList<HashMap<String, String>>();

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(
                        cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is read as a string and parsed, and a value of 0 skips the
                // per-contact query entirely.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // Collect every phone number of this contact
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);


                    while (pCur.moveToNext()) {
                        String phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        HashMap<String, String> contactMap = new HashMap<>();
                        contactMap.put("id", id);
                        contactMap.put("name", name);
                        contactMap.put("phonenumber", phoneNumber);

                        contactListMap.add(contactMap);

                        Log.e("id", "id = " + id + " name = " + name);

                    }
                    // Each per-contact cursor is closed when its loop ends, before the outer
                    // cursor moves to the next contact.
                    pCur.close();
                }
            }
        }
        cur.close();

        return contactListMap;
    }

    /**
     * Hides the keyboard for whichever view currently has focus. With no focused view,
     * getCurrentFocus returns null, and the resulting exception is caught and logged, so the call
     * ends without hiding anything.
     */
    public static void hideSoftKeyboard(AppCompatActivity appCompatActivityObj) {

        try {
            InputMethodManager inputManager = (InputMethodManager)
                    appCompatActivityObj.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(appCompatActivityObj.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("KeyBoardUtil", e.toString(), e);
        }
    }

    /**
     * Stores the session. The user type goes under both usertype and user_type, and the loggedin
     * flag is set last. The password argument is not written.
     */
    public static void login(Context context, String userName, String password,
                             String usertype, String id, String countyID,
                             String userEmail) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(context);
        sharedPreferencesPojo.setStringtoSharedPreferences("username", userName);
        sharedPreferencesPojo.setStringtoSharedPreferences("email_app_user", userEmail);
        sharedPreferencesPojo.setStringtoSharedPreferences("usertype", usertype);
        sharedPreferencesPojo.setStringtoSharedPreferences("user_type", usertype);
        sharedPreferencesPojo.setStringtoSharedPreferences("id", id);
        sharedPreferencesPojo.setStringtoSharedPreferences("county_id", countyID);
        sharedPreferencesPojo.setBooleantoSharedPreferences("loggedin", true);
    }

    /**
     * Writes empty strings over every key that login sets instead of removing them, turns loggedin
     * off, and also blanks password and writes OFF under the key ON.
     */
    public static void logout(Context context) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(context);
        sharedPreferencesPojo.setStringtoSharedPreferences("username", "");
        sharedPreferencesPojo.setStringtoSharedPreferences("password", "");
        sharedPreferencesPojo.setStringtoSharedPreferences("usertype", "");
        sharedPreferencesPojo.setStringtoSharedPreferences("user_type", "");
        sharedPreferencesPojo.setStringtoSharedPreferences("id", "");
        sharedPreferencesPojo.setStringtoSharedPreferences("email_app_user", "");
        sharedPreferencesPojo.setStringtoSharedPreferences("county_id", "");
        sharedPreferencesPojo.setBooleantoSharedPreferences("loggedin", false);
        sharedPreferencesPojo.setStringtoSharedPreferences("ON", "OFF");
    }

    /**
     * Returns the stored usertype only while loggedin is true and an empty string otherwise.
     */
    public static String getUserType(Context context) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(context);
        if (sharedPreferencesPojo.getBooleanfromSharedPreferences("loggedin")) {
            return sharedPreferencesPojo.getStringfromSharedPreferences("usertype");
        } else {
            return "";
        }
    }

    /**
     * Compares case-insensitively with the stored usertype without checking the loggedin flag.
     * After logout the stored value is empty, so any non-empty userType gives false, and a null
     * userType throws.
     */
    public static boolean isUserLogin(Context context, String userType) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(context);
        return userType.equalsIgnoreCase(sharedPreferencesPojo.getStringfromSharedPreferences("usertype"));
    }

    /**
     * Reverse-geocodes to at most one result and joins its locality, admin area, postal code and
     * country name with commas, skipping null parts. For example, a null city, state Ohio, zip
     * 43004 and country United States give Ohio, 43004, United States. When nothing is found or
     * the geocoder throws IOException, the result is an empty string.
     */
    public static String getAddressFromLatLong(Context context, double latitude, double longitude) {
        String address = "";
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                String city = addresses.get(0).getLocality();
                String state = addresses.get(0).getAdminArea();
                String zip = addresses.get(0).getPostalCode();
                String country = addresses.get(0).getCountryName();

                for (String part : new String[]{city, state, zip, country}) {
                    if (part != null) {
                        // The separator is added only once address already holds text, so the
                        // result never starts with a comma.
                        address += (address.length() > 0 ? ", " : "") + part;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * The context must be an AppCompatActivity with a support action bar, or the cast or the show
     * and hide calls fail.
     */
    public static void showActionBar(Context context, boolean showbar) {
        if (showbar) {
            ((AppCompatActivity) context).getSupportActionBar().show();


        } else {
            ((AppCompatActivity) context).getSupportActionBar().hide();
        }
    }

    /**
     * Gson serialises the map into a flat JSON object of string fields. For example, method mapped
     * to reset_password becomes {"method":"reset_password"}.
     */
    public static String createJsonProgramatically(HashMap<String, String> apiParamsHashMap) {
        Gson gson = new Gson();
        String json = gson.toJson(apiParamsHashMap);
        return json;
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the platform
     * dialog that lets the user resolve it, and any other error shows a long toast. Both failure
     * paths return false.
     */
    public static boolean checkPlayServices(Context context, Activity activityObj) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activityObj,
                        9000).show();
            } else {
                Toast.makeText(context,
                        "This device doesn't support Play services, App will not work normally",
                        Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a dash-separated identification string from the fixed prefix, app version name, SDK
     * level, screen width and height in pixels, density, device name and the stored user id. For
     * example, version 1.2, SDK 23, a 1080 by 1920 screen and density 3.0 give
     * ELECTIONANDROID-1.2-23-1080-1920--3.0- followed by the device name, a dash and the id.
     */
    public static String getUserAgentString(Context _context) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(_context);

        int sdkint = Build.VERSION.SDK_INT;

        int width, height;

        WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Display.getSize exists only from HONEYCOMB_MR2, so older releases fall back to the
        // display's getWidth and getHeight.
        if (sdkint >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // If the package lookup fails, the version segment stays empty and the string is still
        // built.
        String appVersion = "";
        try {
            appVersion = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        float screenDensity = _context.getResources().getDisplayMetrics().density;

        String screenDensityStr = String.valueOf(screenDensity);

        String userAgent = "ELECTIONANDROID" + "-" + appVersion
                + "-" + sdkint + "-" + width + "-" + height
                + "-" + "-" + screenDensityStr + "-" + getDeviceName() + "-" + sharedPreferencesPojo.getStringfromSharedPreferences("id");

        return userAgent;
    }

    /**
     * Avoids repeating the maker when the model already begins with it. With manufacturer abc, a
     * model of abc 5 gives Abc 5, while a model of Z5 gives Abc Z5. The startsWith test is
     * case-sensitive.
     */
    public static String getDeviceName() {

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as it is. Null or empty input gives
     * an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Expects JSON array text and reads only its first element as an object, ignoring any further
     * elements. An empty array or malformed text gives an empty map, while a readable first object
     * gives a map holding all twelve ticket keys.
     */
    public static HashMap<String, String> parseServiceTicketData(String serviceTicket) {
        HashMap<String, String> serviceTicketHashMap = new HashMap<>();
        JSONArray serviceTicketJsonArray;
        try {
            serviceTicketJsonArray = new JSONArray(serviceTicket);
            if (serviceTicketJsonArray.length() > 0) {
                // The element is turned back into text and parsed again, so a first element that
                // is not an object throws JSONException and ends in the empty map.
                JSONObject serviceTicketJsonObject = new JSONObject(serviceTicketJsonArray.get(0).toString());
                serviceTicketHashMap = createHashMapServiceTicket(serviceTicketJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serviceTicketHashMap;
    }

    /**
     * Copies a fixed set of ticket fields and puts an empty string for any field that is absent or
     * that getString cannot read, so every key is always present. getString returns numbers as
     * text; for example, an id of 42 is stored as 42.
     */
    private static HashMap<String, String> createHashMapServiceTicket(JSONObject serviceTicketJsonObj) {

        HashMap<String, String> serviceTicketHashMap = new HashMap<>();
        // Every field below follows the same pattern: has covers a missing key, and the catch
        // covers a value that cannot be read as a string.
        if (serviceTicketJsonObj.has("priority_ticket")) {
            try {
                serviceTicketHashMap.put("priority_ticket", serviceTicketJsonObj.getString("priority_ticket"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("priority_ticket", "");
            }
        } else {
            serviceTicketHashMap.put("priority_ticket", "");
        }

        if (serviceTicketJsonObj.has("reason_call")) {
            try {
                serviceTicketHashMap.put("reason_call", serviceTicketJsonObj.getString("reason_call"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("reason_call", "");
            }
        } else {
            serviceTicketHashMap.put("reason_call", "");
        }

        if (serviceTicketJsonObj.has("assigned_on")) {
            try {
                serviceTicketHashMap.put("assigned_on", serviceTicketJsonObj.getString("assigned_on"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("assigned_on", "");
            }
        } else {
            serviceTicketHashMap.put("assigned_on", "");
        }


        if (serviceTicketJsonObj.has("poll_site_address")) {
            try {
                serviceTicketHashMap.put("poll_site_address", serviceTicketJsonObj.getString("poll_site_address"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("poll_site_address", "");
            }
        } else {
            serviceTicketHashMap.put("poll_site_address", "");
        }

        if (serviceTicketJsonObj.has("supply_needed")) {
            try {
                serviceTicketHashMap.put("supply_needed", serviceTicketJsonObj.getString("supply_needed"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("supply_needed", "");
            }
        } else {
            serviceTicketHashMap.put("supply_needed", "");
        }

        if (serviceTicketJsonObj.has("machine_num")) {
            try {
                serviceTicketHashMap.put("machine_num", serviceTicketJsonObj.getString("machine_num"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("machine_num", "");
            }
        } else {
            serviceTicketHashMap.put("machine_num", "");
        }

        // This id is taken from the ticket object, separate from the id key that login stores in
        // preferences.
        if (serviceTicketJsonObj.has("id")) {
            try {
                serviceTicketHashMap.put("id", serviceTicketJsonObj.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("id", "");
            }
        } else {
            serviceTicketHashMap.put("id", "");
        }


        if (serviceTicketJsonObj.has("polling_site_id")) {
            try {
                serviceTicketHashMap.put("polling_site_id", serviceTicketJsonObj.getString("polling_site_id"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("polling_site_id", "");
            }
        } else {
            serviceTicketHashMap.put("polling_site_id", "");
        }

        if (serviceTicketJsonObj.has("poll_site_name")) {
            try {
                serviceTicketHashMap.put("poll_site_name", serviceTicketJsonObj.getString("poll_site_name"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("poll_site_name", "");
            }
        } else {
            serviceTicketHashMap.put("poll_site_name", "");
        }

        if (serviceTicketJsonObj.has("voting_district")) {
            try {
                serviceTicketHashMap.put("voting_district", serviceTicketJsonObj.getString("voting_district"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("voting_district", "");
            }
        } else {
            serviceTicketHashMap.put("voting_district", "");
        }

        if (serviceTicketJsonObj.has("first_name")) {
            try {
                serviceTicketHashMap.put("first_name", serviceTicketJsonObj.getString("first_name"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("first_name", "");
            }
        } else {
            serviceTicketHashMap.put("first_name", "");
        }
        if (serviceTicketJsonObj.has("status")) {
            try {
                serviceTicketHashMap.put("status", serviceTicketJsonObj.getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
                serviceTicketHashMap.put("status", "");
            }
        } else {
            serviceTicketHashMap.put("status", "");
        }
        // The map returned here always holds exactly the twelve keys filled in above.
        return serviceTicketHashMap;
    }

    /**
     * Expects the activity layout to contain a view with id toolbar that holds a TextView with id
     * id_toolbar_title. If either is missing, findViewById returns null and the next call throws.
     */
    public static void setToolbarTitle(AppCompatActivity appCompatActivityObj, String strTitle) {
        Toolbar toolbar = (Toolbar) appCompatActivityObj.findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView)toolbar.findViewById(R.id.id_toolbar_title);
        toolbar_title.setText(strTitle);
    }

    /**
     * Compresses to JPEG at quality 50 before encoding, so transparency and some detail are lost.
     * Base64.DEFAULT inserts line breaks into long output.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();

        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return encoded;
    }

    /**
     * Decoding with DEFAULT accepts the line breaks that bitmapToBase64 writes. Malformed Base64
     * throws IllegalArgumentException, and bytes that are not a decodable image make BitmapFactory
     * return null.
     */
    public static Bitmap Base64ToBitmap(String myImageData) {
        byte[] imageAsBytes = Base64.decode(myImageData.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Formats the current local time with a 24-hour clock and zero-padded fields, using the
     * default locale of the formatter.
     */
    public static String getCurrentDateAndTime() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    /**
     * Uses ContextCompat from M up and the deprecated Resources.getColor below M. The annotation
     * suppresses the warning from the older branch.
     */
    @SuppressWarnings("deprecation")
    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * True from API 23 onward, because the level must be strictly above LOLLIPOP_MR1.
     */
    public static boolean isDeviceTypeGreaterThanLollipop(){

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            return true;
        } else {
            return false;
        }

    }
}
