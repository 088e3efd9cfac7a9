/*
 * Runs an HTTP GET off the main thread while a progress indicator shows, then, on the main thread,
 * either hands the parsed JSON array to the delegate or shows an error dialog. execute takes the
 * URL and a tag. Failures on the paths below come back as a message string rather than an
 * exception. The responseCode field, left at 404 unless the server answered, decides which of the
 * two outcomes onPostExecute takes.
 */
package apihandler;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import elections.usa.tech.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has implemented asyncTask to Handle API Calls
 */
public class GetAPIAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Used for the connectivity check, the progress indicator and the fragment manager of the
     * error dialog.
     */
    AppCompatActivity _context;
    String strApiTag; // Use to recognize particular API Call
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    int responseCode; // Used to get http response code for particular API Call
    /**
     * Must be set before execution if a 200 answer can arrive, since onPostExecute calls it
     * directly.
     */
    public APIResponse delegate = null; // Receives the result of a successful API call
    RelativeLayout rl;

    // Our ProgressBarHandler.java class
    ProgressBarHandler progressBarHandler;

    public GetAPIAsyncTask(AppCompatActivity context) {
        super();
        _context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Our ProgressBarHandler.java class
        progressBarHandler = new ProgressBarHandler(_context);
        progressBarHandler.show();

    }

    @Override
    protected String doInBackground(String... params) {
        // The 404 default marks every path where no status came from the server, so being offline
        // or failing to connect ends in the error dialog.
        responseCode = 404;
        String responseString = null;
        URL url_forApiCall = null;
        HttpURLConnection urlConnection = null;
        // params[0] is the URL and params[1] is the tag; fewer than two parameters throw
        // ArrayIndexOutOfBoundsException.
        strApiTag = params[1]; // set API Tag

        if (!ConnectionDetector.isConnectingToInternet(_context)) {
            // Plain text; with responseCode still 404, the dialog shows it unchanged.
            responseString = "No Network Connection Available";
        } else {
            try {
                url_forApiCall = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Returned without going through parseErrorMessage, so the dialog shows this JSON
                // text itself.
                return "{\"error\":\"Invalid Api Url\"}";
            }
            try{
                urlConnection = (HttpURLConnection) url_forApiCall.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                // parseErrorMessage pulls "Network Error" out of this JSON, so the dialog shows
                // just those words.
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            try{
                urlConnection.setRequestMethod("GET");
            }catch (ProtocolException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }
            // URL Request Timeout could be changed accordingly
            urlConnection.setConnectTimeout(60 * 1000);

            // Data Read Timeout could be changed accordingly
            urlConnection.setReadTimeout(60 * 1000);

            // Http response code for API Call
            try{
                // getResponseCode connects and sends the request, so both timeouts, 60 * 1000 =
                // 60000 ms each, must be set before this call.
                responseCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            InputStreamReader inputStremReader;

            try{
                // HttpURLConnection throws here for status 400 and above, because such bodies come
                // on the error stream; those answers end as "Network Error" and their body is not
                // read.
                inputStremReader =  new InputStreamReader(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            BufferedReader in = new BufferedReader(inputStremReader );
            String inputLine;
            StringBuffer response_buffer = new StringBuffer();

            try{
                // readLine drops line breaks, so a multi-line body is joined without separators,
                // which JSON parsing tolerates.
                while ((inputLine = in.readLine()) != null) {
                    response_buffer.append(inputLine);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }
            responseString = response_buffer.toString();
            urlConnection.disconnect();

            // Reached for other non-200 codes that still have a readable body, such as 201; the
            // body's "error" value, or the body itself, becomes the dialog text.
            if(responseCode != 200) {
                responseString = parseErrorMessage(responseString);
            }
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String responseString) {
        super.onPostExecute(responseString);
        // Only a 200 answer reaches the delegate, with its body parsed.
        if(responseCode == 200) {

            // Notify the delegate
            this.delegate.receivedAPIResponse(responseCode, parseResponse(responseString), strApiTag);

        }
        else {
            // On this path, responseString is the message built in doInBackground.
            AlertDFragment alertdFragment = AlertDFragment.newInstance(
                    "Error!", responseString, "OK", "CANCEL");
            // Show Alert Dialog
            alertdFragment.show(_context.getSupportFragmentManager(), "Alert Dialog Fragment");


        }
        // Placed after both branches so the indicator shown in onPreExecute is hidden on success
        // and on error.
        progressBarHandler.hide();

    }

    // Extracts the value of the "error" key from a JSON error response
    String parseErrorMessage(String responseStr) {
        // Example: {"error":"Bad key"} gives "Bad key", valid JSON without "error" such as
        // {"code":5} is returned unchanged, and non-JSON text gives the fixed message.
        String errorMessage = responseStr;
        JSONObject jsonObj = null;
        try {
            jsonObj = new  JSONObject(responseStr);
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage =  "Response is not json object";
        }

        if(jsonObj != null && jsonObj.has("error")) {
            try {
                errorMessage = jsonObj.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage =  "Something went wrong try agin later";
            }
        }
        return errorMessage;
    }

    // Turns the answer, a JSON array of objects, into one map per object; empty if it is no such array
    ArrayList<HashMap<String, String>> parseResponse(String responseStr) {
        ArrayList<HashMap<String, String>> responseArrayListMap = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(responseStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                HashMap<String, String> responseMap = new HashMap<>();
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values go into a HashMap, so the key order of the JSON object is not kept.
                    responseMap.put(key, jsonObj.getString(key));
                }
                responseArrayListMap.add(responseMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure, such as a non-object element, discards the maps already built, so the
            // delegate receives an empty list rather than a partial one.
            responseArrayListMap = new ArrayList<>();
        }
        return responseArrayListMap;
    }
}
