/*
 * Posts the technician's position to the poll service as a JSON update_tech_location request over
 * HTTPS, trusting only a certificate bundled with the app. The coordinates come from the
 * constructor, and the username and user id come from shared preferences; the task's string
 * parameters are not read. The result encodes the outcome. It is a one-entry error list when
 * offline, an empty list when any step of the connection or exchange fails, and null once the
 * response has been read to the end.
 */
package map;

import android.content.Context;
import android.os.AsyncTask;

import elections.usa.tech.ConnectionDetector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

public class UpdateLocationAsyncTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    /**
     * Used for preferences, the connectivity check and loading the certificate resource, so it
     * must stay usable until the task finishes.
     */
    Context mContext = null;
    double latitude;
    double longitude;


    UpdateLocationAsyncTask(Context context, double latitude, double longitude) {
        mContext = context;
        this.latitude = latitude;
        this.longitude = longitude;

    }

    @Override
    protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(mContext);

        HashMap<String, String> apiDataHashMap = new HashMap<>();

        apiDataHashMap.put("method", "update_tech_location");
        apiDataHashMap.put("username", sharedPreferencesPojo.getStringfromSharedPreferences("username"));
        apiDataHashMap.put("user_id", sharedPreferencesPojo.getStringfromSharedPreferences("id"));
        // Double.toString gives plain decimals such as 40.5 for typical coordinates, but values
        // very near zero switch to exponent form: 0.0001 becomes 1.0E-4.
        apiDataHashMap.put("lat", Double.toString(latitude));
        apiDataHashMap.put("long", Double.toString(longitude));


        ArrayList<HashMap<String, String>> responseListMap = new ArrayList<>();


        HashMap<String, String> errorMap = new HashMap<>();

        // When offline, no request is made and the caller gets a single map under the key error.
        if (!ConnectionDetector.isConnectingToInternet(mContext)) {
            errorMap.put("error", "No Network Connection Available");
            responseListMap.add(errorMap);
        } else {

            URL apiURL = null;
            try {
                apiURL = new URL("https://pollservice.example/emma/rest/rest_api.php");
            } catch (MalformedURLException malformedURLException) {
                malformedURLException.printStackTrace();
                return responseListMap;
            }
            HttpsURLConnection httpConnection = null;
            try {
                // trust only the certificate bundled as the raw resource "emma"
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // The resource is looked up by name at runtime; if no raw resource named emma
                // exists, opening it throws and the outer catch returns the empty list.
                InputStream caInput = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("emma", "raw", mContext.getPackageName()));
                Certificate ca;
                try {
                    ca = cf.generateCertificate(caInput);
                    System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
                } finally {
                    caInput.close();
                }

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null initializes an empty store, which must happen before any entry
                // can be added.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A trust manager built from this store accepts only server chains that lead to
                // the bundled certificate, not to the system's authorities.
                tmf.init(keyStore);

                SSLContext context = SSLContext.getInstance("TLS");
                // No client key managers and the default random source are used; only the trust
                // managers are customized.
                context.init(null, tmf.getTrustManagers(), null);

                httpConnection = (HttpsURLConnection) apiURL.openConnection();
                httpConnection.setSSLSocketFactory(context.getSocketFactory());
            } catch (Exception exception) {
                exception.printStackTrace();
                return responseListMap;
            }

            try {
                httpConnection.setRequestMethod("POST");
            } catch (ProtocolException protocolException) {
                protocolException.printStackTrace();
                httpConnection.disconnect();
                return responseListMap;
            }
            // Both the connect and the read wait up to 60 s before throwing, and the catches below
            // turn that into an empty list.
            httpConnection.setConnectTimeout(60000);
            httpConnection.setReadTimeout(60000);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            OutputStream os = null;
            try {
                os = httpConnection.getOutputStream();
            } catch (IOException iOException) {
                iOException.printStackTrace();
                httpConnection.disconnect();
                return responseListMap;
            }

            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the declared Content-Type.
                os.write(CommonHelperMethods.createJsonProgramatically(apiDataHashMap).getBytes());
                os.flush();
            } catch (IOException iOException) {
                iOException.printStackTrace();
                httpConnection.disconnect();
                return responseListMap;
            }

            BufferedReader in = null;
            InputStreamReader inputStremReader = null;
            try {
                // Sends the request and reads the status. The code itself is not checked, but for
                // an error status getInputStream throws IOException and the task returns the empty
                // list.
                httpConnection.getResponseCode();
                inputStremReader = new InputStreamReader(httpConnection.getInputStream());
            } catch (IOException iOException) {
                iOException.printStackTrace();
                httpConnection.disconnect();
                return responseListMap;
            }
            in = new BufferedReader(inputStremReader);
            StringBuffer response = new StringBuffer();
            try {
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            } catch (IOException iOException) {
                iOException.printStackTrace();
                httpConnection.disconnect();
                return responseListMap;
            }
            httpConnection.disconnect();

            // The body collected in response goes no further, and a completed exchange reports
            // null.
            responseListMap = null;
        }
        return responseListMap;
    }
}
