/*
 * Keeps an in-memory list of FriendlyMessage objects and shows each one as an item_message row in
 * a RecyclerView, through CustomRecyclerViewAdapter. Callers can replace the whole list, append to
 * it or remove from it, and each of these calls notifyDataSetChanged so every visible row is bound
 * again. onCreateViewHolder inflates a row and wraps it in Holder, which looks up the three
 * TextViews once. onBindViewHolder then fills them from the message at that position.
 */
package elections.usa.tech.adapter;

import adapter.CustomRecyclerViewAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elections.usa.tech.FriendlyMessage;
import elections.usa.tech.R;

import java.util.ArrayList;

public class MessageRecycleViewAdapter extends CustomRecyclerViewAdapter {

    private Activity activity;
    /**
     * The adapter owns this list. setMessages copies into it, so later edits to the caller's list
     * are not shown, while getMessages hands out this same list, and edits made through it only
     * appear after one of the notifying methods runs.
     */
    private ArrayList<FriendlyMessage> messages;
    public MessageRecycleViewAdapter(Activity activity){
        this.activity = activity;
        this.messages = new ArrayList<>();
    }
    public void setMessages(ArrayList<FriendlyMessage> messages){
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }
    public void addMessage(FriendlyMessage message){
        this.messages.add(message);
        notifyDataSetChanged();
    }
    public ArrayList<FriendlyMessage> getMessages(){
        return messages;
    }
    public void removeMessage(FriendlyMessage message){
        // Removal matches with equals and drops only the first match. If nothing matches, the list
        // is unchanged but a full refresh still happens.
        messages.remove(message);
        notifyDataSetChanged();
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the row's layout parameters are applied.
        View view = LayoutInflater.from(activity).
                inflate(R.layout.item_message, parent, false);
        Holder dataObjectHolder = new Holder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates Holder instances.
        Holder myHolder = (Holder)holder;
        FriendlyMessage message = messages.get(position);

        myHolder.tvMessage.setText(message.getText());
        myHolder.tvMessenger.setText(message.getName());
        myHolder.tvMessageDateTime.setText(message.getDateTime());

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
    public class Holder extends CustomRecycleViewHolder{
        private TextView tvMessage, tvMessenger, tvMessageDateTime;
        public Holder(View itemView) {
            super(itemView);
            tvMessage = (TextView) itemView.findViewById(R.id.messageTextView);
            tvMessenger = (TextView) itemView.findViewById(R.id.messengerTextView);
            tvMessageDateTime = (TextView) itemView.findViewById(R.id.messageDateTimeTextView);

        }
    }
}
