/*
 * Plays online games through the real MainActivity, GameService and WebSocketService under
 * Robolectric, with three of the four seats filled by websocket clients this test controls. setUp
 * starts StandInServer on SERVER_PORT, opens the Network relay the app connects through, signs
 * alice in with an open server session and resets the static game state. Services never run by
 * themselves here: until takes each started service intent and runs its onHandleIntent on the test
 * thread, idling the main looper between intents, so every wait also drives the app. Seat.next
 * waits through until too, so the app keeps working while a seat waits for a message.
 */
package ru.pelraro.park.bughouse.online;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.MyBoardOnlineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.utils.SoundManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;
import ru.pelraro.park.bughouse.websocket.WebSocketService;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online play through MainActivity, GameService and WebSocketService against the stand-in server. The app
 * (alice) takes the first seat: white on board 0. The other seats are websocket clients of this test: bob is
 * the rival, carol the partner's rival, dave the partner. The app reaches the server through a relay on
 * url_root's port, which the test can cut like a lost network.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    /**
     * Seats connect to this port directly, while the app goes through Network on 8765, so cutting
     * the relay cuts only the app.
     */
    private static final int SERVER_PORT = 8766;
    private Application app;
    private ActivityController<MainActivity> controller;
    private final Network network = new Network();
    /**
     * One instance per service class name, created on its first intent and then reused, so a
     * service keeps its fields across intents.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Action of each intent given to an IntentService, in order; the lost-connection test looks
     * here for SHOW_TRY_CONNECT.
     */
    private final List<String> handled = new ArrayList<>();
    /**
     * In joining order, so after startGame index 0 is bob, 1 is carol and 2 is dave; each session
     * is closed in tearDown.
     */
    private final List<Seat> seats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start(SERVER_PORT);
        network.up();
        app = RuntimeEnvironment.getApplication();
        Account account = new Account("alice", "ru.pelraro.park.bughouse.account");
        AccountManager.get(app).addAccountExplicitly(account, "secret", null);
        // The app's requests then carry a session that the server has open for alice.
        AccountManager.get(app).setAuthToken(account, "ru.tp.buy_it.account.FULL_ACCESS",
                StandInServer.users().openSession(StandInServer.users().find("alice")));
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USERNAME", "alice").putString("SCORE", "1200")
                .putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
        // These statics survive between tests in one JVM, so an earlier game or restart flag is
        // cleared, and the activity is marked active before it is built.
        GameContainer.clearGame();
        GameService.isActivityActive.set(true);
        WebSocketReceiver.isRestartGame.set(false);
        // As the platform does at start: the manifest's Firebase provider initialises Firebase (the lobby chat uses it).
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ru.pelraro.park.bughouse.firebaseinitprovider");
        // Material keeps its snackbar queue in a static: one left showing by an earlier test would hold ours back.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        // setup runs create, start and resume, so the lobby with its start button is on screen
        // when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // Run straight through run rather than queued, so the app's connection is closed before
        // the seats, the relay and the server go.
        run(new Intent(app, WebSocketService.class).setAction(WebSocketService.Action.CLOSE_CONNECT.toString()));
        for (Seat seat : seats) {
            seat.session.close();
        }
        network.down();
        StandInServer.stop();
        // System properties outlive a test; only the update test sets this one.
        System.clearProperty("standin.minVersionCode");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured in the real font, as on a device
    public void startFillsTheSeatsAndTheLobbyMenusOpenTheirDialogs() throws Exception {
        // Finds the toolbar child whose visible text equals the title; NATIVE graphics make its
        // measured width the real one, so the ellipsis check is meaningful.
        Toolbar bar = controller.get().findViewById(R.id.toolbar);
        View title = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Keeps the last matching child; if none matches, title stays null and the next check
            // throws.
            title = bar.getTitle().toString().equals(texts(bar.getChildAt(i)).trim()) ? bar.getChildAt(i) : title;
        }
        assertTrue(inToolbar(title));
        assertEquals(0, ((TextView) title).getLayout().getEllipsisCount(0));
        start();
        assertEquals("Quit", button().getText().toString());
        seat("bob");
        seat("carol");
        // Two seats taken: bob shows as rival and carol as the partner's rival, in the order the
        // seats joined.
        assertEquals("bob", text(R.id.rival_name));
        assertEquals("carol", text(R.id.partner_rival_name));
        // Each icon must be fully visible inside the toolbar once the lobby has filled, not
        // clipped or pushed out by the title.
        for (int id : new int[]{R.id.players_online_icon, R.id.badge_players_online, R.id.game_online_icon,
                R.id.badge_games_online, R.id.lobby_chat_icon}) {
            assertTrue(inToolbar(controller.get().findViewById(id)));
        }
        View players = controller.get().findViewById(R.id.players_online_icon);
        assertEquals(View.VISIBLE, players.getVisibility());
        players.performClick();
        // Three players: alice and the two seats.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Players online now: 3."));
        controller.get().findViewById(R.id.game_online_icon).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Games being played now"));
        shadowOf(controller.get()).clickMenuItem(R.id.action_schedule);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Schedule"));
        shadowOf(controller.get()).clickMenuItem(R.id.action_telegram_chat);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Telegram chat"));
    }

    @Test
    public void quitWhileSearchingAsksThenFreesTheSeat() throws Exception {
        start();
        Seat bob = seat("bob");
        // Quit asks first; confirming tells bob through the server that his rival left (PLAYER is
        // RIVAL from his side), and the lobby returns to Start with the rival name empty.
        button().performClick();
        confirm();
        assertEquals("RIVAL", bob.next("USER_EXIT").getString("PLAYER"));
        assertEquals("Start", button().getText().toString());
        assertEquals("", text(R.id.rival_name));
    }

    @Test
    public void anAppBelowTheServersMinimumIsAskedToUpdate() throws Exception {
        // Raised above the version the app reports: the update dialog appears and no search
        // starts, so the button still reads Start.
        System.setProperty("standin.minVersionCode", "47");
        button().performClick();
        until(() -> texts(ShadowDialog.getLatestDialog()).contains("Update available"));
        assertEquals("Start", button().getText().toString());
    }

    @Test
    public void gameStartOpensTheBoardWithSoundAndRunningClocks() throws Exception {
        Game game = startGame();
        assertTrue(screen() instanceof PagerBoardOnlineFragment);
        assertNotNull(controller.get().findViewById(R.id.sliding_layout));
        // sounds() reads SoundManager's private pool so the shadow can tell which resources were
        // played.
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.start_game_sound));
        // Two seconds of looper time must take time off white's clock, which is alice's and
        // running after the start.
        long before = whiteClock(game);
        idle(2000);
        assertTrue(whiteClock(game) < before);
    }

    @Test
    public void startWhileHiddenNotifiesAndOpensTheBoardOnReturn() throws Exception {
        start();
        seat("bob");
        seat("carol");
        // Stopped before the fourth seat, so the game starts while the activity is hidden: one
        // notification is posted, and resuming puts the board on screen.
        controller.pause().stop();
        seat("dave");
        until(() -> GameContainer.isGameStart());
        assertEquals(1, notifications().size());
        controller.start().resume();
        idle(100);
        assertTrue(screen() instanceof PagerBoardOnlineFragment);
    }

    @Test
    public void movesDropsAndPromotionsTravelBothWays() throws Exception {
        Game game = startGame();
        Seat bob = seats.get(0), carol = seats.get(1), dave = seats.get(2);
        BoardEngine mine = game.getMyBoard().getEngine(), partners = game.getNeighborBoard().getEngine();
        // Alice's move goes to bob marked RIVAL with TO_FIELD 36, and to dave marked PARTNER.
        click(52, 36);
        JSONObject move = bob.next("GAME_MOVE");
        assertEquals("RIVAL", move.getString("PLAYER"));
        assertEquals(36, move.getInt("TO_FIELD"));
        assertEquals("PARTNER", dave.next("GAME_MOVE").getString("PLAYER"));

        // The TIME on bob's move, 280000, becomes black's clock on alice's board, checked within
        // 1000.
        bob.move(0, 12, 0, 28, -1, 280000);
        until(() -> mine.pieceAt(0, 28) == 0);
        idle(10);
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.step_sound));
        assertEquals(280000, game.getGameTimersManager().getMyBoardsTimersManager().getBlackTimer()
                .getCurrentTimeValue(), 1000);

        // Four moves on the partner board; the last carries TO_FIGURE 0 instead of -1, after which
        // alice's pool slot 0 holds one piece, which the drop below uses.
        carol.move(1, 52, 0, 36, -1, 290000);
        dave.move(0, 13, 0, 29, -1, 290000);
        carol.move(1, 51, 0, 43, -1, 280000);
        dave.move(0, 29, 0, 36, 0, 280000);
        until(() -> mine.getMyPool()[0] == 1 && partners.pieceAt(0, 36) == 0);

        // A drop from pool slot 0 onto field 44 reaches bob with FROM_FIELD -2 and TO_FIELD 44.
        myBoard().handleMyPoolClick(0);
        myBoard().handleClickOnBoard(44);
        move = bob.next("GAME_MOVE", "RIVAL");
        assertEquals(-2, move.getInt("FROM_FIELD"));
        assertEquals(44, move.getInt("TO_FIELD"));

        bob.move(0, 11, 0, 19, -1, 270000);
        until(() -> mine.pieceAt(0, 19) == 0);
        // A piece put straight into the engine at field 9 makes the move to field 0 open the
        // choice dialog; its first item is sent to bob as FIGURE 4.
        mine.putPiece(9, 0, 1);
        click(9, 0);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        move = bob.next("GAME_MOVE", "RIVAL");
        assertEquals(4, move.getInt("FIGURE"));
        assertEquals(0, move.getInt("TO_FIELD"));

        // With the activity stopped, bob's next move is still applied and posts exactly one
        // notification.
        controller.pause().stop();
        bob.move(0, 19, 0, 27, -1, 260000);
        until(() -> mine.pieceAt(0, 27) == 0 && notifications().size() == 1);
    }

    @Test
    public void partnerChatReachesThePartnerAndShowsIncomingMessages() throws Exception {
        Game game = startGame();
        Seat dave = seats.get(2);
        View view = screen().getView();
        ((EditText) view.findViewById(R.id.editText)).setText("hello partner");
        view.findViewById(R.id.send_btn).performClick();
        // The text reaches dave inside the DATA object of a PARTNER_CHAT message.
        assertEquals("hello partner", dave.next("PARTNER_CHAT").getJSONObject("DATA").getString("text"));

        dave.send("TYPE", "PARTNER_CHAT", "DATA", new JSONObject().put("text", "hi alice"));
        // Two items: alice's own message and dave's reply.
        until(() -> GameContainer.getPrivateChat().getItems().size() == 2);
        idle(100);
        assertEquals(View.VISIBLE, view.findViewById(R.id.badge_message).getVisibility());
        assertTrue(shadowOf(sounds()).wasResourcePlayed(R.raw.chat_sound));
        view.findViewById(R.id.message_icon).performClick();
        idle(100);
        assertTrue(texts(view).contains("hi alice"));

        // Dave leaving ends the game in GameContainer, after which sending fails and a snackbar
        // reports it.
        dave.send("TYPE", "USER_EXIT");
        until(() -> GameContainer.getGame() == null);
        ((EditText) view.findViewById(R.id.editText)).setText("too late");
        view.findViewById(R.id.send_btn).performClick();
        // A snackbar still showing goes first, so this one may wait for it.
        until(() -> texts(controller.get().getWindow().getDecorView()).contains("Cannot send the message"));
    }

    @Test
    public void leavingARunningGameAsksAndEndsItForAll() throws Exception {
        startGame();
        // Back asks first; after confirming, dave gets LOST and bob WIN, and alice's score drops
        // from 1200 to 1190 on the server.
        controller.get().onBackPressed();
        confirm();
        assertEquals("LOST", seats.get(2).next("GAME_STATUS").getString("STATUS"));
        assertEquals("WIN", seats.get(0).next("GAME_STATUS").getString("STATUS"));
        assertEquals("1190", StandInServer.users().find("alice").score + "");
        // The preference is written by the app's own services, so it is waited for rather than
        // read once.
        until(() -> "1190".equals(app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).getString("SCORE", "")));
        assertTrue(screen() instanceof LobbyFragment);
    }

    @Test
    public void checkmateEndsTheGameWithTheResultAndNewScore() throws Exception {
        startGame();
        // bob's move with OPTION CHECK_MATE ends the game: the result dialog and the drawer header
        // show 1190, and carol is told WIN.
        seats.get(0).move(0, 12, 0, 28, -1, 280000, "OPTION", "CHECK_MATE");
        until(() -> GameContainer.getGame() == null);
        idle(100);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("1190"));
        View header = controller.get().getSideNavigation().getDrawerResult().getHeader();
        assertEquals("1190", ((TextView) header.findViewById(R.id.score)).getText().toString());
        assertEquals("WIN", seats.get(1).next("GAME_STATUS").getString("STATUS"));
    }

    @Test
    public void lostConnectionIsRetriedReportedAndAGameContinuesOnReconnect() throws Exception {
        // With the relay down, Start fails to connect: the app queues SHOW_TRY_CONNECT, shows a
        // snackbar and a toast.
        network.down();
        button().performClick();
        until(() -> texts(controller.get().getWindow().getDecorView()).contains("Connection failed"));
        assertTrue(handled.contains("SHOW_TRY_CONNECT"));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // Five seconds of looper time pass before the relay is back; start then waits for Quit,
        // and the snackbar must read Connected.
        idle(5000);
        network.up();
        start();
        until(() -> texts(controller.get().getWindow().getDecorView()).contains("Connected"));
        Game game = startGame();
        BoardEngine mine = game.getMyBoard().getEngine();
        // bob's move is sent while the app is cut off and must still reach alice's board after the
        // relay is back.
        network.down();
        seats.get(0).move(0, 12, 0, 28, -1, 280000);
        network.up();
        until(() -> mine.pieceAt(0, 28) == 0);

        network.down();
        // Cleared so the wait below needs a fresh SHOW_TRY_CONNECT from this cut.
        handled.clear();
        until(() -> handled.contains("SHOW_TRY_CONNECT"));
        // The move shows at once, then is taken back to field 52 and a further toast is shown.
        click(52, 36);
        assertEquals(0, mine.pieceAt(1, 36));
        until(() -> mine.pieceAt(1, 52) == 0 && ShadowToast.shownToastCount() > 1);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // With the device itself offline, a move is taken back too.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        try {
            // No active network plus the connectivity broadcast makes the app see the device
            // offline; finally restores both so no later step or test starts offline.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(10);
            click(52, 36);
            assertEquals(0, mine.pieceAt(1, 36));
            until(() -> mine.pieceAt(1, 52) == 0);
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle(10);
        }
    }

    // --- the app ---

    private void start() {
        // The button reads Quit once the search has begun, so start returns only when the app is
        // searching.
        button().performClick();
        until(() -> "Quit".equals(button().getText().toString()));
    }

    /** Starts the game with the three other seats and returns it once the board is on the screen. */
    private Game startGame() throws Exception {
        // Skipped when a search is already running, as after the reconnect in the lost-connection
        // test.
        if (!"Quit".equals(button().getText().toString())) {
            start();
        }
        seat("bob");
        seat("carol");
        seat("dave");
        // The board fragment appears before its inner board fragment, so both are waited for.
        until(() -> screen() instanceof PagerBoardOnlineFragment && myBoard() != null);
        return GameContainer.getGame();
    }

    /** True when the view shows whole, and not empty, within the main toolbar. */
    private boolean inToolbar(View view) {
        Rect bar = new Rect(), shown = new Rect();
        controller.get().findViewById(R.id.toolbar).getGlobalVisibleRect(bar);
        // The visible part must be as wide as the view, wider than zero and inside the toolbar, so
        // a clipped, empty or hidden view fails.
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth()
                && shown.width() > 0 && bar.contains(shown);
    }

    private Fragment screen() {
        // button, text and myBoard all read from this fragment, so they throw when a different
        // screen is showing.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private Button button() {
        return screen().getView().findViewById(R.id.button_start_quit);
    }

    private String text(int id) {
        return ((TextView) screen().getView().findViewById(id)).getText().toString();
    }

    private MyBoardOnlineFragment myBoard() {
        return ((PagerBoardOnlineFragment) screen()).getMyBoardOnlineFragment();
    }

    private void click(int from, int to) {
        // Idles first so posted updates are applied before the two clicks select and move.
        idle(10);
        myBoard().handleClickOnBoard(from);
        myBoard().handleClickOnBoard(to);
    }

    private static long whiteClock(Game game) {
        return game.getGameTimersManager().getMyBoardsTimersManager().getWhiteTimer().getCurrentTimeValue();
    }

    private SoundPool sounds() throws Exception {
        // The pool is private in SoundManager, so it is read by reflection from the activity's
        // instance.
        Field pool = SoundManager.class.getDeclaredField("sp");
        pool.setAccessible(true);
        return (SoundPool) pool.get(controller.get().getSoundManager());
    }

    private List<?> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives what the button posted 100 ms of looper time.
        idle(100);
    }

    private static String texts(Object dialogOrView) {
        // A Dialog is read from its window's decor view; shown TextViews are collected depth
        // first, one per line, and hidden ones are skipped.
        View view = dialogOrView instanceof Dialog ? ((Dialog) dialogOrView).getWindow().getDecorView() : (View) dialogOrView;
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what the app started on its services, one intent at a time as Android does, until done holds. */
    private void until(BooleanSupplier done) {
        // 30 seconds of real time at most. Each pass runs one started intent, or, when none is
        // queued, advances the looper 50 ms and sleeps 10 ms so websocket threads can deliver.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                run(intent);
            } else {
                idle(50);
                sleep(10);
            }
        }
    }

    private void run(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            // Created without the intent; onCreate runs once here, as for a started service.
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
            }
            // Only IntentService instances get the intent, through the protected onHandleIntent by
            // reflection; other services are created and given nothing.
            if (services.get(name) instanceof IntentService) {
                handled.add(intent.getAction());
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(services.get(name), intent);
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // --- the other players ---

    /** Seats a player and waits until the app shows it in the lobby (or the game starts at four). */
    private Seat seat(String name) throws Exception {
        Seat seat = new Seat();
        // Each seat opens its own session and connects straight to SERVER_PORT, not through the
        // relay.
        String sessionId = StandInServer.users().openSession(StandInServer.users().find(name));
        ClientManager.createClient().connectToServer(seat, ClientEndpointConfig.Builder.create().build(),
                URI.create("ws://127.0.0.1:" + SERVER_PORT + "/gameplay?session_id=" + sessionId));
        // Handshake: the server sends GAME_OPTIONS, the seat answers with VERSION_CODE 46, then
        // waits for PLAYER_COLOR.
        seat.next("GAME_OPTIONS");
        seat.send("TYPE", "GAME_OPTIONS", "VERSION_CODE", 46);
        seat.next("PLAYER_COLOR");
        seats.add(seat);
        // Waits until the lobby names as many players as there are seats; filled reads the lobby,
        // so it must exist first.
        until(() -> GameContainer.getLobby() != null && seats.size() == filled());
        idle(10);
        return seat;
    }

    /**
     * Counts the set names among the three other places; null or empty counts as free, so bob and
     * carol seated give 2.
     */
    private static int filled() {
        int n = 0;
        for (String name : new String[]{GameContainer.getLobby().getMyFriend().getName(),
                GameContainer.getLobby().getMyEnemy().getName(), GameContainer.getLobby().getEnemyOfMyFriend().getName()}) {
            n += name == null || name.isEmpty() ? 0 : 1;
        }
        return n;
    }

    /**
     * Messages arrive on the websocket client's thread into inbox, and the test thread takes them
     * through next.
     */
    private class Seat extends Endpoint implements MessageHandler.Whole<String> {
        private final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
        private Session session;

        @Override
        public void onOpen(Session session, EndpointConfig config) {
            this.session = session;
            session.addMessageHandler(this);
        }

        @Override
        public void onMessage(String message) {
            try {
                inbox.add(new JSONObject(message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** The next message of this type, and from this player if one is named, while the app runs. */
        JSONObject next(String type, String... player) {
            // An array so the lambda can keep the match between calls.
            JSONObject[] found = new JSONObject[1];
            until(() -> {
                // Stops taking messages once one matches; messages of another type or player are
                // dropped, so a later next cannot see them.
                for (JSONObject m = found[0] == null ? inbox.poll() : null; m != null; m = found[0] == null ? inbox.poll() : null) {
                    boolean from = player.length == 0 || player[0].equals(m.optString("PLAYER"));
                    found[0] = type.equals(m.optString("TYPE")) && from ? m : null;
                }
                return found[0] != null;
            });
            return found[0];
        }

        void send(Object... keysAndValues) throws Exception {
            JSONObject message = new JSONObject();
            // Arguments alternate key and value; an odd count throws at the last key.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                message.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            // Sent whole before this returns. Not by the basic remote: it restarts the idle timer after the
            // frame is out, and a message the server answers by closing (USER_EXIT, CHECK_MATE) may have
            // closed this seat's only connection by then, which shuts its client's executors.
            session.getAsyncRemote().sendText(message.toString()).get();
        }

        /**
         * Builds a GAME_MOVE in the server's field names; more adds extra pairs such as OPTION
         * CHECK_MATE.
         */
        void move(int colour, int from, int piece, int to, int captured, long time, Object... more) throws Exception {
            List<Object> all = new ArrayList<>(List.of("TYPE", "GAME_MOVE", "FIGURE_COLOR", colour, "FROM_FIELD", from,
                    "FIGURE", piece, "TO_FIELD", to, "TO_FIGURE", captured, "TIME", time));
            all.addAll(List.of(more));
            send(all.toArray());
        }
    }

    /** The app's network: a relay from url_root's port to the stand-in, cut and restored by the test. */
    private static class Network implements Runnable {
        private ServerSocket listener;
        private Thread relay;
        /**
         * Both sides of every relayed connection; the relay thread adds and the test thread
         * closes, hence the copy-on-write list.
         */
        private final List<Socket> open = new CopyOnWriteArrayList<>();

        void up() throws IOException {
            listener = new ServerSocket();
            // Reuse lets up bind again right after down.
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress("127.0.0.1", 8765));
            relay = new Thread(this);
            relay.start();
        }

        /**
         * The port is free only once the relay's thread has left accept: until then the kernel keeps the
         * closed listener listening, and up() could not bind. Its last connections are cut after it.
         */
        void down() throws InterruptedException {
            close(listener);
            relay.join();
            for (Socket socket : open) {
                close(socket);
            }
            open.clear();
        }

        @Override
        public void run() {
            // Kept in a local, so this thread serves the listener it was started for.
            ServerSocket from = listener;
            try {
                while (true) {
                    // Each app connection gets a new connection to the server and one pipe thread
                    // each way; if the server is unreachable, the exception ends the relay too.
                    Socket app = from.accept();
                    Socket server = new Socket("127.0.0.1", SERVER_PORT);
                    open.add(app);
                    open.add(server);
                    pipe(app, server);
                    pipe(server, app);
                }
            } catch (IOException closed) {
                // the network is down
            }
        }

        private static void pipe(Socket in, Socket out) {
            new Thread(() -> {
                try {
                    in.getInputStream().transferTo(out.getOutputStream());
                } catch (IOException ignored) {
                    // cut
                }
                // Both sockets close when one direction ends, so the other pipe's read fails and
                // it ends too.
                close(in);
                close(out);
            }).start();
        }

        private static void close(Closeable closeable) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
