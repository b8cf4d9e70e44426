/*
 * Takes back the last move on the player's own board and resets that board's timers.
 * rememberLastMove must run first: it snapshots the timer values and the current time and copies
 * the move into lastMove, which stays null until then. undoMove then restores the board, the pools
 * and the castling flags through gameEngine's own and neighbor engines, and recomputes both clocks
 * from the time elapsed since the snapshot.
 */
package ru.pelraro.park.bughouse.engine.helper;

import android.util.Log;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.GameEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.helper.move.OfflineMove;
import ru.pelraro.park.bughouse.engine.helper.move.OnlineMove;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseBoardsTimersManager;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseViewBoardsTimersManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.EMPTY_COLOR;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KING;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LONG_KING_STEP_LENGTH;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.NUM_FIELDS;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE;

public class UndoMover {
    private GameEngine gameEngine;
    private BaseMove lastMove;
    /**
     * Timer snapshots are taken by rememberLastMove and split by the player's color into my,
     * enemy, friend and friend's-enemy values.
     */
    private long myRestTime;
    private long enemyRestTime;
    private long friendRestTime;
    private long friendEnemyRestTime;
    /**
     * This is the moment of the snapshot; undoMove subtracts it from the current time to get the
     * thinking time.
     */
    private long rememberTime;
    private long undoTime;
    private final static String LOG_TAG = "UndoMover";

    public UndoMover(GameEngine gameEngine){
        this.gameEngine = gameEngine;
    }

    public void undoMove(){
        Log.d("undoMove", "undoMove");
//получение параметров прошлого хода
        int fromColor = lastMove.getFromColor();
        int toColor   = lastMove.getToColor();
        int fromField = lastMove.getFromField();
        int toField   = lastMove.getToField();
        int selectedPiece  = lastMove.getSelectedPiece();
        int capturedPiece  = lastMove.getCapturedPiece();
        //отмена хода
        if(isStepFromPool(fromField)){  //определение откуда ходит фигура(с пула или нет)
            undoStepFromPool(selectedPiece, fromColor, toField);
        }
        else if(isStepFromBoard(fromField)) {
            returnPiece(fromField, selectedPiece, fromColor);
            // If a piece was taken, it goes back to the target field and is also removed from the
            // neighbor engine's pool, where the capture had placed it for the partner.
            if (hasBeenPieceCaptured(capturedPiece))
            {
                returnPiece(toField, capturedPiece, toColor);
                returnCapturedPieceFromNeighborPool(capturedPiece); //убирает возвращенную фигуру соперника из пула соседней доски
            }
            else {
                setEmptyField(toField);

            }
            // Castling flags are restored only after the pieces are back; undoCastle acts only
            // when the moved piece is a ROOK or a KING.
            undoCastle(selectedPiece, fromColor, fromField, toField);
        }

//Блок, связанный с настройкой времени на таймерах

        undoTime = System.currentTimeMillis();
        // For example, with myRestTime 120000, enemyRestTime 90000 and 3000 elapsed, my time
        // becomes 117000 and the enemy's becomes 93000.
        long timeOfThinking = undoTime - rememberTime;
        long myCurrentTime = myRestTime - timeOfThinking;
        long enemyCurrentTime = enemyRestTime + timeOfThinking;

        Game game = GameContainer.getGame();
        // Указывает игроку ход соперника
        BaseBoardsTimersManager.Turn turnForTimer = BaseBoardsTimersManager.Turn.WHITE_TURN;
        if (game != null) {
            BaseViewBoardsTimersManager ViewBoardTimerManager = game.getGameTimersManager().getMyBoardsTimersManager();
            int colorTouchPlayer = game.getMyBoard().getEngine().getMyColor();
            // For WHITE the two values swap, so the example passes 93000 as my time and 117000 as
            // the enemy's; BLACK keeps them, and any other color zeroes both.
            switch (colorTouchPlayer) {
                case WHITE:
                    turnForTimer = BaseBoardsTimersManager.Turn.WHITE_TURN;
                    myCurrentTime = enemyCurrentTime;
                    enemyCurrentTime = myRestTime - timeOfThinking;
                    break;
                case BLACK:
                    turnForTimer = BaseBoardsTimersManager.Turn.BLACK_TURN;
                    break;
                default:
                    myCurrentTime = 0;
                    enemyCurrentTime = 0;
                    break;
            }
            // The argument order is the enemy's time first, then my time.
            ViewBoardTimerManager.postUpdateTimers(turnForTimer, enemyCurrentTime, myCurrentTime);


        }else Log.e(LOG_TAG,"game == null");
    }

