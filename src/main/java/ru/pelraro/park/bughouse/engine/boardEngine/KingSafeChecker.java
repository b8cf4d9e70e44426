/*
 * Decides whether a square is attacked by the other side on the shared BoardState by probing
 * outward from that square for each kind of attacker: diagonal and straight rays for bishops,
 * rooks and queens, the eight knight jumps, the two pawn-capture squares and the eight
 * neighbouring king squares. Squares are ints with row = index / 8 and column = index % 8.
 * kingSafe runs this check on board.currentKingPosition, so move generators that shift the king
 * must update that field before asking.
 */
package ru.pelraro.park.bughouse.engine.boardEngine;

import ru.pelraro.park.bughouse.engine.boardEngine.pieces.Pawn;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BISHOP;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KING;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KNIGHT;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.QUEEN;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;

public class KingSafeChecker {

    /**
     * This is the same board the piece generators change during trial moves, and the checks read
     * it live, so they see a trial move in place.
     */
    private BoardState board;

    public KingSafeChecker(BoardState board) {
        this.board = board;
    }

    public boolean kingSafe(int color) {
        // Reads the single stored king position; color only decides which pieces count as enemies.
        return fieldSafe(color, board.currentKingPosition);
    }

    public boolean fieldSafe(int color, int KP) {
        // The checks short-circuit in this order, so the first attacker found ends the scan.
        return !(dangerFromBishopOrQueen(KP, color) ||
                dangerFromRookOrQueen(KP, color)        ||
                dangerFromKnight(KP, color)             ||
                dangerFromPawn(KP, color)               ||
                dangerFromKing(KP, color));
    }

    private boolean dangerFromBishopOrQueen(int KP, int color) {
        for (int i = -1; i <= 1; i += 2)
            for (int j = -1; j <= 1; j += 2) {
                int row, col;
                int rowKP = KP / 8;
                int colKP = KP % 8;
                // Steps along the diagonal while squares are empty. The loop leaves row and col on
                // the first square that emptyField rejects, which is the only square in that
                // direction that can hold an attacker.
                for (row = rowKP + i, col = colKP + j; board.emptyField(row, col); row += i, col += j);
                // Only that first occupied square matters: an enemy bishop or queen there attacks,
                // and anything else blocks the whole ray.
                int piece = board.enemyPiece(color, row, col);
                if (piece == BISHOP || piece == QUEEN) {
                    return true;
                }
            }
        return false;
    }

    private boolean dangerFromRookOrQueen(int KP, int color) {
        for (int i = -1; i <= 1; i += 2) {
            int row, col;
            int rowKP = KP / 8;
            int colKP = KP % 8;
            // Checks the horizontal ray first; the vertical ray below uses the same sign i.
            for (row = rowKP, col = colKP + i; board.emptyField(row, col); col += i);
            int piece = board.enemyPiece(color, row, col);
            if (piece == ROOK || piece == QUEEN) {
                return true;
            }
            for (row = rowKP + i, col = colKP; board.emptyField(row, col); row += i);
            piece = board.enemyPiece(color, row, col);
            if (piece == ROOK || piece == QUEEN) {
                return true;
            }
        }
        return false;
    }

    private boolean dangerFromKnight(int KP, int color) {
        for (int i = -1; i <= 1; i += 2) {
            for (int j = -1; j <= 1; j += 2) {
                int row, col;
                int rowKP = KP / 8;
                int colKP = KP % 8;
                // Each sign pair gives two L-shapes, one row and two columns, then two rows and
                // one column; with i and j each ±1 this covers all eight knight squares.
                row = rowKP + i;
                col = colKP + j * 2;
                int piece = board.enemyPiece(color, row, col);
                if (KNIGHT == piece) {
                    return true;
                }
                row = rowKP + i * 2;
                col = colKP + j;
                piece = board.enemyPiece(color, row, col);
                if (KNIGHT == piece) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean dangerFromPawn(int KP, int color) {
        // An enemy pawn that captures onto KP stands one row back against this color's pawn
        // direction. Example: color 1 with KP 36 (row 4, column 4) has direction 1, so the squares
        // checked are row 3, columns 3 and 5.
        if (PAWN == board.enemyPiece(color, KP / 8 - Pawn.pawnDirection(color), KP % 8 - 1)) {
            return true;
        }
        if (PAWN == board.enemyPiece(color, KP / 8 - Pawn.pawnDirection(color), KP % 8 + 1)) {
            return true;
        }
        return false;
    }

    private boolean dangerFromKing(int KP, int color) {
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // Skips the centre so KP itself is not tested; the other eight offsets look for an
                // adjacent enemy king.
                if (i != 0 || j != 0) {
                    int row = KP / 8 + i;
                    int col = KP % 8 + j;
                    int piece = board.enemyPiece(color, row, col);
                    if (KING == piece) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
