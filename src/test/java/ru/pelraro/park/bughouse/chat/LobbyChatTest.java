/*
 * Drives MainActivity under Robolectric for a signed-in user and joins lobby chat rooms by handing
 * a PLAYER_COLOR message straight to GameService. The first test traces one room: its earlier
 * messages fill the lobby's chat list, the badge shows while the slide-up panel is hidden and
 * clears when it opens, and a sent message is added once. The second test quits one lobby and
 * joins another, then checks that only the new room's messages reach the list. GameContainer is
 * cleared before and after each test so no game carries over, and each handle call builds its own
 * GameService.
 */
package ru.pelraro.park.bughouse.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.MySlidingUpPanelLayout;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatAdapter;
import ru.pelraro.park.bughouse.chat.group_chat.GroupChatItem;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;

/**
 * The lobby chat opens when the server's PLAYER_COLOR reaches GameService, in the room of its GAME_KEY.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyChatTest {
    /**
     * Fixed database path; the second test adds "-a" and "-b" to it, so its two rooms never share
     * a path with the first test's room.
     */
    private static final String ROOM = "lobby-chat-test-room";

    @Before
    public void setUp() {
        // The system starts the manifest's init provider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pelraro.park.bughouse.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        // The account and the PROFILE values make up the signed-in user "bob"; with the greeting
        // flag false no greeting dialog covers the lobby.
        AccountManager.get(app).addAccountExplicitly(new Account("bob", "ru.pelraro.park.bughouse.account"), "secret", null);
        // commit writes synchronously, so the activity built next already reads these values.
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USERNAME", "bob").putString("SCORE", "1200")
                .putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
        // A game left by an earlier test would otherwise decide which lobby MainActivity shows.
        GameContainer.clearGame();
    }

    @After
    public void tearDown() {
        GameContainer.clearGame();
    }

    @Test
    public void roomMessagesShowSendingAddsOneAndOthersSetTheBadgeUntilOpened() throws Exception {
        DatabaseReference room = FirebaseDatabase.getInstance().getReference(ROOM);
        // Pushed before the activity exists, so the count of 1 after join shows the chat loads the
        // room's history, not only messages added later.
        room.push().setValue(new GroupChatItem("carol", "hi all"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks the activity's setup posted, so the lobby fragment is in place before the
        // join.
        idle();

        // The GAME_KEY of this message names the room the lobby's chat listens to.
        join(ROOM);

        View lobby = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout).getView();
        ListView list = lobby.findViewById(R.id.listView);
        GroupChatAdapter adapter = (GroupChatAdapter) list.getAdapter();
        View badge = activity.findViewById(R.id.lobby_chat_badge);
        assertEquals(1, adapter.getCount());
        assertEquals("hi all", adapter.getItem(0).mMessage);
        // Visible because carol's message came in while the panel was still hidden.
        assertEquals(View.VISIBLE, badge.getVisibility());

        activity.findViewById(R.id.lobby_chat_icon).performClick();
        MySlidingUpPanelLayout panel = lobby.findViewById(R.id.sliding_layout_1);
        // Without stepping the panel's frames its state would stay in the middle of the slide.
        slide(panel);
        // Only "not HIDDEN" is required, so any open state of the panel passes.
        assertNotEquals(MySlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        // Opening the chat marks the messages as seen, and the badge becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        ((EditText) lobby.findViewById(R.id.editText)).setText("ready");
        lobby.findViewById(R.id.send_btn).performClick();
        idle();
        // 1 before the send and 2 after it: the user's own message is listed once, not once
        // locally and again from the room.
        assertEquals(2, adapter.getCount());
        assertEquals("bob", adapter.getItem(1).mUsername);
        // The row for the user's own message is built without a username view, so the lookup finds
        // nothing.
        assertNull(adapter.getView(1, null, list).findViewById(R.id.chat_item_username));
        // The user's own message does not set the badge.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        ((Toolbar) lobby.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        // The slide is stepped again so the close settles into HIDDEN before the next message
        // arrives.
        slide(panel);
        assertEquals(MySlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        room.push().setValue(new GroupChatItem("carol", "go"));
        idle();
        // The list keeps growing while the panel is hidden, and a message from someone else sets
        // the badge again.
        assertEquals(3, adapter.getCount());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void anotherLobbyShowsTheMessagesOfItsOwnRoomAlone() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        join(ROOM + "-a");
        View lobby = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout).getView();
        // The adapter is taken once, from the first lobby, and checked again after the switch of
        // rooms.
        GroupChatAdapter adapter = (GroupChatAdapter) ((ListView) lobby.findViewById(R.id.listView)).getAdapter();

        // Quit and join another game's lobby.
        lobby.findViewById(R.id.button_start_quit).performClick();
        // Quitting asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Other services may be started before the quit request, so started intents are taken in
        // order until the one with DELETE_LOBBY_GAME.
        Intent quit = shadowOf(activity).getNextStartedService();
        while (!"DELETE_LOBBY_GAME".equals(quit.getAction())) {
            quit = shadowOf(activity).getNextStartedService();
        }
        // GameService must process the quit itself, since nothing in this test runs started
        // services.
        handle(quit);
        join(ROOM + "-b");
        // Written after the switch, so the old room's message would show up if its listener were
        // still attached.
        FirebaseDatabase.getInstance().getReference(ROOM + "-a").push().setValue(new GroupChatItem("carol", "old room"));
        FirebaseDatabase.getInstance().getReference(ROOM + "-b").push().setValue(new GroupChatItem("dave", "new room"));
        idle();
        // Of the two messages only "new room" is listed.
        assertEquals(1, adapter.getCount());
        assertEquals("new room", adapter.getItem(0).mMessage);
    }

    /** The server's PLAYER_COLOR for a lobby whose chat is room, as GameService gets it. */
    private static void join(String room) throws Exception {
        // Only GAME_KEY changes between calls; the other fields keep the same values.
        handle(new Intent("INBOX_MESSAGE").putExtra("MESSAGE",
                "{\"TYPE\":\"PLAYER_COLOR\",\"FIGURE_COLOR\":\"0\",\"TIME\":5,\"USERS_ONLINE\":3,\"GAME_KEY\":\"" + room + "\"}"));
    }

    private static void handle(Intent intent) throws Exception {
        // A fresh service per call; onHandleIntent is protected, so reflection calls it on the
        // test thread and processes the intent synchronously instead of on IntentService's worker
        // thread.
        GameService service = Robolectric.buildService(GameService.class).create().get();
        // Looked up on IntentService, where the method is declared; invoke still runs
        // GameService's override.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Runs what the service posted to the main looper, such as broadcasts to the activity.
        idle();
    }

    /** Robolectric draws no frames, so the panel's slide is stepped here as frames would step it. */
    private static void slide(View panel) {
        // Sixty frames of 16 ms advance the clock by 960 ms, computing the panel's scroll before
        // each one.
        for (int i = 0; i < 60; i++) {
            panel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void idle() {
        // Runs every task due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
