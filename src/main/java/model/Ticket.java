/*
 * A read-only holder with no setters, so values only ever come from Gson deserialization. A key
 * missing from the JSON leaves its field null. The same annotated names are used when a ticket is
 * turned back into JSON, so a ticket serialized and parsed again keeps every field.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * One service ticket as the backend sends it. Gson fills the fields by their JSON names; every
 * value is a string.
 */
public class Ticket {

    @SerializedName("id")
    private String id;
    @SerializedName("ticket_number")
    private String ticketNumber;
    /**
     * priority_ticket, status, response_acceptance and the datetime fields are raw strings. No
     * value is checked or converted here.
     */
    @SerializedName("priority_ticket")
    private String priorityTicket;
    @SerializedName("reason_call")
    private String reasonCall;
    @SerializedName("assigned_on")
    private String assignedOn;
    @SerializedName("status")
    private String status;
    @SerializedName("response_acceptance")
    private String responseAcceptance;
    @SerializedName("enroute_datetime")
    private String enrouteDateTime;
    @SerializedName("onscene_datetime")
    private String onSceneDateTime;
    @SerializedName("poll_site_name")
    private String pollSiteName;
    @SerializedName("poll_site_address")
    private String pollSiteAddress;
    @SerializedName("supply_needed")
    private String supplyNeeded;
    @SerializedName("machine_num")
    private String machineNumber;
    /**
     * The JSON key comes from the annotation, so renaming the field votingDisctrict would not
     * change what is read or written.
     */
    @SerializedName("voting_district")
    private String votingDisctrict;
    @SerializedName("notes")
    private String notes;
    /**
     * caller is filled from the JSON key first_name, so getCaller returns only that name.
     */
    @SerializedName("first_name")
    private String caller;
    @SerializedName("contact_num")
    private String contactNumber;
    /**
     * Latitude and longitude arrive as text, so a caller must parse them and handle a null or
     * non-numeric value.
     */
    @SerializedName("latitude")
    private String lat;
    @SerializedName("longitude")
    private String lon;

    public String getId() {
        return id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getPriorityTicket() {
        return priorityTicket;
    }

    public String getReasonCall() {
        return reasonCall;
    }

    public String getAssignedOn() {
        return assignedOn;
    }

    public String getStatus() {
        return status;
    }

    public String getResponseAcceptance() {
        return responseAcceptance;
    }

    public String getEnrouteDateTime() {
        return enrouteDateTime;
    }

    public String getOnSceneDateTime() {
        return onSceneDateTime;
    }

    public String getPollSiteName() {
        return pollSiteName;
    }

    public String getPollSiteAddress() {
        return pollSiteAddress;
    }

    public String getSupplyNeeded() {
        return supplyNeeded;
    }

    public String getMachineNumber() {
        return machineNumber;
    }

    public String getVotingDisctrict() {
        return votingDisctrict;
    }

    public String getNotes() {
        return notes;
    }

    public String getCaller() {
        return caller;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
