/*
 * Gson fills tickets from the "tickets" key, leaving it null when the key is absent.
 */
package api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import model.Ticket;

/**
 * Body of a successful ApiInterface answer.
 */
public class ApiResponse {

    @SerializedName("tickets")
    private List<Ticket> tickets;

    public List<Ticket> getTickets() {
        return tickets;
    }
}
