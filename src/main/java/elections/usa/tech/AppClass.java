/*
 * Application subclass that holds process-wide state in a static field, lost when the process
 * ends.
 */
package elections.usa.tech;

import android.app.Application;

public class AppClass extends Application {

    // The signature drawn for the poll data being submitted, as Base64; "" when there is none
    public static String poll_image_signature_data_base64 = "";
}
