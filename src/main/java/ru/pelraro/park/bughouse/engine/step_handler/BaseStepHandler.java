package ru.pelraro.park.bughouse.engine.step_handler;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KING;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LEFT_PASSANT;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LONG_KING_STEP_LENGTH;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LONG_PAWN_STEP_LENGTH;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.RIGHT_PASSANT;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE;

/**
 * Applies a move to myEngine. Captured pieces go to neighborEngine's pools, not this board's,
 * which passes them to the partner board.
 */
public abstract class BaseStepHandler {
    BoardEngine myEngine;
    protected BoardEngine neighborEngine;

    /**
     * A fromField of POOL marks a drop from the pool. Returns false only when handlePromotion does,
     * which leaves the move unfinished.
     */
    public boolean handleStep(BaseMove baseMove){
        if(moveFromBoard(baseMove)){
            if(isPromotion(baseMove)){
                return handlePromotion(baseMove);
            } else {
                removePiece(baseMove);
                putPiece(baseMove);
                // Passant runs before capture because detectPassant may set capturedPiece to 0 for
                // handleCapture to pass on.
                handlePassant(baseMove);
                handleCastle(baseMove);
                handleCapture(baseMove);
            }
        }
        else{
            handlePoolMove(baseMove);
            // A drop is a reply too, so an en passant chance lasts past it no longer.
            myEngine.resetPassantField();
        }
        return true;
    }

    private void putPiece(BaseMove baseMove){
        myEngine.putPiece(baseMove.getFromField(), baseMove.getToField(), baseMove.getSelectedPiece(),
                baseMove.getFromColor());
    }

    protected void removePiece(BaseMove baseMove){
        myEngine.removePiece(baseMove.getFromColor(), baseMove.getFromField());
    }

    private void handlePoolMove(BaseMove baseMove){
        int selectedPiece = baseMove.getSelectedPiece();
        // A ROOK dropped from the pool is recorded for castling, as it is in handleCastle.
        if(selectedPiece == ROOK){
            myEngine.rememberRookMoveFromPoolForCastle(baseMove);
        }

        // The pool that is reduced depends on whether the mover is this engine's own color.
        if(baseMove.getFromColor() == myEngine.getMyColor())
            myEngine.removeMyPool(selectedPiece);
        else
            myEngine.removeEnemyPool(selectedPiece);
        myEngine.putPiece(baseMove.getToField(), selectedPiece, baseMove.getFromColor());
    }

    private boolean moveFromBoard(BaseMove baseMove){
        return baseMove.getFromField() != POOL;
    }

    private void handleCapture(BaseMove baseMove){
        // -1 means nothing was captured.
        if(baseMove.getCapturedPiece() != -1){
            if(baseMove.getFromColor() == myEngine.getMyColor()){
                neighborEngine.putMyPool(baseMove.getCapturedPiece());
            } else{
                neighborEngine.putEnemyPool(baseMove.getCapturedPiece());
            }
        }
    }
    private boolean handleCastle(BaseMove baseMove){
        if(baseMove.getSelectedPiece() == ROOK){
            myEngine.rememberRookMoveForCastle(baseMove);
        }
        if(baseMove.getSelectedPiece() == KING){
            myEngine.rememberKingMoveForCastle(baseMove);
            // A two-field king move is a castle: from minus to equal to LONG_KING_STEP_LENGTH is
            // short, to minus from equal to LONG_KING_STEP_LENGTH is long.
            if(baseMove.getFromField() - baseMove.getToField() == LONG_KING_STEP_LENGTH){
                myEngine.shortCastle(baseMove);
                return true;
            }
            else if(baseMove.getToField() - baseMove.getFromField() == LONG_KING_STEP_LENGTH){
                myEngine.longCastle(baseMove);
                return  true;
            }
        }
        return false;
    }

    private void handlePassant(BaseMove baseMove){
        // Detect must run before set: detectPassant always resets the field, so a fresh double
        // step set first would be wiped.
        detectPassant(baseMove);
        setPassant(baseMove);
    }

    private void setPassant(BaseMove baseMove){ //if step is pawn double step, remember the passed field
        // A double pawn step spans LONG_PAWN_STEP_LENGTH fields (two rows of 8). The midpoint is
        // the skipped field, e.g. 8 and 24 give 16.
        if(baseMove.getSelectedPiece() == PAWN && Math.abs(baseMove.getFromField() - baseMove.getToField()) == LONG_PAWN_STEP_LENGTH){
            myEngine.setPassantField((baseMove.getFromField() + baseMove.getToField())/2, baseMove.getFromColor());
        }
    }

    private void detectPassant(BaseMove baseMove) { // check possible Passants with global variable and current position
        // En passant applies when a pawn lands on the stored field set by the other color. The
        // captured pawn sits beside fromField, on a side set by color and diagonal (difference
        // RIGHT_PASSANT or LEFT_PASSANT).
        if(baseMove.getSelectedPiece() == PAWN && baseMove.getToField() == myEngine.getPassant().getField() && baseMove.getFromColor() != myEngine.getPassant().getColor()){
            if(baseMove.getFromColor() == WHITE){
                if(rightPassant(baseMove))
                    myEngine.removePiece(myEngine.getEnemyColor(baseMove.getFromColor()), baseMove.getFromField() + 1);
                if(leftPassant(baseMove))
                    myEngine.removePiece(myEngine.getEnemyColor(baseMove.getFromColor()), baseMove.getFromField() - 1);
            }
            if(baseMove.getFromColor() == BLACK){
                if(rightPassant(baseMove))
                    myEngine.removePiece(myEngine.getEnemyColor(baseMove.getFromColor()), baseMove.getFromField() - 1);
                if(leftPassant(baseMove))
                    myEngine.removePiece(myEngine.getEnemyColor(baseMove.getFromColor()), baseMove.getFromField() + 1);
            }
            // The taken piece is a PAWN, so handleCapture sends a pawn to the neighbor pool.
            baseMove.setCapturedPiece(PAWN);
        }
        // Reset on every move, so a passant field lasts for one reply only.
        myEngine.resetPassantField();
    }

    private boolean rightPassant(BaseMove baseMove){
        return Math.abs(baseMove.getToField() - baseMove.getFromField()) == RIGHT_PASSANT;
    }

    private boolean leftPassant(BaseMove baseMove){
        return Math.abs(baseMove.getToField() - baseMove.getFromField()) == LEFT_PASSANT;
    }

    protected abstract boolean isPromotion(BaseMove baseMove);

    protected abstract boolean handlePromotion(BaseMove baseMove);




}
