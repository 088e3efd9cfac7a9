/*
 * Drives the dashboard's document toolbox and the chat, after TestSupport.backend() and
 * TestSupport.login, on a freshly started MainActivity. The toolbox test follows a document row
 * into the WebView. The chat tests write messages both through the send button and straight into
 * the Firebase database under messages/7, and check which ones the RecyclerView shows for the
 * dispatcher chosen in the spinner. The helpers open the chat, send text, wait for a spinner
 * choice to reach the fragment and bind one RecyclerView row.
 */
package elections.usa.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import backend.BackendServer;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatToolboxTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Setting the root to null deletes every node, including messages left by an earlier test,
        // so every count starts from zero.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        TestSupport.login(RuntimeEnvironment.getApplication());
        activity = TestSupport.startMain();
    }

    @Test
    public void toolboxListsTheCountysDocumentsAndOpensOneInTheViewer() {
        // The wait polls because the list and its adapter appear only once the documents request
        // has returned.
        activity.findViewById(R.id.imageViewViewDocumentBtn).performClick();
        assertTrue(TestSupport.waitUntil(() -> {
            ListView list = (ListView) activity.findViewById(R.id.id_lv_tool_doc_pdf);
            return list != null && list.getAdapter() != null;
        }));
        ListView list = (ListView) activity.findViewById(R.id.id_lv_tool_doc_pdf);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Setup Guide", TestSupport.text(list.getAdapter().getView(0, null, list), R.id.id_tv_doc_name));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Troubleshooting", TestSupport.text(row, R.id.id_tv_doc_name));
        assertEquals("[]", BackendServer.overPlainHttp().toString());

        // Position 1 is the second document. Its file address reaches the WebView only inside the
        // viewer address, escaped with Uri.encode, as the expected string shows.
        list.performItemClick(row, 1, 1);
        assertTrue(TestSupport.waitUntil(() -> activity.findViewById(R.id.id_web_view) != null));
        WebView web = (WebView) activity.findViewById(R.id.id_web_view);
        assertEquals("https://docs.google.com/gview?embedded=true&url="
                        + Uri.encode("https://admin.portal.example/docs/trouble.pdf"),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void chatSendsAndShowsTheMessagesOfTheChosenDispatcher() {
        // Everything stored under the technician's messages, in order.
        final List<FriendlyMessage> stored = new ArrayList<>();
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference().child("messages").child("7");
        // The listener sees every child under the node, whatever its dispatcher, so stored counts
        // what the app writes as well as what the test pushes.
        mine.addChildEventListener(new ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String p) { stored.add(s.getValue(FriendlyMessage.class)); }
            public void onChildChanged(DataSnapshot s, String p) { }
            public void onChildRemoved(DataSnapshot s) { }
            public void onChildMoved(DataSnapshot s, String p) { }
            public void onCancelled(DatabaseError e) { }
        });

        Spinner spinner = openChat();
        // Position 0 is a prompt, so the two dispatchers sit at 1 and 2 and the adapter holds
        // three entries, which openChat waits for.
        assertEquals("Select Dispatcher", spinner.getAdapter().getItem(0));
        assertEquals("Alice Dispatch", spinner.getAdapter().getItem(1));
        assertEquals("Bob Dispatch", spinner.getAdapter().getItem(2));
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        // Sending before a dispatcher is chosen only shows a toast and writes nothing to the
        // database.
        send("Hello?");
        assertEquals("Please Select Dispatcher!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored.size());

        choose(chat, spinner, 1);
        send("Printer jammed");
        send("Still jammed");
        assertEquals(2, stored.size());
        assertEquals("alice@dispatch.example", stored.get(0).getDispatcherEmail());
        mine.push().setValue(new FriendlyMessage("On my way", "Alice Dispatch", "7", "3", "0", "31",
                "Alice Dispatch", "2024-11-05 09:00:00 AM", "alice@dispatch.example", "jdoe@example.com", "1"));
        mine.push().setValue(new FriendlyMessage("Bob here", "Bob Dispatch", "7", "3", "0", "32",
                "Bob Dispatch", "2024-11-05 09:01:00 AM", "bob@dispatch.example", "jdoe@example.com", "1"));
        TestSupport.waitUntil(() -> stored.size() == 4);

        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.messageRecyclerView);
        // Four messages are stored but only three are shown: the second push carries the other
        // dispatcher's fields, so it is left out of this dispatcher's list.
        assertEquals(3, messages.getAdapter().getItemCount());
        View first = row(messages, 0);
        assertEquals("Printer jammed", TestSupport.text(first, R.id.messageTextView));
        assertEquals("jdoe", TestSupport.text(first, R.id.messengerTextView));
        // The pattern accepts any date and time in the stored format, because a message sent from
        // the screen is stamped with the current clock.
        assertTrue(TestSupport.text(first, R.id.messageDateTimeTextView)
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M"));
        assertEquals("Still jammed", TestSupport.text(row(messages, 1), R.id.messageTextView));
        assertEquals("On my way", TestSupport.text(row(messages, 2), R.id.messageTextView));

        // Switching the dispatcher rebuilds the list from the stored messages, and only the one
        // pushed with the second dispatcher's fields remains.
        choose(chat, spinner, 2);
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("Bob here", TestSupport.text(row(messages, 0), R.id.messageTextView));
    }

    @Test
    public void aMessageRemovedFromTheDatabaseLeavesTheChatAndTheOtherStays_andAReopenedChatShowsEachOnce() {
        Spinner spinner = openChat();
        ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        choose(chat, spinner, 1);
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference().child("messages").child("7");
        mine.child("a").setValue(new FriendlyMessage("On my way", "Alice Dispatch", "7", "3", "0", "31",
                "Alice Dispatch", "2024-11-05 09:00:00 AM", "alice@dispatch.example", "jdoe@example.com", "1"));
        mine.child("b").setValue(new FriendlyMessage("Almost there", "Alice Dispatch", "7", "3", "0", "31",
                "Alice Dispatch", "2024-11-05 09:05:00 AM", "alice@dispatch.example", "jdoe@example.com", "1"));
        RecyclerView messages = (RecyclerView) activity.findViewById(R.id.messageRecyclerView);
        assertTrue(TestSupport.waitUntil(() -> messages.getAdapter().getItemCount() == 2));

        // Setting a child to null removes it from the database and notifies listeners of the
        // removal. The chat must then drop that message and keep "b".
        mine.child("a").setValue(null);
        assertTrue(TestSupport.waitUntil(() -> messages.getAdapter().getItemCount() == 1));
        assertEquals("Almost there", TestSupport.text(row(messages, 0), R.id.messageTextView));
        // Choosing the dispatcher again does not bring the removed message back
        choose(chat, spinner, 2);
        choose(chat, spinner, 1);
        assertEquals(1, messages.getAdapter().getItemCount());

        // Back from another screen the chat has a new view; a new message shows in it once
        TestSupport.show(activity, new Fragment());
        activity.onBackPressed();
        assertTrue(TestSupport.waitUntil(() -> {
            Spinner s = (Spinner) activity.findViewById(R.id.id_spinnerForDispatcher);
            // The check s != spinner lets the wait pass only once a new view with its own spinner
            // is on screen, because the old spinner already held three entries.
            return s != null && s != spinner && s.getAdapter() != null && s.getAdapter().getCount() == 3;
        }));
        choose(chat, (Spinner) activity.findViewById(R.id.id_spinnerForDispatcher), 2);
        mine.child("c").setValue(new FriendlyMessage("Bob here", "Bob Dispatch", "7", "3", "0", "32",
                "Bob Dispatch", "2024-11-05 09:01:00 AM", "bob@dispatch.example", "jdoe@example.com", "1"));
        RecyclerView reopened = (RecyclerView) activity.findViewById(R.id.messageRecyclerView);
        assertTrue(TestSupport.waitUntil(() -> reopened.getAdapter().getItemCount() > 0));
        // Waiting for more than zero items and then asserting exactly one catches a message that
        // was added more than once to the new view's list.
        assertEquals(1, reopened.getAdapter().getItemCount());
    }

    /** Opens the chat from the dashboard and waits for the county's dispatchers in the spinner. */
    private Spinner openChat() {
        activity.findViewById(R.id.imageViewChatBtn).performClick();
        assertTrue(TestSupport.waitUntil(() -> {
            Spinner s = (Spinner) activity.findViewById(R.id.id_spinnerForDispatcher);
            return s != null && s.getAdapter() != null && s.getAdapter().getCount() == 3;
        }));
        return (Spinner) activity.findViewById(R.id.id_spinnerForDispatcher);
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.messageEditText)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
        // Idling the main looper runs whatever the click posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(ChatFragment chat, Spinner spinner, int position) {
        spinner.setSelection(position);
        // The helper reads the fragment's field, so it returns only after the selection has been
        // handled by the fragment, not merely after the spinner moved.
        assertTrue(TestSupport.waitUntil(() -> chat.selected_dispatcher_position == position));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder directly yields the row's views for any position, even one
        // the RecyclerView has not laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
