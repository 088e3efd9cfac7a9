/*
 * Holds a shared preference key for the message length limit.
 */
package elections.usa.tech;

public class CodelabPreferences {

    public static final String FRIENDLY_MSG_LENGTH = "friendly_msg_length";

}
