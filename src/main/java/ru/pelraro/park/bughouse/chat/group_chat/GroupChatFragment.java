/*
 * Group chat screen backed by the Firebase Realtime Database node "chat_2v". onCreateView builds
 * the list and send button, signs in anonymously, subscribes to the last 100 children of that
 * node, and watches ".info/connected" so it can subscribe again after a reconnect if nothing has
 * loaded yet. Each added child goes through the adapter's duplicate check and closes the progress
 * dialog. A sent message is pushed as a new child and reaches the list only when that same
 * listener delivers it back. Scrolling to new rows is delayed 300 ms through a one-shot Handler,
 * and onDestroyView removes the listeners that onCreateView attached.
 */
package ru.pelraro.park.bughouse.chat.group_chat;

import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.NetworkHelper;

public class GroupChatFragment extends Fragment {
    private static final String TAG = "GroupChatFragment";

    private GroupChatAdapter adapter;
    protected EditText editMessage;
    private ListView list;
    private String username;
    private FirebaseApp app;
    private FirebaseAuth auth;
    /**
     * Logging-only auth listener, created in onCreate and attached only between onStart and
     * onStop.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * What onCreateView attached, removed with its view: the chat's child listener, the connection
     * listener and the user listener.
     */
    private ChildEventListener chatListener;
    private ValueEventListener connectedListener;
    private FirebaseAuth.AuthStateListener userListener;
    private FirebaseDatabase database;
    private DatabaseReference databaseRef;
    private ProgressDialog mProgressDialog;

    /**
     * Row the scroll handler moves to: a tap on the text field sets it to the last visible row,
     * and the adapter observer sets it to the item count.
     */
    private int lastVisiblePosition;
    /**
     * Assigned only at the end of onCreateView, so nothing may post to it before onCreateView
     * returns.
     */
    private Handler scrollHandler;

    /**
     * The arguments bundle carries no values.
     */
    public static GroupChatFragment newInstance() {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }

            }
        };
    }

    private void setUsername() {
        username = getMyName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs before setUsername reads the lobby through getMyName.
        GameContainer.initLobby(getContext());

        // Inflated without a parent, so layout parameters on the root of chat_group are not
        // applied.
        View view = inflater.inflate(R.layout.chat_group, null);
        list = view.findViewById(R.id.listView);
        editMessage = view.findViewById(R.id.editText);
        editMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 300 ms after the tap, the handler scrolls to the row that was last visible at
                // the moment of the tap.
                lastVisiblePosition = list.getLastVisiblePosition();
                scrollHandler.sendEmptyMessageDelayed(0, 300);
            }
        });


        ImageView sendButton = view.findViewById(R.id.send_btn);
        sendButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored, and with no lobby the message is sent
                // under "Unknown". push() creates a new unique child key, and the field is cleared
                // without adding the message locally; it appears when onChildAdded receives it.
                String message = editMessage.getText().toString().trim();
                if (message.length() != 0) {
                    String name = getMyName() != null ? getMyName() : "Unknown";
                    GroupChatItem chat = new GroupChatItem(name, message);
                    databaseRef.push().setValue(chat);
                    editMessage.setText("");
                }
            }
        });
        setUsername();

        adapter = new GroupChatAdapter(getActivity());
        list.setAdapter(adapter);

        // Every change notification, including each addMessage that adds a row, schedules a scroll
        // to the item count, which is one past the last index: with 5 items it targets position 5.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                lastVisiblePosition = adapter.getCount();
                scrollHandler.sendEmptyMessageDelayed(0, 300);
            }
        });
        app = FirebaseApp.getInstance();
        auth = FirebaseAuth.getInstance(app);

        try {
            database = FirebaseDatabase.getInstance(app);
            // setPersistenceEnabled throws DatabaseException once the database is already in use,
            // for example when this view is created a second time. The catch keeps the instance
            // already stored in database.
            FirebaseDatabase.getInstance(app).setPersistenceEnabled(true);
        } catch (DatabaseException e) {
            Log.e("Catch", "DatabaseException");
        }
        //returns immediately
        auth.signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                Log.d(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());
                if (!task.isSuccessful()) {
                    Log.w(TAG, "signInAnonymously", task.getException());
                    if (getView() != null)
                        Snackbar.make(getView(), "Authentication failed.", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        databaseRef = database.getReference("chat_2v");

        // limitToLast(100) delivers at most the 100 newest children, first as a run of
        // onChildAdded calls and then one call for each new message.
        chatListener = databaseRef.limitToLast(100).addChildEventListener(new MyChildEventListener());
        auth.addAuthStateListener(userListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                if (currentUser == null) {
                    Log.e(TAG, "WARNING: CurrentUser == null");
                }
            }
        });

        mProgressDialog = new ProgressDialog(getActivity());

        // The progress dialog is shown only when a connection exists; onChildAdded dismisses it
        // when the first child arrives.
        if (!NetworkHelper.isInternet(getContext()))
            showToastWarning();
        else
            showProgressDialog(R.string.chat_progress_dialog_text);

        // Looks up ".info/connected" on the default instance; onDestroyView removes the listener
        // through the same lookup.
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The client keeps ".info/connected" as a Boolean that is true while connected to
                // the server.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    databaseRef.onDisconnect();
                    databaseRef = database.getReference("chat_2v");
                    // The child listener is attached anew, in place of the earlier one, on
                    // reconnect only if nothing has loaded yet.
                    if (adapter.getCount() == 0) {
                        databaseRef.limitToLast(100).removeEventListener(chatListener);
                        chatListener = databaseRef.limitToLast(100).addChildEventListener(new MyChildEventListener());
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        scrollHandler = createHandler();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view attaches its own.
        databaseRef.limitToLast(100).removeEventListener(chatListener);
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectedListener);
        auth.removeAuthStateListener(userListener);
    }

    // одноразовый обработчик: после прокрутки создаётся новый
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                list.smoothScrollToPosition(lastVisiblePosition);
                scrollHandler = createHandler();
            }
        };
    }

    private String getMyName() {
        Lobby lobby = GameContainer.getLobby();
        return lobby != null ? lobby.getI().getName() : null;

    }

    /**
     * Indeterminate and cancelable with back, but a touch outside does not dismiss it.
     */
    public void showProgressDialog(int messageId) {
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(messageId));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }


    class MyChildEventListener implements ChildEventListener {

        @Override
        public void onChildAdded(DataSnapshot data, String previousChildKey) {
            // The database fills GroupChatItem through its public fields and no-argument
            // constructor.
            GroupChatItem item = data.getValue(GroupChatItem.class);
            adapter.addMessage(item);

            adapter.notifyDataSetChanged();
            // Runs for every child, so after the first one the dialog is already gone and this
            // call has no effect.
            dismissProgressDialog();

        }

        /**
         * Edits, removals and moves are ignored, so the list only grows while this view exists.
         */
        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot data) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses auth, which is set in onCreateView; that method runs before onStart.
        auth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            auth.removeAuthStateListener(mAuthListener);
        }
    }

    private void showToastWarning() {

    }
}
