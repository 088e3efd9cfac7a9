/*
 * Backs a RecyclerView list of tickets, one row per ticket showing its number, priority, call
 * reason, assignment date and status. The adapter keeps its own list, filled by setTickets and
 * changed by addTicket, updateTicket and clearTickets, and each change calls notifyDataSetChanged
 * so the rows are redrawn. Tickets are matched by ticket number, ignoring case, and
 * onBindViewHolder paints the status red for "Closed" and green for any other status.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elections.usa.tech.R;

import java.util.ArrayList;
import java.util.List;

import model.Ticket;

import registration.CommonHelperMethods;

public class AssignedTicketsRecyclerViewAdapter extends CustomRecyclerViewAdapter {

    /**
     * Used to inflate each row and to resolve the status colors.
     */
    private Activity mActivity;
    /**
     * A separate list owned by the adapter: setTickets copies the given elements into it, so later
     * changes to the caller's list do not reach the rows.
     */
    private List<Ticket> tickets;

    public AssignedTicketsRecyclerViewAdapter(Activity activity) {
        this.mActivity = activity;
        this.tickets = new ArrayList<>();

    }

    public void setTickets(List<Ticket> tickets) {

        this.tickets.clear();
        this.tickets.addAll(tickets);
        notifyDataSetChanged();
    }

    /**
     * Ticket numbers are compared ignoring case, so "T-12" and "t-12" count as the same ticket and
     * the second call replaces the first instead of appending a row.
     */
    public void addTicket(Ticket ticket) {
        boolean exist = false;
        for (int i = 0; i < this.tickets.size(); i++) {
            if (tickets.get(i).getTicketNumber().equalsIgnoreCase(ticket.getTicketNumber())) {
                exist = true;
            }
        }
        if (!exist) {
            tickets.add(ticket);
            notifyDataSetChanged();
        } else {
            updateTicket(ticket);
        }

    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Replaces every entry whose number matches; when nothing matches, the list is unchanged and
     * no redraw is requested.
     */
    public void updateTicket(Ticket ticket) {

        for (int i = 0; i < this.tickets.size(); i++) {
            if (tickets.get(i).getTicketNumber().equalsIgnoreCase(ticket.getTicketNumber())) {
                tickets.set(i, ticket);
                notifyDataSetChanged();
            }
        }
    }

    public void clearTickets() {
        this.tickets.clear();
        notifyDataSetChanged();
    }

    /**
     * The position must be from 0 to getItemCount() - 1, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public Ticket getTicket(int position) {
        return this.tickets.get(position);
    }


    @Override
    public CustomRecyclerViewAdapter.CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.assigned_ticket_technician_row, parent, false);
        Holder dataObjectHolder = new Holder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(CustomRecyclerViewAdapter.CustomRecycleViewHolder holder, int position) {
        Holder myHolder = (Holder) holder;
        Ticket ticket = tickets.get(position);
        // For example, number 42, priority High and reason "No power" give "Ticket No: 42
        // (Priority: High) \nNo power", which spans two lines.
        myHolder.tvCallReasonLabel.setText("Ticket No: " + ticket.getTicketNumber() + " (Priority: " + ticket.getPriorityTicket() + ") \n" + ticket.getReasonCall());
        myHolder.tvDateAssigned.setText(ticket.getAssignedOn());
        myHolder.tvStatus.setText("Status: " + ticket.getStatus());

        // Only "Closed", in any letter case, turns red, and every other status is green; the
        // status must not be null here.
        if (ticket.getStatus().equalsIgnoreCase("Closed")) {
            myHolder.tvStatus.setTextColor(CommonHelperMethods.getColor(mActivity, R.color.red));
        } else {
            myHolder.tvStatus.setTextColor(CommonHelperMethods.getColor(mActivity, R.color.green));
        }


    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * Holds the TextViews found once in the inflated row, so binding does not search the view tree
     * again.
     */
    public class Holder extends CustomRecyclerViewAdapter.CustomRecycleViewHolder {
        TextView tvCallReasonLabel;
        TextView tvDateAssigned;
        TextView tvStatus;
        TextView tvResolution;

        Holder(View view) {
            super(view);
            tvCallReasonLabel = (TextView) view.findViewById(R.id.id_tv_list_view_row_reason_call);
            tvDateAssigned = (TextView) view.findViewById(R.id.id_tv_list_view_row_assigned_on);
            tvStatus = (TextView) view.findViewById(R.id.id_tv_list_view_row_status);
        }
    }
}
