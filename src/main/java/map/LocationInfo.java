/*
 * A plain bean with a no-argument constructor and a getter and setter for each field, which is the
 * shape the realtime database maps by property name. Every value, coordinates and ids included, is
 * kept as a string, so readers must parse latValue and longValue themselves.
 */
package map;

/**
 * The technician's position as stored under location/&lt;id&gt; in the realtime database.
 */
public class LocationInfo {
    private String id;
    private String countyId;
    private String authLevel;
    private String latValue;
    private String longValue;

    public LocationInfo() {
        // Required by the realtime database to read the node back.
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }

    public String getLatValue() {
        return latValue;
    }

    public void setLatValue(String latValue) {
        this.latValue = latValue;
    }

    public String getLongValue() {
        return longValue;
    }

    public void setLongValue(String longValue) {
        this.longValue = longValue;
    }
}