    public void rememberLastMove(BaseMove baseMove, int selectedPiece, int promotionPiece){
        Log.d("undoMove", "rememberLastMove");

        // GameContainer.getGame() is dereferenced without a null check, so a game must exist when
        // a move is remembered.
        GameTimersManager gameTimersManager = GameContainer.getGame().getGameTimersManager();
        long myBoardWhiteTimerCurrentTime = gameTimersManager.getMyBoardWhiteTimer().getCurrentTimeValue();
        long myBoardBlackTimerCurrentTime = gameTimersManager.getMyBoardBlackTimer().getCurrentTimeValue();

        long neighborWhiteTimerCurrentTime = gameTimersManager.getNeighborWhiteTimers().getCurrentTimeValue();
        long neighborBlackTimerCurrentTime = gameTimersManager.getNeighborBlackTimers().getCurrentTimeValue();

        int myColor = GameContainer.getGame().getMyBoard().getEngine().getMyColor();

        // A white player takes my board's white timer as its own and the black one as the enemy's;
        // the neighbor board is split the same way.
        myRestTime = myColor == WHITE? myBoardWhiteTimerCurrentTime : myBoardBlackTimerCurrentTime;
        enemyRestTime = myColor == WHITE? myBoardBlackTimerCurrentTime : myBoardWhiteTimerCurrentTime;
        friendRestTime = myColor == WHITE? neighborWhiteTimerCurrentTime : neighborBlackTimerCurrentTime;
        friendEnemyRestTime = myColor == WHITE? neighborBlackTimerCurrentTime : neighborWhiteTimerCurrentTime;

        rememberTime = System.currentTimeMillis();
        int typeOfGame = baseMove.getTypeOfGame();

        // A game type other than OFFLINE_GAME or ONLINE_GAME leaves lastMove from the previous
        // call unchanged.
        switch (typeOfGame){
            case BoardConstants.OFFLINE_GAME:
                OfflineMove offlineMove = (OfflineMove) baseMove;
                // The piece stored is the selectedPiece argument, not a value read from the move;
                // promotionPiece is kept but not read by undoMove.
                lastMove = new BaseMove(
                        offlineMove.getFromColor(),
                        offlineMove.getToColor(),
                        offlineMove.getFromField(),
                        selectedPiece,
                        offlineMove.getToField(),
                        offlineMove.getCapturedPiece(),
                        promotionPiece,
                        typeOfGame);

                break;
            case BoardConstants.ONLINE_GAME:
                OnlineMove onlineMove = (OnlineMove) baseMove;
                lastMove = new BaseMove(
                        onlineMove.getFromColor(),
                        onlineMove.getToColor(),
                        onlineMove.getFromField(),
                        selectedPiece,
                        onlineMove.getToField(),
                        onlineMove.getCapturedPiece(),
                        promotionPiece,
                        typeOfGame);

                break;
        }
    }

    private void setEmptyField(int toField){
        gameEngine.getMyEngine().getBoard().setEmptyField(toField);
    }

    private void putMyPool(int selectedPiece) {
        gameEngine.getMyEngine().putMyPool(selectedPiece);
    }

    /**
     * Undoing a rook drop is treated as that rook leaving toField, so Castle clears the matching
     * rook flag if toField is a starting rook field.
     */
    private void undoRookPool(int piece, int colorMoveFigure, int toField) {
        if (piece == ROOK) {
            gameEngine.getMyEngine().getKing().getCastle(colorMoveFigure).undoRookFromPool(toField);
        }
    }

    private void undoStepFromPool(int selectedPiece, int colorMoveFigure, int toField){
        Log.d("undoMove", "undoMove from Pool");
        setEmptyField(toField);   //отмена шага на свободное поле
        putMyPool(selectedPiece); //возврат фигуры в пул
        undoRookPool(selectedPiece, colorMoveFigure, toField);
    }

    private void undoCastle(int selectedPiece, int colorMoveFigure, int fromField, int toField) {
        undoRook(selectedPiece,colorMoveFigure,fromField);  //отмена хода ладьи
        undoKing(selectedPiece, colorMoveFigure, fromField, toField); //отмена хода короля
    }

    /**
     * undoKingMoveForCastle runs for every king move with its origin field; the castling undo runs
     * only for a shift of exactly two fields, for example white 59 to 57 is short.
     */
    private void undoKing(int selectedPiece, int colorMoveFigure, int fromField, int toField){//отмена хода короля
        if (selectedPiece == KING){
            gameEngine.getMyEngine().undoKingMoveForCastle(colorMoveFigure, fromField);
            // A king shift of two fields (LONG_KING_STEP_LENGTH) counts as castling, and its
            // direction picks which castling is undone, as in BaseStepHandler.handleCastle:
            // a decrease of two is short, an increase of two is long.
            if (fromField - toField == LONG_KING_STEP_LENGTH)
                gameEngine.getMyEngine().undoShortCastle(colorMoveFigure);
            if (toField - fromField == LONG_KING_STEP_LENGTH)
                gameEngine.getMyEngine().undoLongCastle(colorMoveFigure);
        }
    }

    /**
     * This receives the move's origin field: a rook returning to a starting rook field, such as
     * white 63, sets that castling side's rook flag back to true.
     */
    private void undoRook(int selectedPiece, int colorMoveFigure, int toField){
        if (selectedPiece == ROOK)
            gameEngine.getMyEngine().getKing().getCastle(colorMoveFigure).undoRookMove(toField);
    }

    private void returnPiece(int fromField, int selectedPiece, int colorMoveFigure) {
        //возврат фигуры на поле
        gameEngine.getMyEngine().getBoard().putPiece(fromField,selectedPiece,colorMoveFigure);
    }

    private void returnCapturedPieceFromNeighborPool(int piece) {
        gameEngine.getNeighborEngine().removeMyPool(piece);
    }

    /**
     * Piece codes are 0..5, so any value other than EMPTY_COLOR (-1) counts as a capture.
     */
    private boolean hasBeenPieceCaptured(int capturedPiece) {
        // проверка, взяли ли фигуру на предыдущем шаге
        return capturedPiece != EMPTY_COLOR;
    }

    private boolean isStepFromBoard(int toField) {
        // проверка, ходит ли фигура с игрового поля
        return (toField >= 0 && toField < NUM_FIELDS);
    }

    private boolean isStepFromPool(int fromField) {
        return (fromField == POOL);
    }
}
