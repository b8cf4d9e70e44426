/*
 * Keeps drop counts for the board's own color and for its opponent, five piece types each, and
 * lists legal drops. Every piece type with a nonzero count is tried on every empty square, pawns
 * are kept off the first and last rows, and each drop is placed on the board and kept only if the
 * dropping side's king stays safe.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.NUM_FIELDS;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;

public class Pool {

    private BoardState board;
    private KingSafeChecker safeChecker;
    /**
     * Indexed by piece code 0 to 4; each slot holds how many of that piece the side can drop, so
     * put and pull must receive codes in that range.
     */
    private int[] enemyPool;
    private int[] myPool;

    public Pool (BoardState board, KingSafeChecker safeChecker) {
        this.board = board;
        this.safeChecker = safeChecker;
        enemyPool = new int[5];
        myPool = new int[5];
    }

    public ArrayList<BaseMove> possibleMove(int color) {
        ArrayList<BaseMove> possiblePoolMoves = new ArrayList<>();
        for (int pieceType = 0; pieceType <= 4; ++pieceType) {
            // Piece types with a zero count are skipped; no type above 4 is ever tried.
            if (getPool(color)[pieceType] == 0) {
                continue;
            }
            for (int index = 0; index < NUM_FIELDS; ++index) {
                // Drops go only onto empty squares.
                if (board.emptyField(index / 8, index % 8) && !pawnRestriction(pieceType, index)) {
                    board.putPiece(index, pieceType, color);
                    if (safeChecker.kingSafe(color)) {
                        // A source of POOL marks a drop rather than a board move, and the captured
                        // value is -1.
                        possiblePoolMoves.add(new BaseMove(color, POOL, pieceType, index, -1));
                    }
                    // Clears the trial square again with -1, which leaves the board as it was
                    // before the drop.
                    board.putPiece(index, -1, board.getEnemyColor(color));
                }
            }
        }
        return possiblePoolMoves;
    }

    private int[] getPool(int color) {
        return board.getMyColor() == color ? myPool : enemyPool;
    }

    /**
     * Returns the array itself, so a caller's changes alter the live pool.
     */
    public final int[] getMyPool() {
        return myPool;
    }

    public int[] getEnemyPool() {
        return enemyPool;
    }

    public void putIntoMyPool(int piece) {
        ++myPool[piece];
    }

    public void putIntoEnemyPool(int piece) {
        ++enemyPool[piece];
    }

    public void pullFromMyPool(int piece) {
        // Decrements with no lower bound, so callers must pull only a piece whose count is above
        // zero.
        --myPool[piece];
    }

    public void pullFromEnemyPool(int piece) {
        --enemyPool[piece];
    }

    private boolean pawnRestriction(int pieceType, int index) {
        // Pawns may not be dropped on indices 0 to 7 or 56 to 63, the first and last rows.
        return pieceType == PAWN && (index < 8 || index >= 8 * 7);
    }
}
