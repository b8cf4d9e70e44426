/*
 * Applies a board snapshot from the server to the running game. parseBoard() splits it into the
 * player's board and the partner board. For each board it writes every listed square, replaces
 * both piece pools, and sends the clock times and the side to move to that board's view timers
 * manager. All state lives in the Game held by GameContainer, and the parser keeps none. With no
 * game the snapshot is only logged, and a malformed field aborts with JSONException partway
 * through.
 */
package ru.pelraro.park.bughouse.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.BoardConstants;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseBoardsTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseViewBoardsTimersManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.Message;

public class BoardParser {

    /*
    /parse json board from server and resets boards with this json
     */

    private static final String LOG_TAG = BoardParser.class.getSimpleName();

    public BoardParser(){
        Log.e(LOG_TAG, "BoardParser");
    }

    /**
     * Expects MY_BOARD and PARTNER_BOARD keys, each read as a string and parsed again into its own
     * object. My board is fully applied before the partner board is read, so a JSONException on
     * the partner board leaves my board already updated.
     */
    public void parseBoard(JSONObject boardJson) throws JSONException{

        Log.e(LOG_TAG, "parseBoard");

        Game game = GameContainer.getGame();

        if (game != null) {
            JSONObject myJsonBoard = new JSONObject(boardJson.getString(Message.Param.MY_BOARD.toString()));
            BoardEngine myBoardEngine = game.getEngine().getMyEngine();
            GameTimersManager.TimerSide myBoardSide = GameTimersManager.TimerSide.MY_BOARD;
            handleBoard(myJsonBoard, myBoardEngine, myBoardSide);

            // The partner board goes through the same steps with the neighbor engine; the
            // NEIGHBOR_BOARD side selects which timers manager setTimerStep updates.
            JSONObject neighborJsonBoard = new JSONObject(boardJson.getString(Message.Param.PARTNER_BOARD.toString()));
            BoardEngine neighborEngine = game.getEngine().getNeighborEngine();
            GameTimersManager.TimerSide neighborBoardSide = GameTimersManager.TimerSide.NEIGHBOR_BOARD;
            handleBoard(neighborJsonBoard, neighborEngine, neighborBoardSide);
        } else {
            Log.e(LOG_TAG, "game == null");
        }

    }

    //PRIVATE METHODS

    private void handleBoard(JSONObject boardJson,
                             BoardEngine boardEngine,
                             GameTimersManager.TimerSide timerSide) throws JSONException {
        Log.e(LOG_TAG, "handleBoard");

        // Board, players and status must all be present, or a JSONException stops the update
        // before any square changes.
        JSONArray jsonBoard = boardJson.getJSONArray(Message.Param.BOARD.toString());
        JSONArray jsonPlayers = boardJson.getJSONArray(Message.Param.PLAYERS.toString());
        String status = boardJson.getString(Message.Param.STATUS.toString());

        // Squares are written before players, so if reading a player fails, the board already
        // shows the new position while its pools and clocks keep their old values.
        replaceOnReceivedBoard(jsonBoard, boardEngine);

        handleBoardPlayers(jsonPlayers, boardEngine, timerSide);
    }

    private void handleBoardPlayers(JSONArray jsonPlayers,
                                    BoardEngine boardEngine,
                                    GameTimersManager.TimerSide timerSide) throws JSONException {
        Log.e(LOG_TAG, "handleBoardPlayers");

        // With no matching player entries, both clocks are sent as 0 and the player's side is
        // marked as not to move.
        boolean move = false;
        long myTime = 0;
        long neighborTime = 0;

        for (int i = 0; i < jsonPlayers.length(); ++i) {
            JSONObject player = jsonPlayers.getJSONObject(i);
            Log.d("parseBoard", "player: " + player.toString());
            // Type, status, time and pool are required in each entry and throw if missing; colour
            // and move use opt and default to 0 and false.
            String type = player.getString(Message.Param.PLAYER.toString());
            String status = player.getString(Message.Param.STATUS.toString());
            int color = player.optInt(Message.Param.COLOR.toString());
            long countTime = player.getLong(Message.Param.TIME.toString());
            JSONArray jsonPool = player.getJSONArray(Message.Param.POOL.toString());

            // ME and PARTNER are handled alike, as are RIVAL and PARTNER_RIVAL, so one routine
            // serves both boards.
            if (type.equals(Message.PlayerType.ME.toString()) || type.equals(Message.PlayerType.PARTNER.toString())) {
                replaceOnReceiverPool(boardEngine.getMyPool(), jsonPool);
                // move is sticky: once any own-side entry reports true, later entries cannot clear
                // it, while myTime keeps the last own-side entry's time.
                if (!move) {
                    move = player.optBoolean(Message.Param.MOVE.toString());
                }
                myTime = countTime;
            }
            // Opponent entries fill the enemy pool and give neighborTime; a type matching neither
            // pair is ignored.
            if (type.equals(Message.PlayerType.RIVAL.toString()) || type.equals(Message.PlayerType.PARTNER_RIVAL.toString())) {
                replaceOnReceiverPool(boardEngine.getEnemyPool(), jsonPool);
                neighborTime = countTime;
            }

        }

        // Example: an own entry with time 30000 and move true plus a rival with 45000 gives
        // setTimerStep(true, side, 30000, 45000).
        setTimerStep(move, timerSide, myTime, neighborTime);
    }

