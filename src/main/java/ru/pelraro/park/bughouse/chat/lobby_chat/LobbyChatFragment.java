/*
 * Runs a lobby group chat over Firebase Realtime Database. initChat wires the toolbar, list, edit
 * box and send button to a GroupChatAdapter. initFireBase signs in anonymously and attaches a
 * child listener to the newest 100 entries under the lobby's game key, where each added child
 * becomes a GroupChatItem in the adapter. Sending only pushes a child under that key, so a
 * sender's own message reaches the list through the same listener. A connection listener swaps the
 * child listener when the key changes, and removeFireBaseListeners detaches everything on destroy
 * or before a repeat initFireBase.
 */
package ru.pelraro.park.bughouse.chat.lobby_chat;

import android.app.ProgressDialog;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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
import ru.pelraro.park.bughouse.chat.common.BaseChatFragment;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatAdapter;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatItem;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatItem;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public abstract class LobbyChatFragment extends BaseChatFragment {

    /**
     * Created in initFireBase, so showProgressDialog and dismissProgressDialog need that call to
     * have run first.
     */
    private ProgressDialog mProgressDialog;

    private FirebaseDatabase database;
    /**
     * Node of the current lobby's messages; the send button pushes under it and the connection
     * listener reassigns it.
     */
    private DatabaseReference databaseRef;

    private FirebaseApp app;
    private FirebaseAuth auth;

    private GroupChatAdapter adapter;

    private static final String TAG = "LobbyChatFragment";
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * What initFireBase attached, kept so that it can be removed: the chat's game key and child
     * listener, the connection listener and the user listener.
     */
    private String chatKey;
    private ChildEventListener chatListener;
    private ValueEventListener connectedListener;
    private FirebaseAuth.AuthStateListener userListener;

    /**
     * Only onChildAdded acts; changed, removed or moved children and cancellation leave the
     * adapter untouched.
     */
    class MyChildEventListener implements ChildEventListener {

        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String prevChildKey) {
            Log.e("onChildAdded", "onChildAdded");

            // On first attach, the limitToLast(100) query delivers up to the 100 newest stored
            // messages one by one through this method, then each new one as it arrives.
            GroupChatItem item = dataSnapshot.getValue(GroupChatItem.class);
            adapter.addMessage(item);

            adapter.notifyDataSetChanged();

            // Own messages are told apart by username only; a null own name never matches, so each
            // message then adds a badge.
            if (!item.mUsername.equals(getMyName())) {
                addChatBadge();
            }
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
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

    /**
     * The click handlers and the data observer read h only when they fire, after this method has
     * created it at the end.
     */
    protected void initChat(View view) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_down_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSlidingLayout();
            }
        });
        toolbar.setTitle(R.string.lobby_chat_title);

        super.list = view.findViewById(R.id.listView);
        super.editMessage = view.findViewById(R.id.editText);
        editMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembers the last visible row before the edit box takes focus; h, from
                // createHandler, gets the empty message 300 ms later.
                lastVisiblePosition = list.getLastVisiblePosition();
                h.sendEmptyMessageDelayed(0, 300L);
            }
        });
        final ImageView sendButton = view.findViewById(R.id.send_btn);
        sendButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimmed first, so text of only spaces sends nothing and the box keeps it.
                String message = editMessage.getText().toString().trim();

                if (message.length() == 0) {
                    return;
                }

                // Without a lobby the message goes out as "Unknown".
                String username = getMyName() != null ? getMyName() : "Unknown";
                GroupChatItem item = new GroupChatItem(username, message);

                // push creates a new unique child key; the item is not put in the adapter here but
                // returns through MyChildEventListener, so databaseRef must already be set by
                // initFireBase.
                databaseRef.push().setValue(item);

                editMessage.setText("");
            }
        });

        adapter = new GroupChatAdapter(getActivity());
        super.list.setAdapter(adapter);

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Any data change points lastVisiblePosition at the item count, so the delayed
                // message to h targets the end of the list.
                lastVisiblePosition = adapter.getCount();
                h.sendEmptyMessageDelayed(0, 300L);
            }
        });

        h = createHandler();
    }

    public void initFireBase() {
        app = FirebaseApp.getInstance();
        auth = FirebaseAuth.getInstance(app);
        // A call for another lobby first removes what the last call attached.
        removeFireBaseListeners();

        // setPersistenceEnabled throws DatabaseException once the database instance is in use, so
        // on a second call this catch lets the setup continue with database already assigned.
        try {
            database = FirebaseDatabase.getInstance(app);
            FirebaseDatabase.getInstance(app).setPersistenceEnabled(true);
        } catch (DatabaseException e) {
            Log.e("Catch", "DatabaseException");
        }

        //Authentication
        auth.signInAnonymously().addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                // A failed sign-in only logs and shows a snackbar when the view exists; the
                // listeners below are attached either way.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "signInAnonymously", task.getException());
                    if (getView() != null) {
                        Snackbar.make(getView(), "Authentication failed.", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        // GameContainer must hold a lobby chat here, since its game key becomes the database path.
        final LobbyChat lobbyChat = GameContainer.getLobbyChat();

        Log.e("HUI", "lobbyKey: " + lobbyChat);

        databaseRef = database.getReference(lobbyChat.getGameKey());
        chatKey = lobbyChat.getGameKey();
        // The query delivers only the 100 newest children; addChildEventListener returns the
        // listener, stored for later removal.
        chatListener = databaseRef.limitToLast(100).addChildEventListener(new MyChildEventListener());


        // Registers the listener and stores it in userListener in one expression.
        auth.addAuthStateListener(userListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    Log.e(TAG, "CurrentUser != null");
                } else {
                    Log.e(TAG, "WARNING: CurrentUser == null");
                }
            }
        });

        mProgressDialog = new ProgressDialog(getActivity());

        // .info/connected is the database's built-in boolean connection state; it is read from the
        // default app, the same one app holds.
        DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");

        connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Unboxed directly, so the snapshot is expected to hold a Boolean.
                boolean connected = dataSnapshot.getValue(Boolean.class);
                if (connected) {
                    Log.e("connectedRef", "connected");

                    databaseRef.onDisconnect();

                    final LobbyChat lobbyChat = GameContainer.getLobbyChat();
                    // Re-read on each reconnect, so a changed lobby key also redirects where the
                    // send button pushes.
                    databaseRef = database.getReference(lobbyChat.getGameKey());

                    // The child listener is attached anew, in place of the earlier one, while the
                    // adapter is still empty or when the game key has changed. Otherwise the one
                    // attached earlier keeps delivering messages.
                    if (adapter.getCount() == 0 || !lobbyChat.getGameKey().equals(chatKey)) {
                        // A new query with the same path and limit equals the original one, which
                        // is what lets removeEventListener find chatListener.
                        database.getReference(chatKey).limitToLast(100).removeEventListener(chatListener);
                        chatKey = lobbyChat.getGameKey();
                        chatListener = databaseRef.limitToLast(100).addChildEventListener(new MyChildEventListener());
                    }

                } else {
                    Log.e("connectedRef", "NOT connected");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e("connectedRef", "Listener was cancelled");
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the database and auth listeners so they stop calling into this fragment after
        // it is destroyed.
        removeFireBaseListeners();
    }

    private void removeFireBaseListeners() {
        // chatListener is set only by initFireBase, so this one check stands for all three
        // listeners; before any init nothing is removed.
        if (chatListener != null) {
            database.getReference(chatKey).limitToLast(100).removeEventListener(chatListener);
            FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectedListener);
            auth.removeAuthStateListener(userListener);
        }
    }

    /**
     * Shows a spinner with the given text resource that the back button can cancel but a touch
     * outside cannot.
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

    @Override
    protected void setMessageDataChanged() {

    }

    @Override
    protected void sendMessage(GameChatItem item) {
    }

    @Override
    protected void resetMessage() {

    }

    @Override
    protected void scrollToBottomIfNeed(boolean force) {
        // Scrolls when the row after the last visible one is at least the second-to-last index, or
        // when forced. Example: 10 items with row 8 visible gives 9 >= 9 and scrolls to 9; with
        // row 7 visible, 8 >= 9 fails.
        if (list.getLastVisiblePosition() + 1 >= adapter.getCount() - 1 || force) {
            list.smoothScrollToPosition(adapter.getCount() - 1);
        }
    }

    protected void clearChat() {
        adapter.clearAllData();
    }

    @Override
    protected void updateList(boolean scrollToLastMessage) {
        adapter.notifyDataSetChanged();
        scrollToBottomIfNeed(scrollToLastMessage);
    }

    /**
     * Reads the own player's name from the current lobby; null when GameContainer has no lobby.
     */
    @Nullable
    private String getMyName() {
        Lobby lobby = GameContainer.getLobby();

        String myFBName;
        if (lobby != null) {
            myFBName = lobby.getI().getName();
        } else {
            myFBName = null;
        }

        return myFBName;
    }

    private void showToastWarning() {
    }

    /**
     * Called for each added message whose username differs from getMyName.
     */
    public abstract void addChatBadge();
}
