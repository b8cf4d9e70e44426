/*
 * Handles moves on the partner's board, where a promotion needs no choice. The pawn is removed and
 * a queen is placed. A captured piece goes to the neighbor engine's my or enemy pool according to
 * the mover's color, as in the base capture path.
 */
package ru.pelraro.park.bughouse.engine.step_handler;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.QUEEN;

/**
 * Moves on the partner's board. Every promotion there places a QUEEN. The neighbor timers are
 * stepped by the callers, as for every other move.
 */
public class NeighborBoardStepHandler extends BaseStepHandler {
    public NeighborBoardStepHandler(BoardEngine myEngine, BoardEngine neighborEngine){
        this.myEngine = myEngine;
        this.neighborEngine = neighborEngine;
    }

    protected boolean handlePromotion(BaseMove baseMove){
        removePiece(baseMove);
        myEngine.putPromotionPiece(baseMove.getToField(), QUEEN, baseMove.getFromColor());
        if(baseMove.getCapturedPiece() != -1){
            if(baseMove.getFromColor() == myEngine.getMyColor())
                neighborEngine.putMyPool(baseMove.getCapturedPiece());
            else
                neighborEngine.putEnemyPool(baseMove.getCapturedPiece());
        }
        return true;
    }

    protected boolean isPromotion(BaseMove baseMove){
        // Unlike the own-board handler, reads the piece from the move and has no pending-promotion
        // state.
        return (myEngine.isLastLine(baseMove) && baseMove.getSelectedPiece() == PAWN);
    }
}
