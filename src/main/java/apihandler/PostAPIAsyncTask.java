/*
 * Runs one JSON POST off the main thread and reports its outcome to the delegate. doInBackground
 * takes the URL, tag and body and leaves the HTTP code in responseCode. It returns the raw body on
 * a 200, or an error text from parseErrorMessage otherwise. On the main thread, onPostExecute
 * parses a 200 body into rows or shows the text in an AlertDFragment, then calls
 * delegate.receivedAPIResponse and hides the progress bar. responseCode, strApiTag, _context,
 * delegate, progressBarHandler and both parse methods come from GetAPIAsyncTask. The delegate must
 * be set before execute, as onPostExecute calls it with no null check.
 */
package apihandler;

import android.support.v7.app.AppCompatActivity;

import elections.usa.tech.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles POST API calls with a JSON body: GetAPIAsyncTask's progress bar, error text and alert,
 * with the answer parsed for the delegate.
 */
public class PostAPIAsyncTask extends GetAPIAsyncTask {

    public PostAPIAsyncTask(AppCompatActivity context) {
        super(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // Starts at 404 so every early return, including no network, counts as a failure in
        // onPostExecute and shows the alert.
        responseCode = 404;
        String responseString = null;
        URL url_forApiCall = null;
        HttpURLConnection urlConnection = null;
        // params[0] is the URL, params[1] the tag and params[2] the JSON body.
        strApiTag = params[1]; // set API Tag

        // With no network no connection is tried; responseCode stays 404 and this text goes into
        // the alert without parsing.
        if (!ConnectionDetector.isConnectingToInternet(_context)) {
            responseString = "No Network Connection Available";
        } else {
            try {
                url_forApiCall = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Local failures are written in the same shape as a server error body, so
                // parseErrorMessage pulls out their "error" text the same way.
                responseString = parseErrorMessage("{\"error\":\"Invalid Api Url\"}");
                return responseString;
            }
            try{
                // openConnection only prepares the request; the connection is made later, when the
                // body is written.
                urlConnection = (HttpURLConnection) url_forApiCall.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            try{
                urlConnection.setRequestMethod("POST");
            }catch (ProtocolException e) {
                e.printStackTrace();
                // Each failure after the connection exists disconnects it before returning.
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }
            // URL Request Timeout could be changed accordingly
            urlConnection.setConnectTimeout(60 * 1000);

            // Data Read Timeout could be changed accordingly
            urlConnection.setReadTimeout(60 * 1000);
            urlConnection.setDoInput(true);
            // doOutput must be true before getOutputStream is called, or no body can be sent.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            // Send the JSON body
            try{
                OutputStream os = urlConnection.getOutputStream();
                // The body is encoded as UTF-8 to match the charset named in Content-Type.
                os.write(params[2].getBytes("UTF-8"));
                os.flush();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            // Http response code for API Call
            try{
                // Waits for the answer's status line, bounded by the one-minute read timeout (60 *
                // 1000 ms).
                responseCode = urlConnection.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            InputStream inputStream;

            try{
                // For codes of 400 and above the body, with its "error" text, comes on the error
                // stream; getInputStream would throw.
                if (responseCode >= 400) {
                    inputStream = urlConnection.getErrorStream();
                } else {
                    inputStream = urlConnection.getInputStream();
                }
            } catch (IOException e) {
                e.printStackTrace();
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }
            // An error answer without a body has no error stream
            if (inputStream == null) {
                urlConnection.disconnect();
                responseString = parseErrorMessage("{\"error\":\"Network Error\"}");
                return  responseString;
            }

            String inputLine;
            StringBuffer response_buffer = new StringBuffer();

            try{
                // Reads the body as UTF-8 whatever charset the server declares.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                // Lines are joined with no separator, so line breaks in the body are lost.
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
            // Disconnected only after the stream has been fully read, since disconnecting closes
            // it.
            responseString = response_buffer.toString();
            urlConnection.disconnect();

            // Any code other than 200 is treated as an error and its body is searched for an
            // "error" key.
            if(responseCode != 200) {
                responseString = parseErrorMessage(responseString);
            }
        }

        return responseString;
    }

    @Override
    protected void onPostExecute(String responseString) {
        // Unlike GetAPIAsyncTask, the delegate hears of every outcome, not only of a 200 answer.
        ArrayList<HashMap<String, String>> responseArrayListMap = new ArrayList<>();
        // Only a 200 body is parsed into rows; any other success code, a 201 for instance, was
        // turned into error text above and shows an alert.
        if(responseCode == 200) {
            responseArrayListMap = parseResponse(responseString);
        }
        else {
            // The alert's message is the text doInBackground returned, either parsed from the
            // server's body or one of the local messages.
            AlertDFragment alertdFragment = AlertDFragment.newInstance(
                    "Error!", responseString, "OK", "CANCEL");
            // Show Alert Dialog
            alertdFragment.show(_context.getSupportFragmentManager(), "Alert Dialog Fragment");
        }

        // Notify the delegate of every outcome; the list is empty unless the call succeeded
        this.delegate.receivedAPIResponse(responseCode, responseArrayListMap, strApiTag);

        progressBarHandler.hide();

    }

    @Override
    protected void onCancelled(String responseString) {
        super.onCancelled(responseString);
        // onPostExecute does not run for a cancelled call, so the progress bar is hidden here.
        progressBarHandler.hide();
    }
}
