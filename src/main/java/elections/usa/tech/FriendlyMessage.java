package elections.usa.tech;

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
}
