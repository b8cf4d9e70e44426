/*
 * Generates king steps and castling. Castle objects for the board's own color and for its opponent
 * are built once in the constructor, and getCastle picks between them. Single steps are tried on
 * the board with currentKingPosition moved along, because KingSafeChecker.kingSafe reads that
 * field. Castling is offered only when the king is not attacked now, the squares between are empty
 * and unattacked, the Castle object allows it, and the rook stands on its constant square.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.Castle;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_LONG_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BLACK_SHORT_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KING;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_LONG_ROOK;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.WHITE_SHORT_ROOK;

public class King extends BasePiece {

    private Castle enemyCastle;
    private Castle myCastle;

    public King(BoardState board, KingSafeChecker safeChecker) {
        this.board = board;
        this.safeChecker = safeChecker;
        myCastle = new Castle(board.getMyColor());
        enemyCastle = new Castle(board.getEnemyColor());
    }

    @Override
    public ArrayList<BaseMove> possibleMove(int color, int index) {
        ArrayList<BaseMove> possibleMoves = new ArrayList<>();
        int row = index / 8;
        int col = index % 8;
        // i runs over a 3 by 3 grid, and i = 4 is the centre, the king's own square. Example: i =
        // 0 gives offset (-1, -1) and i = 8 gives (+1, +1).
        for (int i = 0; i < 9; ++i) {
            if (4 == i) {
                continue;
            }
            int nRow = i / 3;
            int nCol = i % 3;
            int nextRow = row - 1 + nRow;
            int nextCol = col - 1 + nCol;
            // A step is rejected onto an own piece or onto the enemy king; an enemy piece anywhere
            // else makes it a capture.
            if (kingCanMove(color, nextRow, nextCol)) {
                int tmp = pieceAt(getEnemyColor(color), convertToIndex(nextRow, nextCol));
                removePiece(color, index);
                putPiece(convertToIndex(nextRow, nextCol), KING, color);
                // This is set before the check so kingSafe tests the new square, and reset after
                // the undo so later checks see the real king square.
                board.currentKingPosition = convertToIndex(nextRow, nextCol);
                if (safeChecker.kingSafe(color)) {
                    possibleMoves.add(new BaseMove(color, index, KING, convertToIndex(nextRow, nextCol), tmp));
                }
                putPiece(index, KING, color);
                putPiece(convertToIndex(nextRow, nextCol), tmp, getEnemyColor(color));
                board.currentKingPosition = index;

            }
        }
        // Castling is never offered while the king is attacked.
        if (safeChecker.kingSafe(color)) {
            // Short castling here goes toward lower columns, and the king lands on col - 2.
            if (emptyField(row, col - 1) && emptyField(row, col - 2)) {
                if (getCastle(color).canShortCastle(index)) {
                    // Both squares the king crosses or lands on must be unattacked; fieldSafe
                    // tests them while the king still stands on index.
                    if (safeChecker.fieldSafe(color, convertToIndex(row, col - 1))
                            && safeChecker.fieldSafe(color, convertToIndex(row, col - 2))
                            && hasRookForShortCastle(color)) {
                        // The captured value is -1 because castling never takes a piece.
                        BaseMove move = new BaseMove(color, board.currentKingPosition, KING, convertToIndex(row, col - 2), -1);
                        possibleMoves.add(move);
                    }
                }
            }
            // Long castling goes toward higher columns and needs three empty squares, but only col
            // + 1 and col + 2, the squares the king uses, are tested for attack.
            if (emptyField(row, col + 1) && emptyField(row, col + 2) && emptyField(row, col + 3)) {
                if (getCastle(color).canLongCastle(index)) {
                    if (safeChecker.fieldSafe(color, convertToIndex(row, col + 1))
                            && safeChecker.fieldSafe(color, convertToIndex(row, col + 2))
                            && hasRookForLongCastle(color)) {
                        BaseMove move = new BaseMove(color, board.currentKingPosition, KING, convertToIndex(row, col + 2), -1);
                        possibleMoves.add(move);
                    }
                }
            }
        }
        return possibleMoves;
    }

    private boolean hasRookForLongCastle(int color) {
        return hasRookForCastle(color, WHITE_LONG_ROOK, BLACK_LONG_ROOK);

    }

    private boolean hasRookForShortCastle(int color) {
        return hasRookForCastle(color, WHITE_SHORT_ROOK, BLACK_SHORT_ROOK);
    }

    /**
     * Color 1 looks for its rook at whiteRookField, and color 0 looks at blackRookField. For a
     * short castle that means index 56 for color 1 and index 0 for color 0.
     */
    private boolean hasRookForCastle(int color, int whiteRookField, int blackRookField) {
        return (color == WHITE && pieceAt(color, whiteRookField) == ROOK || color == BLACK && pieceAt(color, blackRookField) == ROOK);
    }

    private boolean kingCanMove(int color, int row, int col) {
        // A target is legal when no enemy king stands there and pieceAt for the mover's own color
        // returns -1.
        return pieceAt(getEnemyColor(color), convertToIndex(row, col)) != KING && pieceAt(color, convertToIndex(row, col)) == -1;
    }

    public Castle getCastle(int color) {
        // Any color other than the board's own color gets enemyCastle.
        return color == board.getMyColor() ? myCastle : enemyCastle;
    }
}
