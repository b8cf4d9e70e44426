/*
 * Generates pawn moves for one color: diagonal captures, including onto the en passant square kept
 * in its Passant, a single push, and a double push from the two starting rows. Pawns advance
 * toward row - pawnDirection(color), so color 1 moves to lower rows and any other color to higher
 * rows. Each candidate goes through appendPossibleMove for king safety.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.Passant;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.PAWN;

public class Pawn extends BasePiece {

    private Passant passant;
    public int pawnPromotion = -1;

    public Pawn(BoardState board, KingSafeChecker safeChecker) {
        this.board = board;
        this.safeChecker = safeChecker;
        passant = new Passant();
    }

    @Override
    public ArrayList<BaseMove> possibleMove(int color, int index) {
        ArrayList<BaseMove> possibleMoves = new ArrayList<>();
        int row = index / 8;
        int col = index % 8;
        int direction = pawnDirection(color);
        for (int i = -1; i <= 1; i += 2) {
            int nextRow = row - direction;
            int nextCol = col + i;
            // A diagonal step counts only as a capture: an enemy piece must stand there or it must
            // be the en passant square.
            if (isEnemyPiece(color, nextRow, nextCol) || isPassant(color, nextRow, nextCol)) {
                appendPossibleMove(index, color,PAWN, nextRow, nextCol, possibleMoves);
            }
        }
        int nextRow = row - direction;
        int nextCol = col;
        if (emptyField(nextRow, nextCol)) {
            appendPossibleMove(index, color,PAWN, nextRow, nextCol, possibleMoves);

        }
        // A double push needs both the next square and the one after it empty. Example: color 1 at
        // index 52 (row 6) passes isSecondLine with direction 1, so rows 5 and 4 of column 4 must
        // be empty.
        if (isSecondLine(color, index)) {
            if (emptyField(nextRow, nextCol)) {
                nextRow -= direction;
                if (emptyField(nextRow, nextCol)) {
                    appendPossibleMove(index, color,PAWN, nextRow, nextCol, possibleMoves);
                }
            }
        }
        return possibleMoves;
    }

    private boolean isPassant(int color, int row, int col) {
        // The square must match and must have been recorded for the other color, so a pawn never
        // takes its own side's en passant square.
        return (passant.getField() == convertToIndex(row, col) && passant.getColor() != color);
    }

    public Passant getPassant() {
        return passant;
    }

    private boolean isSecondLine(int color, int index) {
        // Color 1 starts on indices 48 to 63, rows 6 and 7; any other color starts on 0 to 15,
        // rows 0 and 1.
        return color == 1 ? index >= 48 : index < 16;
    }

    public static int pawnDirection(int color) {
        return color == 1 ? 1 : -1;
    }
}
