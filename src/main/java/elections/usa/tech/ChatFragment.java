/*
 * Shows a chat between the signed-in worker and one dispatcher picked from a spinner. When the
 * view is created it attaches a Firebase child listener to messages/<user id> and posts a request
 * for the county's dispatchers; the response fills the spinner and three parallel name, id and
 * email arrays. Every message under that node is kept in allMessages, and the adapter shows only
 * those whose user or dispatcher email matches the chosen dispatcher, rebuilt on each selection.
 * Sending pushes a new message to the same node, so it comes back through the listener.
 */
package elections.usa.tech;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import apihandler.APIResponse;
import apihandler.PostAPIAsyncTask;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import de.hdodenhof.circleimageview.CircleImageView;

import elections.usa.tech.adapter.MessageRecycleViewAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import registration.CommonHelperMethods;
import registration.SharedPreferencesPojo;

/**
 * Chat between the polling worker and a dispatcher selected for
 * the worker's county.
 */
public class ChatFragment extends Fragment implements
        GoogleApiClient.OnConnectionFailedListener, APIResponse {

    private OnFragmentInteractionListener mListener;

    private View mBaseView;

    /**
     * Root database node; each worker's messages sit under a child keyed by their stored id.
     */
    public static final String MESSAGES_CHILD = "messages";
    private static final String MESSAGE_SENT_EVENT = "message_sent";
    private static final int REQUEST_INVITE = 1;
    /**
     * Fallback for the message box's maximum length when the preference holds no value.
     */
    public static final int DEFAULT_MSG_LENGTH_LIMIT = 100;
    public static final String ANONYMOUS = "Poll Worker";

    private String mUsername;
    private String mPhotoUrl;
    private SharedPreferences mSharedPreferences;
    private GoogleApiClient mGoogleApiClient;

    private Button mSendButton;
    private RecyclerView mMessageRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private EditText mMessageEditText;
    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;
    private FirebaseRecyclerAdapter<FriendlyMessage, MessageViewHolder>
            mFirebaseAdapter;
    private ProgressBar mProgressBar;

    private DatabaseReference mFirebaseDatabaseReference;

    /** The technician's messages and their listener, which the view's end removes. */
    private DatabaseReference mMessagesReference;
    private ChildEventListener mMessagesListener;

    private static final String TAG = "ChatActivity";

    private Spinner spinnerForDispatcher;

    /**
     * Spinner labels, with the "Select Dispatcher" placeholder always at index 0, so label p+1
     * belongs to dispatcher p.
     */
    ArrayList<String> list_spinnerForDispatcher=new ArrayList<>();
    /**
     * Raw rows of the dispatcher response, copied before the parallel arrays are built from them.
     */
    ArrayList<HashMap<String,String>> arrayListDispatcher=new ArrayList<HashMap<String,String>>();
    /**
     * Current spinner position; 0 is the placeholder, so sending is refused until it is at least
     * 1.
     */
    int selected_dispatcher_position=0;

    /**
     * Parallel arrays indexed in response order, so index p holds the name, id and email of the
     * same dispatcher.
     */
    String[] dispatcherNameArray,dispatcherIdArray,dispatcherEmailArray;
    ArrayList<String> listDispatcher=new ArrayList<>();

    /**
     * selected_item is the chosen spinner label and goes into each sent message together with
     * dispatcherId and dispatcherEmail.
     */
    String selected_item,dispatcherEmail,dispatcherId;

    /**
     * Every message received under the worker's node, for all dispatchers; the adapter only shows
     * a filtered subset of it.
     */
    private ArrayList<FriendlyMessage> allMessages;

    private MessageRecycleViewAdapter messageAdapter;

    public ChatFragment() {
        // Required empty public constructor
    }

    /**
     * Swaps a new ChatFragment into R.id.fragment and adds the transaction to the back stack, so
     * Back returns to the previous fragment; any bundle becomes its arguments before the commit.
     */
    public static void commit (FragmentActivity activity, Bundle bundle) {
        ChatFragment f = new ChatFragment();

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment, f, TAG);
        if (bundle != null)
        {
            f.setArguments(bundle);
        }
        fragmentTransaction.addToBackStack(TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBaseView = inflater.inflate(R.layout.fragment_chat, container, false);

        ((MainActivity) getActivity()).stopNotificationListenerService();

        // Read before initializeViews, which takes the message length limit from these
        // preferences.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Must run before getAllDispatcher, because the response handler sets an adapter on the
        // spinner created here.
        initializeViews();
        getAllDispatcher();
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).stopNotificationListenerService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view adds a listener of its own
        mMessagesReference.removeEventListener(mMessagesListener);
    }

    /**
     * Wires up the spinner, message list, text box and send button, and starts listening on the
     * worker's message node.
     */
    private void initializeViews() {
        messageAdapter=new MessageRecycleViewAdapter(getActivity());
        allMessages=new ArrayList<>();

        spinnerForDispatcher=(Spinner)mBaseView.findViewById(R.id.id_spinnerForDispatcher);
        spinnerForDispatcher.setOnItemSelectedListener(onSelectedDispatcherListener);

        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());

        mUsername = sharedPreferencesPojo.
                getStringfromSharedPreferences("username");

        // Initialize ProgressBar and RecyclerView.
        mProgressBar = (ProgressBar)mBaseView.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(ProgressBar.GONE);
        mMessageRecyclerView = (RecyclerView) mBaseView.findViewById(R.id.messageRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the newest messages at the bottom of a short list.
        mLinearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMessageRecyclerView.setAdapter(messageAdapter);

        String user_Id = sharedPreferencesPojo.
                getStringfromSharedPreferences("id");

        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();

        // New child entries
        mMessagesReference = mFirebaseDatabaseReference.child(MESSAGES_CHILD).child(user_Id);
        // The returned listener is kept so onDestroyView can detach exactly this one.
        mMessagesListener = mMessagesReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The message is cached whether or not it matches the current dispatcher, so a
                // later selection can show it without another read.
                FriendlyMessage currentMsg= dataSnapshot.getValue(FriendlyMessage.class);

                allMessages.add(currentMsg);

                // Only show messages exchanged with the currently selected dispatcher
                if(dispatcherEmail!=null && !dispatcherEmail.equalsIgnoreCase("")
                        && (dispatcherEmail.equalsIgnoreCase(currentMsg.getUserEmail())
                        ||dispatcherEmail.equalsIgnoreCase(currentMsg.getDispatcherEmail()))){

                    // Before any dispatcher is chosen dispatcherEmail is null, so nothing is shown
                    // yet; onSelectDispatcher later filters the cache.
                    messageAdapter.addMessage(currentMsg);

                    int messagesCount=messageAdapter.getItemCount();
                    if(messagesCount>0) {
                        // Jumps to the last item so the newest message is visible.
                        mMessageRecyclerView.scrollToPosition(messagesCount - 1);
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Dropped from both the cache and the adapter so a later refilter does not bring
                // it back.
                FriendlyMessage currentMsg= dataSnapshot.getValue(FriendlyMessage.class);
                allMessages.remove(currentMsg);
                messageAdapter.removeMessage(currentMsg);

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mMessageEditText = (EditText)mBaseView.findViewById(R.id.messageEditText);
        // Caps typed length at the stored preference, or at 100 characters when none is stored.
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mSharedPreferences
                .getInt(CodelabPreferences.FRIENDLY_MSG_LENGTH, DEFAULT_MSG_LENGTH_LIMIT))});

        mMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Whitespace-only text leaves Send disabled; mSendButton is assigned below, before
                // any typing can fire this callback.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSendButton = (Button)mBaseView.findViewById(R.id.sendButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    Date curDate=new Date();
                    // hh is the 12-hour clock with an AM/PM marker, so 14:05:09 is written as
                    // 02:05:09 PM.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                    String dateToStr = formatter.format(curDate);

                    Log.i("CHAT BUTTON PRESS", "selected_dispatcher_position: " + String.valueOf(selected_dispatcher_position));
                    // Position 0 is the placeholder, so a toast asks for a dispatcher instead of
                    // sending.
                    if(selected_dispatcher_position < 1) {
                        Toast.makeText(getActivity(), "Please Select Dispatcher!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Id, county and email are read fresh from storage on each send rather
                        // than cached in fields.
                        SharedPreferencesPojo sharedPreferencesPojo = new SharedPreferencesPojo(getActivity());
                        String user_Id = sharedPreferencesPojo.
                                getStringfromSharedPreferences("id");
                        String county_Id=sharedPreferencesPojo.
                                getStringfromSharedPreferences("county_id");
                        String email_app_user=sharedPreferencesPojo.
                                getStringfromSharedPreferences("email_app_user");

                        String msg_status = "1";

                        FriendlyMessage friendlyMessage = new
                                FriendlyMessage(mMessageEditText.getText().toString(),
                                mUsername, user_Id, county_Id,
                                "1", dispatcherId, selected_item, dateToStr,
                                dispatcherEmail, email_app_user, msg_status);

                        // push() creates a new unique child under messages/<user id>, the node the
                        // listener above watches, so the sent message also arrives through
                        // onChildAdded.
                        mFirebaseDatabaseReference.child(MESSAGES_CHILD).
                                child(user_Id).push()
                                .setValue(friendlyMessage);
                        // Cleared only after a send; the watcher then disables the button again.
                        mMessageEditText.setText("");
                    }

                }catch(Exception e){
                    // Any failure while building or sending is only logged, and the typed text
                    // stays in the box.
                    Log.i(TAG,e.toString());
                }

            }
        });


    }

    /**
     * Viewholder for the Message adapters
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * The four views of one message row, looked up once when the holder is created.
         */
        public TextView messageTextView;
        public TextView messengerTextView;
        public CircleImageView messengerImageView;
        public TextView messageDateTimeTextView;

        public MessageViewHolder(View v) {
            super(v);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            messengerTextView = (TextView) itemView.findViewById(R.id.messengerTextView);
            messengerImageView = (CircleImageView) itemView.findViewById(R.id.messengerImageView);
            messageDateTimeTextView = (TextView) itemView.findViewById(R.id.messageDateTimeTextView);

        }
    }

    /**
     * Fills the spinner from a fixed label list with the placeholder first, replacing its adapter;
     * these labels have no matching entries in the dispatcher arrays.
     */
    public void loadSpinnerValue(){

        list_spinnerForDispatcher.clear();

        String[] NameArray={"Select Dispatcher","Dispatcher-1","Dispatcher-2","Dispatcher-3","Dispatcher-4"};

        for(int i=0; i<NameArray.length; i++) {
            list_spinnerForDispatcher.add(NameArray[i]);
        }

        ArrayAdapter<String> dataAdapterSpinner = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, list_spinnerForDispatcher);
        dataAdapterSpinner.setDropDownViewResource(android.R.layout.
                simple_spinner_dropdown_item);
        spinnerForDispatcher.setAdapter(dataAdapterSpinner);

        dataAdapterSpinner.notifyDataSetChanged();

    }

    private AdapterView.OnItemSelectedListener
            onSelectedDispatcherListener=new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try{

                // The label is saved even for the placeholder, so selected_item always matches the
                // spinner.
                selected_item=spinnerForDispatcher.getSelectedItem().toString();
                Log.i(TAG,"selected_item: "+selected_item);

                selected_dispatcher_position=i;
                Log.i(TAG,"selected_dispatcher_position: "+String.valueOf(selected_dispatcher_position));

                // Position 0 is the "Select Dispatcher" placeholder
                if(selected_dispatcher_position!=0){
                    // Spinner position i maps to array index i-1; for example position 2 picks the
                    // second dispatcher in the response. If the arrays are not yet filled the
                    // exception is caught below and printed.
                    dispatcherId=dispatcherIdArray[selected_dispatcher_position-1];
                    Log.i(TAG,"dispatcherId: "+dispatcherId);

                    dispatcherEmail=dispatcherEmailArray[selected_dispatcher_position-1];
                    Log.i(TAG,"dispatcherEmail: "+dispatcherEmail);

                    // Shown here and hidden again at the end of onSelectDispatcher.
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    onSelectDispatcher();
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Rebuilds the shown list from the cache, keeping messages whose dispatcher or user email
     * equals the chosen dispatcher's email, ignoring case. Null emails are skipped, so such
     * messages never match.
     */
    private void onSelectDispatcher(){
        ArrayList<FriendlyMessage> newMessages=new ArrayList<>();
        for(FriendlyMessage msg:allMessages){
            if((msg.getDispatcherEmail()!=null && msg.getDispatcherEmail().equalsIgnoreCase(dispatcherEmail))
                    ||(msg.getUserEmail()!=null && msg.getUserEmail().equalsIgnoreCase(dispatcherEmail)))
                newMessages.add(msg);
        }
        messageAdapter.setMessages(newMessages);
        int messagesCount=messageAdapter.getItemCount();
        if(messagesCount>0) {
            mMessageRecyclerView.scrollToPosition(messagesCount - 1);
        }

        mProgressBar.setVisibility(ProgressBar.GONE);
    }

    /**
     * Posts a get_dispatchers_by_county request for the stored county id; the async task reports
     * back through receivedAPIResponse because this fragment is its delegate.
     */
    private void getAllDispatcher(){
        SharedPreferencesPojo sharedPreferencesPojo=new SharedPreferencesPojo(getActivity());

        HashMap<String, String> jsonBodyElements = new HashMap<String, String>();
        jsonBodyElements.put("method","get_dispatchers_by_county");
        jsonBodyElements.put("county_id",sharedPreferencesPojo.
                getStringfromSharedPreferences("county_id"));
        // Parameters are the endpoint, the same tag string that receivedAPIResponse matches as
        // apiTag, and the JSON body.
        String[] myTaskParams = { "https://chat-backend.example/emma/rest/rest_api.php",
                "get_dispatchers_by_county",
                CommonHelperMethods.createJsonProgramatically(jsonBodyElements) };

        PostAPIAsyncTask postAPIAsyncTask=new
                PostAPIAsyncTask((AppCompatActivity)getActivity());
        // Set before execute so the response has a receiver.
        postAPIAsyncTask.delegate=this;
        postAPIAsyncTask.execute(myTaskParams);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Forwards the uri to the host only while attached, since mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Acts only on a 200 response with the dispatcher tag, and returns null on every path.
     */
    @Override
    public ArrayList<HashMap<String, String>> receivedAPIResponse(
            int responseCode,
            ArrayList<HashMap<String, String>> responseArrayListMap,
            String apiTag) {
        HashMap<String,String> dispatcherDataMap;

        if(responseCode==200){
            if(apiTag.equalsIgnoreCase("get_dispatchers_by_county"))

            {
                // The list is rebuilt with the placeholder first, so spinner positions stay one
                // ahead of the array indices.
                list_spinnerForDispatcher.clear();
                list_spinnerForDispatcher.add("Select Dispatcher");

                arrayListDispatcher.clear();

                arrayListDispatcher.addAll(responseArrayListMap);

                try {
                    // With an empty response the arrays and the spinner adapter are not replaced.
                    if (arrayListDispatcher.size() > 0) {

                        int dispatcherCount = arrayListDispatcher.size();
                        Log.i(TAG,"Total no of Dispatcher: " + String.valueOf(dispatcherCount));

                        dispatcherNameArray = new String[dispatcherCount];
                        dispatcherIdArray = new String[dispatcherCount];
                        dispatcherEmailArray = new String[dispatcherCount];

                        // For example, with two rows the arrays get indices 0 and 1 and the
                        // spinner gets labels at positions 1 and 2.
                        for (int pos = 0; pos < dispatcherCount; pos++) {

                            dispatcherDataMap = arrayListDispatcher.get(pos);

                            dispatcherNameArray[pos] = dispatcherDataMap.get("name");
                            Log.i(TAG, "Dispatcher index-" + String.valueOf(pos) + " : " + dispatcherNameArray[pos]);

                            dispatcherIdArray[pos]=dispatcherDataMap.get("id");

                            dispatcherEmailArray[pos]=dispatcherDataMap.get("email_dispatcher");

                            list_spinnerForDispatcher.add(dispatcherNameArray[pos]);

                        }

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_item, list_spinnerForDispatcher);
                        dataAdapter.setDropDownViewResource(android.R.layout.
                                simple_spinner_dropdown_item);
                        // Setting a new adapter replaces the spinner's entries with the fetched
                        // names.
                        spinnerForDispatcher.setAdapter(dataAdapter);

                        dataAdapter.notifyDataSetChanged();

                    }

                } catch (Exception def) {

                }
            }

        }


        return null;

    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }


}
