/*
 * Shared base for the piece move generators: thin wrappers over BoardState plus a make-test-undo
 * step that keeps only moves that leave the mover's king safe. Subclasses set board and
 * safeChecker in their constructors and implement possibleMove.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

public abstract class BasePiece {

    BoardState board;
    KingSafeChecker safeChecker;

    boolean emptyField(int row, int col) {
        return board.emptyField(row, col);
    }

    protected void removePiece(int color, int index) {
        board.removePiece(color, index);
    }

    protected int convertToIndex(int row, int col) {
        return board.convertToIndex(row, col);
    }

    protected int getEnemyColor(int color) {
        return board.getEnemyColor(color);
    }

    protected boolean isEnemyPiece(int color, int row, int col) {
        return board.isEnemyPiece(color, row, col);
    }

    protected void appendPossibleMove(int index, int color, int piece, int nextRow, int nextCol, ArrayList<BaseMove> possibleMoves) {
        // Reads the enemy piece on the target before it is overwritten; that value is stored as
        // the move's captured value and put back afterwards.
        int tmp = pieceAt(getEnemyColor(color), convertToIndex(nextRow, nextCol));
        removePiece(color, index);
        putPiece(convertToIndex(nextRow, nextCol), piece, color);
        // kingSafe reads board.currentKingPosition, which this method never moves, so King runs
        // its own trial loop instead of using this method.
        if (safeChecker.kingSafe(color)) {
            possibleMoves.add(new BaseMove(color, index, piece, convertToIndex(nextRow, nextCol), tmp));
        }
        // Undoes the move in this order: the mover goes back to index, then the saved enemy value
        // goes back on the target, which restores the board.
        putPiece(index, piece, color);
        putPiece(convertToIndex(nextRow, nextCol), tmp, getEnemyColor(color));
    }

    protected void putPiece(int index, int piece, int color) {
        board.putPiece(index, piece, color);
    }

    protected int pieceAt(int color, int index) {
        return board.pieceAt(color, index);
    }

    protected abstract ArrayList<BaseMove> possibleMove(int color, int index);
}
