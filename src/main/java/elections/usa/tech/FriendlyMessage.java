/*
 * Plain holder of one chat message's eleven string fields, with getters for the five the code
 * reads. The empty constructor allows building by reflection when a message is read back, and the
 * full one builds a message to send. equals and hashCode both work on the array that fields()
 * builds, so they always agree.
 */
package elections.usa.tech;

import java.util.Arrays;

/**
 * A chat message as stored under messages/&lt;user id&gt; in the realtime database.
 */
public class FriendlyMessage {

    private String text;
    private String name;
    private String userId;
    private String countyId;
    private String senderType;
    private String dispatcherId;
    private String dispatcherName;
    private String dateTime;
    private String dispatcherEmail;
    private String userEmail;
    private String status;

    public FriendlyMessage() {
    }

    public FriendlyMessage(String text, String name, String userId, String countyId,
                           String senderType, String dispatcherId, String dispatcherName,
                           String dateTime, String dispatcherEmail, String userEmail,
                           String status) {
        this.text = text;
        this.name = name;
        this.userId = userId;
        this.countyId = countyId;
        this.senderType = senderType;
        this.dispatcherId = dispatcherId;
        this.dispatcherName = dispatcherName;
        this.dateTime = dateTime;
        this.dispatcherEmail = dispatcherEmail;
        this.userEmail = userEmail;
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getDispatcherEmail() {
        return dispatcherEmail;
    }

    /**
     * Equal when every field is, so a message read back from the database matches the one shown.
     */
    @Override
    public boolean equals(Object other) {
        // instanceof gives false for null; Arrays.equals then compares the arrays element by
        // element, treating two nulls as equal.
        return other instanceof FriendlyMessage
                && Arrays.equals(fields(), ((FriendlyMessage) other).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    /**
     * A new field must be added here too, or two messages that differ only in it would count as
     * equal.
     */
    private Object[] fields() {
        return new Object[]{text, name, userId, countyId, senderType, dispatcherId,
                dispatcherName, dateTime, dispatcherEmail, userEmail, status};
    }
}
