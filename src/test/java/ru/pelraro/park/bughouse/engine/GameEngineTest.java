/*
 * Starts an offline game as the game starter does and checks the bughouse rules through the
 * BoardEngine of each board: the opening setup, move generation with pins, drops from the pools,
 * promotion, castling, en passant, mate against a distant check, a flag fall and a resync from
 * server JSON. Every test begins from the game built in startOfflineGame; position() then replaces
 * a board's pieces and recomputes both colours' moves. Moves go through the GameEngine's step
 * handlers, so a capture on one board lands in the pool of the partner board, and UndoMover
 * reverses them. In these tests fields run 0..63 in rows of 8 with white (colour 1) starting on
 * 56..63, piece types are 0 pawn, 1 knight, 2 bishop, 3 rook, 4 queen, 5 king, -1 marks an empty
 * cell and -2 the source of a drop.
 */
package ru.pelraro.park.bughouse.engine;

import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.SettingConstant;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.helper.move.OfflineMove;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseBoardsTimersManager.Turn;
import ru.pelraro.park.bughouse.lobby.helper.Player;
import ru.pelraro.park.bughouse.utils.BoardParser;
import ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog.BaseResultGameDialogHelper;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the engine does, put together as the offline game starter and the board fragments do:
 * GameContainer.initGame -> GameEngine (two BoardEngines, step handlers, UndoMover) and the timers.
 */
