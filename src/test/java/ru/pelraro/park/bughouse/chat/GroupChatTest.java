/*
 * Checks the group chat opened from MainActivity's drawer against a Firebase database reference
 * and reads the results through the fragment's list adapter. setUp signs in a user named bob,
 * whose name every sent message must carry. The test writes two messages under chat_2v before
 * building the activity, waits for them to load behind a progress dialog, then sends one real and
 * one blank message and checks what the list holds and how each row is laid out.
 */
package ru.pelraro.park.bughouse.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatAdapter;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatFragment;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatItem;
import ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    @Before
    public void setUp() {
        // The system starts the manifest's init provider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pelraro.park.bughouse.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account("bob", "ru.pelraro.park.bughouse.account");
        // The stored account and the PROFILE username make up the signed-in user; "bob" is the
        // sender name that the sent message must carry.
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USERNAME", "bob").putString("SCORE", "1200")
                .putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
    }

    @Test
    public void drawerChatLoadsEarlierMessagesAndSendsMine() {
        // Earlier messages of other users, already on the database.
        DatabaseReference chat = FirebaseDatabase.getInstance().getReference("chat_2v");
        // Both messages are pushed before the activity exists, and they must show up when the chat
        // opens, in push order.
        chat.push().setValue(new GroupChatItem("Ann", "first"));
        chat.push().setValue(new GroupChatItem("Eve", "second"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();
        // The position is passed as the id too; executePendingTransactions then puts the chat
        // fragment into mainLayout at once instead of on a later loop pass.
        drawer.performItemClick(null, NavigationDrawer.CHAT_POSITION, NavigationDrawer.CHAT_POSITION);
        activity.getSupportFragmentManager().executePendingTransactions();
        GroupChatFragment fragment = (GroupChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        // A progress dialog is shown while the chat loads.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Idling lets the database answer, which hides the dialog and fills the adapter with the
        // two earlier messages.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        ListView list = fragment.getView().findViewById(R.id.listView);
        GroupChatAdapter adapter = (GroupChatAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("first", adapter.getItem(0).mMessage);
        assertEquals("second", adapter.getItem(1).mMessage);

        EditText edit = fragment.getView().findViewById(R.id.editText);
        // Surrounding spaces are trimmed from a message, and a message of only spaces is not sent:
        // the count goes up by one, to 3, not by two.
        edit.setText("  hello  ");
        fragment.getView().findViewById(R.id.send_btn).performClick();
        edit.setText("   ");
        fragment.getView().findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getCount());
        assertEquals("hello", adapter.getItem(2).mMessage);
        assertEquals("bob", adapter.getItem(2).mUsername);
        // Mine is drawn with the out layout, which has no sender name; others' with the in layout.
        assertNull(adapter.getView(2, null, list).findViewById(R.id.chat_item_username));
        assertNotNull(adapter.getView(0, null, list).findViewById(R.id.chat_item_username));
    }
}
