/*
 * Handles moves on the player's own board and splits promotion by whose move it is. An enemy
 * promotion is placed at once. The player's own promotion takes two passes: the first stores the
 * move in the engine buffer and returns false. A call made while the engine's pawnPromotion holds
 * a piece places that piece, resets pawnPromotion to -1 and sends any captured piece to the
 * neighbor's pool.
 */
package ru.pelraro.park.bughouse.engine.step_handler;

import android.util.Log;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.QUEEN;

public class MyBoardStepHandler extends BaseStepHandler{
    public MyBoardStepHandler(BoardEngine myEngine, BoardEngine neighborEngine){
        this.myEngine = myEngine;
        this.neighborEngine = neighborEngine;
    }

    /**
     * Checks the piece on the board at fromField rather than the move's selected piece, and is
     * also true whenever pawnPromotion is not -1, so a pending choice routes the move here
     * whatever its fields.
     */
    protected boolean isPromotion(BaseMove baseMove){
        return ((myEngine.isLastLine(baseMove) && myEngine.pieceAt(baseMove.getFromField()) == PAWN) ||
                myEngine.getPawnPromotion() != -1);
    }

    private boolean isMyStep(BaseMove baseMove) {
        return myEngine.getMyColor() == baseMove.getFromColor();
    }

    protected boolean handlePromotion(BaseMove baseMove){
        // The pawn leaves fromField on every branch, including the first pass that returns false
        // and waits for a piece choice.
        removePiece(baseMove);
        if(!isMyStep(baseMove)){
            handleEnemyPromotion(baseMove);
            return true;
        } else {
            return handleMyPromotion(baseMove);
        }
    }

    private boolean handleMyPromotion(BaseMove baseMove){
        if(myEngine.getPawnPromotion() == -1){//if is first there is not promotion for step
            myEngine.setBufferBaseMove(baseMove);
            return false;
        } else {// if second  and more
            myEngine.putPromotionPiece(baseMove.getToField(), myEngine.getPawnPromotion(),
                    baseMove.getFromColor());
            myEngine.setPawnPromotion(-1);//reset promotion
            if(baseMove.getCapturedPiece() != -1){
                neighborEngine.putMyPool(baseMove.getCapturedPiece());
            }
            return true;
        }
    }

    private void handleEnemyPromotion(BaseMove baseMove){

        Log.d("checkPromo", "handleEnemyPromotion");
        int selectedPiece = baseMove.getSelectedPiece();
        // An enemy PAWN becomes a QUEEN; any other selected piece is placed as given.
        if(baseMove.getSelectedPiece() == PAWN)//if it usual pawn to queen
            selectedPiece = QUEEN;
        myEngine.putPromotionPiece(baseMove.getToField(), selectedPiece, baseMove.getFromColor());
        if(baseMove.getCapturedPiece() != -1)
            neighborEngine.putEnemyPool(baseMove.getCapturedPiece());
    }


}