@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
    private Application app;
    private Game game;
    private GameEngine engine;
    private BoardEngine my;
    private BoardEngine nb;

    @Before
    public void startOfflineGame() {
        // The same steps as OfflineGameStarter: offline lobby, me white, initGame, startGame.
        app = RuntimeEnvironment.getApplication();
        // Clears any game an earlier test left in the static container before a new one is built.
        GameContainer.clearGame();
        GameContainer.initLobby(app);
        MySharedPreferences prefs = GameContainer.getMySharedPreferences();
        // The offline lobby pairs the local player, taken from the stored profile, with the bots
        // named in the result tests.
        GameContainer.getLobby().offlineInstance(new Player(prefs.getUsername(), prefs.getScore(), prefs.getPhotoURI(), -1));
        // Colour 1 is white, so the engine of my board plays white and the neighbour engine is set
        // to black.
        GameContainer.getLobby().setMyColor(1);
        // The result tests read getOfflineGameResult, so one left by an earlier test must not
        // linger.
        GameContainer.setOfflineGameResult(null);
        GameContainer.initGame(app, true);
        game = GameContainer.getGame();
        engine = game.getEngine();
        // The engines and clocks are read only after startGame.
        engine.startGame();
        my = engine.getMyEngine();
        nb = engine.getNeighborEngine();
    }

    /** Clears the board and puts (field, type, colour) triples, then rebuilds the legal moves. */
    public static void position(BoardEngine b, int... cells) {
        // For example position(my, 59, 5, 1, 3, 5, 0) leaves only a white king on 59 and a black
        // king on 3.
        b.reset();
        for (int i = 0; i < cells.length; i += 3)
            b.putPiece(cells[i], cells[i + 1], cells[i + 2]);
        // Both colours are recomputed, since the tests read either side's moves without calling
        // findLegalMoves themselves.
        b.findLegalMoves(1);
        b.findLegalMoves(0);
    }

    private static BaseMove legal(BoardEngine b, int color, int from, int to) {
        // Returns the first listed move with these fields, or null when the generator did not
        // offer one.
        for (BaseMove m : b.getLegalMoves(color))
            if (m.getFromField() == from && m.getToField() == to)
                return m;
        return null;
    }

    private static long drops(BoardEngine b, int color, int piece) {
        // A drop has fromField -2, and getSelectedPiece gives the type taken from the pool.
        return b.getLegalMoves(color).stream().filter(m -> m.getFromField() == -2 && m.getSelectedPiece() == piece).count();
    }

    private void step(int color, int from, int to) {
        BaseMove m = legal(my, color, from, to);
        assertNotNull("not legal: " + from + "->" + to, m);
        // true means the move was completed; a promotion still waiting for its piece returns
        // false.
        assertTrue(engine.handleMyStep(m));
    }

    private int status(GameResult r) {
        // In these tests 0 comes out for a win and 1 for a loss.
        return new BaseResultGameDialogHelper().textOfflineStatus(r);
    }

    @Test
    public void newGameSetsUpBothBoardsAndClocks() {
        assertEquals(1, my.getMyColor());
        assertEquals(0, nb.getMyColor());
        for (BoardEngine b : new BoardEngine[]{my, nb}) {
            // King on 59 and queen on 60 for white, king on 3 and pawns from 8 to 15 for black, on
            // both boards.
            assertEquals(5, b.pieceAt(1, 59));
            assertEquals(4, b.pieceAt(1, 60));
            assertEquals(5, b.pieceAt(0, 3));
            assertEquals(0, b.pieceAt(0, 15));
            // 36 is in the middle of the board, empty at the start.
            assertEquals(-1, b.pieceAt(36));
            assertFalse(b.isGameFinish());
        }
        // The knight's jump from 57 and the pawn's double step from 52 are offered; the rook on 56
        // is blocked by its own pawn on 48.
        assertNotNull(legal(my, 1, 57, 40));
        assertNotNull(legal(my, 1, 52, 36));
        assertNull(legal(my, 1, 56, 48));
        // Sixteen pawn steps and four knight jumps, each once.
        assertEquals(20, my.getLegalMoves(1).size());
        assertEquals(300000, game.getGameTimersManager().getMyBoardWhiteTimer().getCurrentTimeValue());
        assertEquals(300000, game.getGameTimersManager().getNeighborBlackTimers().getCurrentTimeValue());
        // startGame marks the game as running.
        assertTrue(engine.isGameInProcess());
    }

    @Test
    public void illegalMovesAreNotOffered() {
        // White bishop 51 is pinned by the rook on 19; the black knight on 45 guards 60.
        position(my, 59, 5, 1, 51, 2, 1, 19, 3, 0, 45, 1, 0, 7, 5, 0);
        // 19, 51 and 59 share a column, so the bishop cannot leave it; no move goes to 60 or onto
        // the bishop's own field.
        for (BaseMove m : my.getLegalMoves(1))
            assertTrue(m.getFromField() != 51 && m.getToField() != 60 && m.getToField() != 51);
        // A king step to a free, unguarded field stays legal.
        assertNotNull(legal(my, 1, 59, 58));
    }

    @Test
    public void captureGoesToPartnerPoolAndDropsFollowTheRules() {
        // Kings only, so my board has nothing in the way of drops.
        position(my, 59, 5, 1, 3, 5, 0);
        // The partner (black on the neighbour board) takes a knight and promotes a pawn.
        position(nb, 59, 5, 1, 3, 5, 0, 36, 1, 1, 27, 0, 0, 50, 0, 0);
        // 27 to 36 is a diagonal pawn capture of the knight.
        engine.handleNeighborStep(legal(nb, 0, 27, 36));
        assertEquals(0, nb.pieceAt(0, 36));
        // The pool is indexed by piece type: the captured knight becomes one knight in my pool.
        assertEquals(1, my.getMyPool()[1]);
        // The pawn reaching 58 on the last row promotes.
        engine.handleNeighborStep(legal(nb, 0, 50, 58));
        // Promoted to a queen (type 4), and the pawn's old field is empty.
        assertEquals(4, nb.pieceAt(0, 58));
        assertEquals(-1, nb.pieceAt(50));
        // The engine leaves the neighbour clocks to its callers, as for every other move.
        assertEquals(Turn.WHITE_TURN, game.getGameTimersManager().getNeighborBoardsTimersManager().getTurn());

        // Adds a pawn to my pool; the moves must be recomputed before the drops show up.
        my.putMyPool(0);
        my.findLegalMoves(1);
        // 62 knight drops: every field but the two king fields.
        assertEquals(62, drops(my, 1, 1));
        // 48 pawn drops: fields 8 to 55, none of them occupied here.
        assertEquals(48, drops(my, 1, 0));
        for (BaseMove m : my.getLegalMoves(1))
            if (m.getFromField() == -2 && m.getSelectedPiece() == 0)
                assertTrue(m.getToField() >= 8 && m.getToField() < 56);
        OfflineMove drop = new OfflineMove(1, 0, -2, 0, 36, -1);
        // A drop from the pool is a completed move.
        assertTrue(engine.handleMyStep(drop));
        assertEquals(0, my.pieceAt(1, 36));
        assertEquals(0, my.getMyPool()[0]);
        // The pool's only pawn is used, so no pawn drops are left.
        assertEquals(0, drops(my, 1, 0));
        // 61 knight drops, since 36 is now taken.
        assertEquals(61, drops(my, 1, 1));

        // The undo works from the remembered move, so it must be recorded before undoMove.
        engine.getUndoMover().rememberLastMove(drop, 0, -1);
        engine.getUndoMover().undoMove();
        assertEquals(-1, my.pieceAt(36));
        // Undoing a drop empties the field and puts the pawn back in the pool.
        assertEquals(1, my.getMyPool()[0]);
    }

    @Test
    public void promotionIsBufferedThenCompletedAndUndone() {
        // White pawn on 9 can take the black rook on 0 diagonally and reach the last row.
        position(my, 59, 5, 1, 7, 5, 0, 9, 0, 1, 0, 3, 0);
        OfflineMove move = new OfflineMove(1, 0, 9, 0, 0, 3);
        assertNotNull(legal(my, 1, 9, 0));
        // No piece is chosen yet, so the engine buffers the move and reports it unfinished.
        assertFalse(engine.handleMyStep(move));
        assertEquals(move, my.getBufferBaseMove());
        // As BaseMainActivity.choosePromotionPieceOffline: the chosen piece completes the move.
        move.setSelectedPiece(4);
        my.setPawnPromotion(4);
        assertTrue(engine.handleMyStep(move));
        // The chosen queen stands on 0 and the pawn is gone from 9.
        assertEquals(4, my.pieceAt(1, 0));
        assertEquals(-1, my.pieceAt(9));
        // The chosen piece is reset to -1 once the promotion is done.
        assertEquals(-1, my.getPawnPromotion());
        // The captured rook (type 3) goes to the partner's pool on the neighbour board.
        assertEquals(1, nb.getMyPool()[3]);

        engine.getUndoMover().rememberLastMove(move, 0, 4);
        engine.getUndoMover().undoMove();
        // The undo brings back the pawn, the captured rook and the partner's pool count.
        assertEquals(0, my.pieceAt(1, 9));
        assertEquals(3, my.pieceAt(0, 0));
        assertEquals(0, nb.getMyPool()[3]);
    }

    @Test
    public void castlingBothWaysAndItsUndo() {
        // Both kings stand with both rooks on their starting fields, so each side can castle both
        // ways.
        position(my, 59, 5, 1, 56, 3, 1, 63, 3, 1, 3, 5, 0, 0, 3, 0, 7, 3, 0);
        // Exactly one move each way, with no castling move listed twice.
        assertEquals(1, my.getLegalMoves(1).stream().filter(m -> m.getFromField() == 59 && m.getToField() == 61).count());
        assertEquals(1, my.getLegalMoves(1).stream().filter(m -> m.getFromField() == 59 && m.getToField() == 57).count());
        OfflineMove shortCastle = new OfflineMove(1, 0, 59, 5, 57, -1);
        assertNotNull(legal(my, 1, 59, 57));
        assertTrue(engine.handleMyStep(shortCastle));
        // King from 59 to 57 and the rook from 56 to 58 beside it.
        assertEquals(5, my.pieceAt(1, 57));
        assertEquals(3, my.pieceAt(1, 58));
        assertEquals(-1, my.pieceAt(56));

        engine.getUndoMover().rememberLastMove(shortCastle, 5, -1);
        engine.getUndoMover().undoMove();
        assertEquals(5, my.pieceAt(1, 59));
        assertEquals(3, my.pieceAt(1, 56));
        assertEquals(-1, my.pieceAt(58));
        // The other rook on 63 is untouched by the castle or its undo.
        assertEquals(3, my.pieceAt(1, 63));
        my.findLegalMoves(1);
        // After the undo the castling right is back as well as the pieces.
        assertNotNull(legal(my, 1, 59, 57));

        // Black castles toward the rook on 7: king to 5, rook to 4.
        step(0, 3, 5);
        assertEquals(5, my.pieceAt(0, 5));
        assertEquals(3, my.pieceAt(0, 4));
        assertEquals(-1, my.pieceAt(7));
    }

    @Test
    public void castlingIsRefusedThroughCheckAndAfterARookMove() {
        // The black rook on 18 guards 58, which the short castle crosses.
        position(my, 59, 5, 1, 56, 3, 1, 63, 3, 1, 3, 5, 0, 18, 3, 0);
        // The crossed field is attacked, so that castle is refused while the other side stays
        // open.
        assertNull(legal(my, 1, 59, 57));
        assertNotNull(legal(my, 1, 59, 61));
        step(1, 63, 55);
        step(1, 55, 63);
        // The rook is back on 63, but having moved it has given up castling on that side.
        assertNull(legal(my, 1, 59, 61));
    }

    @Test
    public void enPassantTakesThePawnBesideAndFeedsThePartner() {
        // White pawn on 28, black pawn on 11 still on its starting row.
        position(my, 59, 5, 1, 7, 5, 0, 28, 0, 1, 11, 0, 0);
        step(0, 11, 27);
        // The double step skips 19, which becomes the en passant target.
        assertEquals(19, my.getPassant().getField());
        step(1, 28, 19);
        assertEquals(0, my.pieceAt(1, 19));
        // The captured pawn is removed from 27, not from the target field.
        assertEquals(-1, my.pieceAt(27));
        // The pawn taken en passant goes to the partner's pool.
        assertEquals(1, nb.getMyPool()[0]);

        // Drops are replies too: after one from each side the chance is gone.
        position(my, 59, 5, 1, 7, 5, 0, 28, 0, 1, 11, 0, 0);
        // Each side gets a knight to drop.
        my.putMyPool(1);
        my.putEnemyPool(1);
        step(0, 11, 27);
        assertTrue(engine.handleMyStep(new OfflineMove(1, 0, -2, 1, 40, -1)));
        assertTrue(engine.handleMyStep(new OfflineMove(0, 1, -2, 1, 16, -1)));
        // The white and black drops came between, so the pawn on 27 can no longer be taken en
        // passant.
        assertNull(legal(my, 1, 28, 19));
    }

    @Test
    public void mateOnEitherBoardNamesTheLoser() {
        // Black king 7 is mated by the queen on 15 guarded by the king on 23, on both boards.
        position(my, 23, 5, 1, 15, 4, 1, 7, 5, 0);
        position(nb, 23, 5, 1, 15, 4, 1, 7, 5, 0);
        // Black has no move and is mated.
        assertEquals(0, my.getLegalMoves(0).size());
        assertFalse(my.isNotCheckMate(0));
        // On my board the enemy loses (OfflineClickInterpreter), so I win.
        GameResult mine = my.checkMate(game.getMyBoard().getPair().getEnemy());
        // The loser on my board is the bot across from me.
        assertEquals("Terminator[bot]", mine.getLooser().getName());
        assertEquals(SettingConstant.CHECK_MATE, mine.getReason());
        assertEquals(0, status(mine));
        // One mate ends the whole game, on both boards.
        assertFalse(engine.isGameInProcess());
        assertTrue(my.isGameFinish() && nb.isGameFinish());
        // On the partner board my partner (black there) loses (NeighborBoardOfflineFragment), so I lose.
        GameResult partner = nb.checkMate(game.getNeighborBoard().getPair().getI());
        assertTrue(partner.isMyPartner());
        assertEquals(1, status(partner));
        // The container keeps the latest result, here the partner board's loss.
        assertEquals(partner, GameContainer.getOfflineGameResult());
        // A finished game ignores further moves.
        assertTrue(engine.handleMyStep(new BaseMove(1, 23, 5, 22, -1)));
        // The king step is reported handled, yet the board does not change.
        assertEquals(5, my.pieceAt(1, 23));
    }

    @Test
    public void distantCheckWithoutMovesIsNotMate() {
        // Rooks on 15 and 14 check along column 7 and shut the king on 63 in: no contact, so the
        // game goes on and a drop may block.
        position(my, 63, 5, 1, 15, 3, 0, 14, 3, 0, 0, 5, 0);
        // White has no moves, yet isNotCheckMate reports the game still open.
        assertEquals(0, my.getLegalMoves(1).size());
        assertTrue(my.isNotCheckMate(1));
        my.putMyPool(1);
        my.findLegalMoves(1);
        // Five knight drops: 23, 31, 39, 47 and 55, the fields of column 7 between the rooks and
        // the king.
        assertEquals(5, my.getLegalMoves(1).size());
        for (BaseMove m : my.getLegalMoves(1))
            assertTrue(m.getFromField() == -2 && m.getToField() % 8 == 7 && m.getToField() > 15);
    }

    @Test
    public void partnerFlagFallEndsTheGameAsALoss() {
        GameTimersManager timers = game.getGameTimersManager();
        // startTimers must run before the clocks tick.
        timers.startTimers();
        // My board gets 600000 each, twice the neighbour's 300000, so the neighbour clock runs out
        // first.
        timers.getMyBoardsTimersManager().updateTimers(Turn.WHITE_TURN, 600000, 600000);
        // One step on the neighbour board passes its turn to the partner, who plays black there,
        // so the partner's clock runs.
        timers.getNeighborBoardsTimersManager().step();
        // 301 seconds passes the partner's 300000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        GameResult result = GameContainer.getOfflineGameResult();
        assertNotNull(result);
        assertEquals("Robocop[bot]", result.getLooser().getName());
        assertTrue(result.isMyPartner());
        assertEquals(SettingConstant.TIME_OUT, result.getReason());
        assertEquals(1, status(result));
        assertFalse(engine.isGameInProcess());
        // The end of the game is handed on by starting a service with this action.
        assertEquals(ServiceEnums.ActionType.SHOW_OFFLINE_GAME_FINISH.toString(),
                shadowOf(app).getNextStartedService().getAction());
    }

    /**
     * Builds one board as the server sends it: 64 cells, two players, and for the first player two
     * pieces of poolPiece and the move.
     */
    private static JSONObject side(String me, String rival, long myTime, long rivalTime, int poolPiece, int... cells) throws JSONException {
        JSONArray board = new JSONArray();
        // Fills all 64 cells with empty ones first, so only the listed cells hold pieces.
        for (int i = 0; i < 64; i++)
            board.put(new JSONObject().put("FIGURE", -1).put("FIGURE_COLOR", -1));
        for (int i = 0; i < cells.length; i += 3)
            board.put(cells[i], new JSONObject().put("FIGURE", cells[i + 1]).put("FIGURE_COLOR", cells[i + 2]));
        JSONArray players = new JSONArray();
        for (int p = 0; p < 2; p++) {
            JSONArray pool = new JSONArray();
            for (int f = 0; f < 5; f++)
                pool.put(new JSONObject().put("FIGURE", f).put("FIGURE_COUNT", p == 0 && f == poolPiece ? 2 : 0));
            players.put(new JSONObject().put("PLAYER", p == 0 ? me : rival).put("STATUS", "PLAY").put("COLOR", 0)
                    .put("TIME", p == 0 ? myTime : rivalTime).put("POOL", pool).put("MOVE", p == 0));
        }
        return new JSONObject().put("BOARD", board).put("PLAYERS", players).put("STATUS", "PLAY");
    }

    @Test
    public void boardResyncFillsCellsPoolsAndClocks() throws JSONException {
        // MY_BOARD is passed as a JSON string and PARTNER_BOARD as an object; the assertions below
        // show both are read.
        new BoardParser().parseBoard(new JSONObject()
                .put("MY_BOARD", side("ME", "RIVAL", 120000, 90000, 2, 59, 5, 1, 3, 5, 0, 36, 4, 1).toString())
                .put("PARTNER_BOARD", side("PARTNER", "PARTNER_RIVAL", 80000, 70000, 1, 59, 5, 1, 3, 5, 0)));
        // The parser's updates are applied on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, my.pieceAt(1, 36));
        // 52 held a white pawn at the start; the resync replaces the whole board.
        assertEquals(-1, my.pieceAt(52));
        assertEquals(-1, nb.pieceAt(60));
        // Two bishops (type 2) in my pool and two knights in the partner's.
        assertEquals(2, my.getMyPool()[2]);
        assertEquals(2, nb.getMyPool()[1]);
        my.findLegalMoves(1);
        // 36 to 0 is a free diagonal, so the resynced queen gets its moves.
        assertNotNull(legal(my, 1, 36, 0));
        // 61 bishop drops: 64 fields minus 59, 3 and 36.
        assertEquals(61, drops(my, 1, 2));
        GameTimersManager timers = game.getGameTimersManager();
        assertEquals(120000, timers.getMyBoardWhiteTimer().getCurrentTimeValue());
        assertEquals(90000, timers.getMyBoardBlackTimer().getCurrentTimeValue());
        assertEquals(Turn.WHITE_TURN, timers.getMyBoardsTimersManager().getTurn());
        assertEquals(80000, timers.getNeighborBlackTimers().getCurrentTimeValue());
        assertEquals(70000, timers.getNeighborWhiteTimers().getCurrentTimeValue());
        // The partner plays black there and is to move.
        assertEquals(Turn.BLACK_TURN, timers.getNeighborBoardsTimersManager().getTurn());
        try {
            // Without BOARD the parse throws JSONException.
            new BoardParser().parseBoard(new JSONObject().put("MY_BOARD", new JSONObject()));
            fail();
        } catch (JSONException expected) {
            // The failed parse leaves the earlier resync on the board.
            assertEquals(4, my.pieceAt(1, 36));
        }
    }
}
