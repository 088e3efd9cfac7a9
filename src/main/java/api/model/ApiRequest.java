/*
 * Request body serialised by Gson: the constructor's three values become the JSON keys method,
 * technician_id and ticket_status. It has no getters, and only the constructor sets the fields.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of ApiInterface.post: the backend method and the parameters the ticket list sends.
 */
public class ApiRequest {

    @SerializedName("method")
    private String method;
    @SerializedName("technician_id")
    private String technicianId;
    /**
     * ALL, OPEN or CLOSED.
     */
    @SerializedName("ticket_status")
    private String ticketStatus;

    public ApiRequest(String method, String technicianId, String ticketStatus) {
        this.method = method;
        this.technicianId = technicianId;
        this.ticketStatus = ticketStatus;
    }
}
