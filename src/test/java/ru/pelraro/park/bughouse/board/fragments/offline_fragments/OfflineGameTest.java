/*
 * Drives the offline bughouse game through MainActivity under Robolectric and checks it only by
 * what the screen shows, draws and plays. Each test starts from openLocalGameplay, which signs in
 * a user, clears GameContainer's static game and opens the game from the drawer. It keeps the
 * pager and the Game it created in fields that the tests and stopTheBots share. Taps are aimed
 * with cell, which finds the board from the square fills of one drawn frame, and results are read
 * back from later frames through selectedAt and ringAt, or from the engines. Bot moves arrive from
 * other threads in real time, so tests that need them wait with waitFor, while the clocks follow
 * the main looper's fake time.
 */
package ru.pelraro.park.bughouse.board.fragments.offline_fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.ColorTheme;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.GameEngineTest;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseBoardsTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseBoardsTimersManager.Turn;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer;
import ru.pelraro.park.bughouse.utils.SoundManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the offline game does, started as a user starts it: MainActivity's drawer, "Local gameplay",
 * then taps on the board views, looked at through what they draw. The bots move at random, in real
 * time; every assertion holds for any of their choices.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * localGameplay sets these and sets them again each time a test opens a new game, so later
     * steps must read them after that call.
     */
    private PagerBoardOfflineFragment pager;
    private Game game;

    @Before
    public void openLocalGameplay() {
        app = RuntimeEnvironment.getApplication();
        // A stored account plus the PROFILE preferences give MainActivity a signed-in user;
        // USERNAME is the name the first test expects on my side of the board.
        AccountManager.get(app).addAccountExplicitly(new Account("alice", "ru.pelraro.park.bughouse.account"), "secret", null);
        app.getSharedPreferences("PROFILE", Context.MODE_PRIVATE).edit().putString("USERNAME", "alice").putString("SCORE", "1200")
                .putString("PHOTO_URI", "").putBoolean("IS_NEED_SHOW_GREETING_DIALOG_FLAG", false).commit();
        // GameContainer holds its game and offline result in static state that outlives a test, so
        // both are cleared before the activity is built.
        GameContainer.clearGame();
        GameContainer.setOfflineGameResult(null);
        // setup() takes the activity through create, start and resume, so the drawer exists before
        // localGameplay clicks it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        localGameplay();
    }

    @After
    public void stopTheBots() {
        // A finished engine stops the bot threads, so none of them moves in a later test.
        if (game != null) {
            game.getEngine().finishGame();
        }
        GameContainer.clearGame();
        // The hidden-app test turns GameService's static flag off; setting it back keeps the next
        // test's activity counted as visible.
        GameService.isActivityActive.set(true);
    }

    private void localGameplay() {
        // The drawer's items sit in the ListView that holds its header, so the header's parent is
        // the list to click.
        ListView items = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();
        shadowOf(items).performItemClick(NavigationDrawer.OFFLINE_GAME_POSITION);
        // Idling runs the fragment transaction and whatever it posts; only then are the pager
        // fragment and GameContainer's game there to read.
        idle();
        pager = (PagerBoardOfflineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        game = GameContainer.getGame();
    }

    private static void idle() {
        // Moves the main looper's fake clock on by one second and runs what falls due, so the game
        // clocks also advance by that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits in real time for the bot threads, running what they post to the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 120 times, 100 ms apart, about 12 s of real time; each pass idles the main
        // looper, so results the bot threads posted are applied before the next check.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold when the loop gives up.
        assertTrue(done.getAsBoolean());
    }

    private static View board(Fragment fragment) {
        return fragment.getView().findViewById(R.id.chessboard);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private BaseBoardsTimersManager myClocks() {
        return game.getGameTimersManager().getMyBoardsTimersManager();
    }

    /** What one frame of the view draws. */
    private static ShadowCanvas draw(View board) {
        // The bitmap is sized to the laid-out view, and the ShadowCanvas records each rect, circle
        // and text call, which the helpers below search.
        Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(canvas);
        return shadowOf(canvas);
    }

    /** The centre of the square drawn in column col and row row (0 = bottom), from the squares' fills. */
    private static PointF cell(View board, int col, int row) {
        ShadowCanvas drawn = draw(board);
        // left and top become the least corner over all square fills, that is the board's
        // top-left, and size is the width of the last square fill seen.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, size = 0;
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
            int color = r.paint.getColor();
            // Only the theme's two square colours count, so pool slots and other fills drawn on
            // the view do not shift the corner.
            if (color == ColorTheme.getInstance().getColor(0) || color == ColorTheme.getInstance().getColor(1)) {
                left = Math.min(left, r.left);
                top = Math.min(top, r.top);
                size = r.right - r.left;
            }
        }
        // Row 0 is drawn lowest, so y counts down from row 7 at the top: with left 0, top 0 and
        // size 100, cell(4, 1) is (450, 650) and cell(0, 7) is (50, 50).
        return new PointF(left + (col + 0.5f) * size, top + (7.5f - row) * size);
    }

    /** The selection is filled grey, a board square or a pool slot. */
    private static boolean selectedAt(View board, PointF p) {
        ShadowCanvas drawn = draw(board);
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent r = drawn.getDrawnRect(i);
            // Any grey rect that covers the point counts, so the point must lie inside one square
            // or slot.
            if (r.paint.getColor() == Color.GRAY && r.rect.contains(p.x, p.y)) return true;
        }
        return false;
    }

    /** Empty target squares get a ring. */
    private static boolean ringAt(View board, PointF p) {
        ShadowCanvas drawn = draw(board);
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent c = drawn.getDrawnCircle(i);
            // A circle centred within 2 px of the point counts, whatever its radius or paint,
            // which allows for rounding between cell's centre and the drawn one.
            if (Math.abs(c.centerX - p.x) < 2 && Math.abs(c.centerY - p.y) < 2) return true;
        }
        return false;
    }

    private static void tap(View board, PointF p) {
        // Down and up share one down time and come 10 ms apart, a single short tap; idle then runs
        // what the view posted in answer.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    @Test
    public void localGameplayShowsBothBoardsWithRunningClocksAndNamedBots() {
        MyBoardOfflineFragment mine = pager.getMyBoardOfflineFragment();
        NeighborBoardOfflineFragment partner = pager.neighborBoardOfflineFragment;
        assertNotNull(game);
        // Page 0 is my board; the swipe test moves the pager to page 1.
        assertEquals(0, pager.pager.getCurrentItem());
        assertEquals("alice", text(mine, R.id.my_username));
        assertEquals("Terminator[bot]", text(mine, R.id.enemy_username));
        assertEquals("Robocop[bot]", text(partner, R.id.my_username));
        assertEquals("R2-D2[bot]", text(partner, R.id.enemy_username));
        // Both boards are set up: 32 pieces, each drawn as two glyphs.
        assertEquals(64, draw(board(mine)).getTextHistoryCount());
        assertEquals(64, draw(board(partner)).getTextHistoryCount());

        // White moves first on my board, so after three seconds my clock shows a new value while
        // the enemy's still shows its full 5:00.
        String myClock = text(mine, R.id.my_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(myClock, text(mine, R.id.my_time));
        assertEquals("5:00", text(mine, R.id.enemy_time));
        // Which partner bot is on move when this runs is not fixed, so the check only needs one of
        // the two clocks to have left 5:00.
        assertTrue(!"5:00".equals(text(partner, R.id.my_time)) || !"5:00".equals(text(partner, R.id.enemy_time)));
    }

    @Test
    public void tappingMyPieceMarksItsTargetsAndTappingATargetMovesAndTheBotAnswers() throws Exception {
        View board = board(pager.getMyBoardOfflineFragment());
        BoardEngine engine = game.getMyBoard().getEngine();
        // The SoundManager keeps its SoundPool in the private field sp; the shadow of that pool
        // records which resources were played.
        Field sp = SoundManager.class.getDeclaredField("sp");
        sp.setAccessible(true);
        SoundPool sounds = (SoundPool) sp.get(activity.getSoundManager());

        // As the engine reads below, fields run from 0 at a8 to 63 at h1, so column c and row r
        // are field (7 - r) * 8 + c: e2 is 52 and e4 is 36.
        tap(board, cell(board, 4, 1));
        assertTrue(selectedAt(board, cell(board, 4, 1)));
        // From e2 the pawn reaches e3 and e4, both empty and ringed; e5 is out of its reach and
        // gets no ring.
        assertTrue(ringAt(board, cell(board, 4, 2)) && ringAt(board, cell(board, 4, 3)));
        assertFalse(ringAt(board, cell(board, 4, 4)));

        // Clearing the flag first means a true wasInvalidated below can only come from the move's
        // redraw.
        shadowOf(board).clearWasInvalidated();
        tap(board, cell(board, 4, 3));
        // White (colour 1) now has a pawn (piece 0) on e4, and e2 is empty.
        assertEquals(0, engine.pieceAt(1, 36));
        assertEquals(-1, engine.pieceAt(52));
        // The tap is handled once: the pawn that just moved is not selected again.
        assertFalse(selectedAt(board, cell(board, 4, 3)));
        assertTrue(shadowOf(board).wasInvalidated());
        assertEquals(Turn.BLACK_TURN, myClocks().getTurn());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.step_sound));

        // The bot plays black from its own thread, and the turn comes back to white only once its
        // move is applied; that move's colour is 0, black.
        waitFor(() -> myClocks().getTurn() == Turn.WHITE_TURN);
        assertEquals(0, engine.getLastBaseMove().getFromColor());
    }

    @Test
    public void aPoolPieceTappedAndThenASquareIsDroppedThere() throws Exception {
        View board = board(pager.getMyBoardOfflineFragment());
        BoardEngine engine = game.getMyBoard().getEngine();
        // A knight in my pool, as the partner board's capture hands it over.
        engine.putMyPool(1);
        // Legal moves are recomputed after the pool changes, so the drop is on offer when the slot
        // is tapped.
        engine.findLegalMoves(1);
        // Slot 1 is drawn with its count in a circle at its top right corner.
        ShadowCanvas drawn = draw(board);
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        // The square size is the distance between two neighbouring centres.
        float size = cell(board, 1, 0).x - cell(board, 0, 0).x;
        // The slot's centre is taken 0.4 squares left of its count circle, half a square above the
        // view's bottom edge.
        PointF slot = new PointF(drawn.getDrawnCircle(0).centerX - 0.4f * size, board.getHeight() - size / 2);

        tap(board, slot);
        assertTrue(selectedAt(board, slot));
        assertTrue(ringAt(board, cell(board, 4, 3)));
        // A drop only targets empty squares: e4 is ringed, while e2, which holds my pawn, is not.
        assertFalse(ringAt(board, cell(board, 4, 1)));

        tap(board, cell(board, 4, 3));
        // A white knight (piece 1) now stands on e4, and the knight count in my pool is back to 0.
        assertEquals(1, engine.pieceAt(1, 36));
        assertEquals(0, engine.getMyPool()[1]);
        assertEquals(Turn.BLACK_TURN, myClocks().getTurn());
        waitFor(() -> myClocks().getTurn() == Turn.WHITE_TURN);
    }

    @Test
    public void aPawnReachingTheLastRankIsPromotedToTheChosenPiece() {
        View board = board(pager.getMyBoardOfflineFragment());
        BoardEngine engine = game.getMyBoard().getEngine();
        // My pawn on a7 with a8 cleared.
        engine.removePiece(0, 0);
        engine.removePiece(0, 8);
        engine.putPiece(8, 0, 1);
        engine.findLegalMoves(1);

        // a7 is column 0, row 6, and a8 is row 7.
        tap(board, cell(board, 0, 6));
        tap(board, cell(board, 0, 7));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.choose_piece), shadowOf(dialog).getTitle().toString());
        assertEquals(4, shadowOf(dialog).getItems().length);
        // The move waits on the choice: until an item is clicked it is still white's turn.
        assertEquals(Turn.WHITE_TURN, myClocks().getTurn());
        // The second entry is the rook.
        shadowOf(dialog).clickOnItem(1);
        idle();
        // Field 0, a8, now holds a white rook (piece 3).
        assertEquals(3, engine.pieceAt(1, 0));
        assertEquals(Turn.BLACK_TURN, myClocks().getTurn());
    }

    @Test
    public void thePartnerBoardPlaysItselfItsCapturesReachMyPoolAndASwipeShowsIt() throws Exception {
        BoardEngine partner = game.getNeighborBoard().getEngine();
        // Black (my partner) has a bare king on a8 among three white knights: whatever white
        // plays, every black move takes a knight.
        partner.reset();
        // Fields 0, 1, 8 and 9 are a8, b8, a7 and b7; the white king stands far off on 63, h1.
        partner.putPiece(0, 5, 0);
        partner.putPiece(1, 1, 1);
        partner.putPiece(8, 1, 1);
        partner.putPiece(9, 1, 1);
        partner.putPiece(63, 5, 1);
        // Both colours' legal moves are recomputed for the new position, whichever bot moves next.
        partner.findLegalMoves(1);
        partner.findLegalMoves(0);

        BoardEngine mine = game.getMyBoard().getEngine();
        // The black partner's capture of a white knight has to show up as one knight in my white
        // pool.
        waitFor(() -> mine.getMyPool()[1] == 1);
        // The last partner move is black's (colour 0), and it took piece 1, a knight.
        assertEquals(0, partner.getLastBaseMove().getFromColor());
        assertEquals(1, partner.getLastBaseMove().getCapturedPiece());
        // My board shows the knight in my pool with its count.
        assertTrue(draw(board(pager.getMyBoardOfflineFragment())).getCirclePaintHistoryCount() > 0);

        View page = pager.pager;
        long t = SystemClock.uptimeMillis();
        float y = page.getHeight() / 2f;
        // A press 10 px inside the right edge, five 50 px steps left within 60 ms and a release
        // 260 px from the right edge make a fast leftward swipe, which the pager turns into the
        // next page.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() - 10, y, 0));
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, page.getWidth() - 10 - i * 50, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, page.getWidth() - 260, y, 0));
        idle();
        assertEquals(1, pager.pager.getCurrentItem());
        // The indicators swap backgrounds: my board's goes inactive and the partner's active.
        assertEquals(R.drawable.indicator_disactive, shadowOf(pager.indicatorMyBoard.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.indicator_active, shadowOf(pager.indicatorNeighborBoard.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aReCreatedScreenHoldsItsBoardsAsPagesAndThePartnerBotsKeepTakingTurns() throws Exception {
        // recreate() destroys the activity and builds a new one, so the fragments come back from
        // saved state.
        controller.recreate();
        idle();
        activity = controller.get();
        // Neither board fragment may come back at the top level; both must live only in the
        // pager's child manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof MyBoardOfflineFragment || f instanceof NeighborBoardOfflineFragment);
        pager = (PagerBoardOfflineFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        assertEquals(2, pager.getChildFragmentManager().getFragments().size());

        // One bot chain on the partner board: its moves go white, black, white...
        BoardEngine partner = game.getNeighborBoard().getEngine();
        for (int i = 0; i < 4; i++) {
            BaseMove last = partner.getLastBaseMove();
            // last is taken before the wait, so the lambda waits for a different move object, and
            // each new move must come from the other colour.
            waitFor(() -> partner.getLastBaseMove() != last);
            assertNotEquals(last.getFromColor(), partner.getLastBaseMove().getFromColor());
        }
        // My board waits for me: no bot plays my side.
        assertEquals(-1, game.getMyBoard().getEngine().getLastBaseMove().getFromField());
    }

    @Test
    public void aClockRunningOutWhileTheAppIsHiddenShowsTheResultOnReturn() throws Exception {
        // Hiding the activity starts services; the loop skips started-service intents until it
        // finds the one with the ACTIVITY_HIDE action.
        controller.pause().stop();
        Intent hide = shadowOf(app).getNextStartedService();
        while (!"ACTIVITY_HIDE".equals(hide.getAction())) {
            hide = shadowOf(app).getNextStartedService();
        }
        // Robolectric only records started services, so the test builds GameService and hands it
        // the intent itself.
        Robolectric.buildService(GameService.class, hide).create().startCommand(0, 1);
        // Waits in real time until the service has marked the activity as not active.
        waitFor(() -> !GameService.isActivityActive.get());
        // Five minutes and one second of looper time let my 5:00 clock run out while the app is
        // hidden, after which no game is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertNull(GameContainer.getGame());

        // Back in front, the stored result appears as the timeout dialog.
        controller.start().resume();
        idle();
        assertEquals(activity.getString(R.string.result_game_dialog_timeout),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aFlagFallOrACheckmateEndsTheGameWithItsResult() throws Exception {
        // Left alone, a clock runs out; the game service hands the result to the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        // The end of the game arrives as a started-service intent with this action, and
        // GameService run with it shows the dialog.
        Intent finish = shadowOf(app).getNextStartedService();
        while (!"SHOW_OFFLINE_GAME_FINISH".equals(finish.getAction())) {
            finish = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(GameService.class, finish).create().startCommand(0, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.result_game_dialog_timeout), shadowOf(timeout).getTitle().toString());
        String message = shadowOf(timeout).getMessage().toString();
        // The bots decide whose clock falls first, so the message may end in either the winner or
        // the loser text.
        assertTrue(message.endsWith(activity.getString(R.string.result_game_dialog_winner_text))
                || message.endsWith(activity.getString(R.string.result_game_dialog_loser_text)));
        assertNull(GameContainer.getGame());
        timeout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A new game from the lobby: mate in one, my queen b6-b7 guarded by my king on c6
        // against the black king on a8.
        ListView items = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();
        shadowOf(items).performItemClick(NavigationDrawer.LOBBY_POSITION);
        idle();
        localGameplay();
        View board = board(pager.getMyBoardOfflineFragment());
        BoardEngine engine = game.getMyBoard().getEngine();
        // The arguments read as field, piece, colour triples in the order of the comment above: 0
        // is a8, 17 is b6 and 18 is c6.
        GameEngineTest.position(engine, 0, 5, 0, 17, 4, 1, 18, 5, 1);
        tap(board, cell(board, 1, 5));
        tap(board, cell(board, 1, 6));
        // The mate dialog is the first one after the timeout dialog, so the wait is for the latest
        // dialog to change.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != timeout);
        AlertDialog mate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.result_game_dialog_checkmate), shadowOf(mate).getTitle().toString());
        assertTrue(shadowOf(mate).getMessage().toString().endsWith(activity.getString(R.string.result_game_dialog_winner_text)));
        assertNull(GameContainer.getGame());

        // Mated myself, king a1 by the queen b2 and king c3: that game's clocks stop with it and
        // do not end the next game.
        mate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(items).performItemClick(NavigationDrawer.LOBBY_POSITION);
        idle();
        localGameplay();
        board = board(pager.getMyBoardOfflineFragment());
        engine = game.getMyBoard().getEngine();
        // Here the white king is on 56 (a1), and the black queen and king are on 49 (b2) and 42
        // (c3); the taps on a1 and b1 bring a new result dialog with no bot move in between.
        GameEngineTest.position(engine, 56, 5, 1, 49, 4, 0, 42, 5, 0);
        tap(board, cell(board, 0, 0));
        tap(board, cell(board, 1, 0));
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(mate, lost);
        assertNull(GameContainer.getGame());
        lost.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(items).performItemClick(NavigationDrawer.LOBBY_POSITION);
        idle();
        localGameplay();
        // 4:57 of looper time is short of this game's 5:00, so any end of the game now could only
        // come from an earlier game's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4).plusSeconds(57));
        assertTrue(game.getEngine().isGameInProcess());
    }

    @Test
    public void localGameplayDuringAGameAsksFirstAndKeepsTheGameUnlessConfirmed() {
        BoardEngine engine = game.getMyBoard().getEngine();
        // Removing the white pawn on 52 (e2) marks this game, so a kept game still shows that
        // square empty afterwards.
        engine.removePiece(1, 52);
        ListView items = (ListView) activity.getSideNavigation().getDrawerResult().getHeader().getParent();

        shadowOf(items).performItemClick(NavigationDrawer.OFFLINE_GAME_POSITION);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.finish_game_dialog_title), shadowOf(ask).getTitle().toString());
        // The negative button declines and leaves the running game as it was.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(-1, engine.pieceAt(52));
        assertTrue(game.getEngine().isGameInProcess());

        shadowOf(items).performItemClick(NavigationDrawer.OFFLINE_GAME_POSITION);
        idle();
        // Confirming finishes the engine, clears the container and goes to the lobby, not to a new
        // offline game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(engine.isGameFinish());
        assertNull(GameContainer.getGame());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof LobbyFragment);
    }

    @Test
    public void aTapSelectsTheSquareDrawnUnderItForEitherColour() {
        // White: my offline board. My rook stands at the bottom left, the enemy's at the top right.
        View white = board(pager.getMyBoardOfflineFragment());
        // h8 holds the enemy rook, which a tap must not select, and a1 holds my own rook.
        tap(white, cell(white, 7, 7));
        assertFalse(selectedAt(white, cell(white, 7, 7)));
        tap(white, cell(white, 0, 0));
        assertTrue(selectedAt(white, cell(white, 0, 0)));

        // Black: an online game's board, drawn turned round; my rook is at the bottom left again.
        game.getEngine().finishGame();
        GameContainer.clearGame();
        GameContainer.initLobby(app);
        GameContainer.getLobby().setMyColor(0);
        GameContainer.initGame(app, false, 5, "g1");
        game = GameContainer.getGame();
        game.getEngine().startGame();
        GameContainer.setIsGameStart(true);
        // The START_GAME broadcast is what opens the online board pager.
        activity.sendBroadcast(new Intent(WebSocketReceiver.broadcastFilter).putExtra("TYPE", "START_GAME"));
        idle();
        View black = board(((PagerBoardOnlineFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.mainLayout)).getMyBoardOnlineFragment());
        // cell reads the squares where they are drawn, so the same columns and rows hit the
        // corners of the turned-round board.
        tap(black, cell(black, 7, 7));
        assertFalse(selectedAt(black, cell(black, 7, 7)));
        tap(black, cell(black, 0, 0));
        assertTrue(selectedAt(black, cell(black, 0, 0)));
    }
}
