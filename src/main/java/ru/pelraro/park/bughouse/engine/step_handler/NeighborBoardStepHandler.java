package ru.pelraro.park.bughouse.engine.step_handler;

import android.util.Log;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.websocket.GameContainer;

/**
 * Moves on the partner's board. Every promotion there places piece 4, and the neighbor timers are
 * stepped here.
 */
public class NeighborBoardStepHandler extends BaseStepHandler {
    private static final String LOG_TAG = NeighborBoardStepHandler.class.getSimpleName();

    public NeighborBoardStepHandler(BoardEngine myEngine, BoardEngine neighborEngine){
        this.myEngine = myEngine;
        this.neighborEngine = neighborEngine;
    }

    protected boolean handlePromotion(BaseMove baseMove){
        removePiece(baseMove);
        myEngine.putPromotionPiece(baseMove.getToField(), 4, baseMove.getFromColor());
        if(baseMove.getCapturedPiece() != -1){
            if(baseMove.getFromColor() == myEngine.getMyColor())
                neighborEngine.putMyPool(baseMove.getCapturedPiece());
            else
                neighborEngine.putEnemyPool(baseMove.getCapturedPiece());
        }
        // With no current game the timers are not stepped; this is only logged.
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getGameTimersManager().getNeighborBoardsTimersManager().step();
        } else {
            Log.e(LOG_TAG, "game == null");
        }
        return true;
    }

    protected boolean isPromotion(BaseMove baseMove){
        // Checks the moving piece code in the move, not the piece found on the board.
        return (myEngine.isLastLine(baseMove) && baseMove.getSelectedPiece() == 0);
    }
}