    /**
     * Converts side-relative times into white and black times using the engine's own colour.
     * Example: colour BLACK, myTime 30000 and neighborTime 45000 give white 45000 and black 30000.
     */
    public void setTimerStep(boolean move, GameTimersManager.TimerSide timerSide, long myTime, long neighborTime) {
        Log.e(LOG_TAG, "setTimerStep");

        Game game = GameContainer.getGame();
        if (game != null) {
            GameTimersManager gameTimersManager = game.getGameTimersManager();
            BaseViewBoardsTimersManager baseViewBoardsTimersManager = null;

            // Each case sets the turn from the move flag; an unknown colour leaves it on white.
            BaseBoardsTimersManager.Turn turn = BaseBoardsTimersManager.Turn.WHITE_TURN;
            long whiteTime = 0;
            long blackTime = 0;

            switch (timerSide) {
                case MY_BOARD:
                    baseViewBoardsTimersManager = gameTimersManager.getMyBoardsTimersManager();
                    // Any colour other than WHITE or BLACK leaves both times at 0 and the turn on
                    // white.
                    int myColor = game.getMyBoard().getEngine().getMyColor();

                    // Colour is read from game.getMyBoard()'s engine, not from the BoardEngine
                    // that handleBoard just updated.
                    switch (myColor) {
                        case BoardConstants.WHITE:
                            // Example: colour WHITE, move true, myTime 30000 and neighborTime
                            // 45000 give white 30000, black 45000 and WHITE_TURN; with move false
                            // the turn is BLACK_TURN.
                            whiteTime = myTime;
                            blackTime = neighborTime;
                            if (move)
                                turn = BaseBoardsTimersManager.Turn.WHITE_TURN;
                            else
                                turn = BaseBoardsTimersManager.Turn.BLACK_TURN;
                            break;

                        case BoardConstants.BLACK:
                            whiteTime = neighborTime;
                            blackTime = myTime;
                            if (move)
                                turn = BaseBoardsTimersManager.Turn.BLACK_TURN;
                            else
                                turn = BaseBoardsTimersManager.Turn.WHITE_TURN;
                            break;

                        default:
                            Log.e(LOG_TAG, "noColor");
                            break;
                    }

                    break;
                case NEIGHBOR_BOARD:
                    baseViewBoardsTimersManager = gameTimersManager.getNeighborBoardsTimersManager();

                    // As on my board: move means the partner's side is to move.
                    int neighborColor = game.getNeighborBoard().getEngine().getMyColor();
                    // Colour comes from game.getNeighborBoard()'s engine; the branches below set
                    // only BLACK_TURN and leave the preset WHITE_TURN otherwise, which gives the
                    // same mapping as on my board.
                    switch (neighborColor) {
                        case BoardConstants.WHITE:
                            whiteTime = myTime;
                            blackTime = neighborTime;
                            if (!move)
                                turn = BaseBoardsTimersManager.Turn.BLACK_TURN;
                            break;

                        case BoardConstants.BLACK:
                            whiteTime = neighborTime;
                            blackTime = myTime;
                            if (move)
                                turn = BaseBoardsTimersManager.Turn.BLACK_TURN;
                            break;

                        default:
                            Log.e(LOG_TAG, "noColor");
                            break;
                    }


                    break;
                default:
                    Log.e(LOG_TAG, "baseViewBoardsTimersManager == null");
            }

            // A single call hands over the turn and both clocks, so the chosen side's timers
            // manager receives them together.
            baseViewBoardsTimersManager.postUpdateTimers(turn, whiteTime, blackTime);

        } else
            Log.e(LOG_TAG, "game == null");

    }


    /**
     * Overwrites pool counts in place; unless the sizes match exactly, nothing changes and only a
     * log is written. Each entry's FIGURE value picks the slot, not its position: an entry with
     * FIGURE 2 and FIGURE_COUNT 1 sets pool[2] = 1 wherever it appears. A slot that no entry names
     * keeps its old count, and a FIGURE outside the pool range throws after earlier slots were
     * written.
     */
    private void replaceOnReceiverPool(int[] pool, JSONArray jsonPool) throws JSONException{
        Log.e(LOG_TAG, "replaceOnReceiverPool");

        if (pool.length == jsonPool.length()){
            for (int i = 0; i < pool.length; ++i){
                JSONObject jsonFigure = jsonPool.getJSONObject(i);
                int figureIndex = jsonFigure.getInt(Message.Param.FIGURE.toString());
                int figureCount = jsonFigure.getInt(Message.Param.FIGURE_COUNT.toString());
                pool[figureIndex] = figureCount;
            }
        }
        else {
            Log.e(getClass().toString(), "bad pool size");
        }
    }

    /**
     * The array position is the square index passed to putPiece, so the element at position 3 goes
     * to square 3. Each element needs both FIGURE and FIGURE_COLOR. Squares past the array's
     * length are untouched, and an error midway leaves the earlier squares already replaced.
     */
    private void replaceOnReceivedBoard(JSONArray jsonBoard,
                                        BoardEngine boardEngine) throws JSONException {
        for (int i = 0; i < jsonBoard.length(); ++i){
            JSONObject jsonCell = jsonBoard.getJSONObject(i);
            int type = jsonCell.getInt(Message.Param.FIGURE.toString());
            int color = jsonCell.getInt(Message.Param.FIGURE_COLOR.toString());
            boardEngine.getBoard().putPiece(i, type, color);
        }
    }

}
