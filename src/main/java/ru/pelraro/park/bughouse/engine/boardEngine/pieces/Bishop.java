/*
 * Generates bishop moves along the four diagonals and filters each candidate through
 * appendPossibleMove for king safety.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.BISHOP;

public class Bishop extends BasePiece {

    public Bishop(BoardState board, KingSafeChecker safeChecker) {
        this.board = board;
        this.safeChecker = safeChecker;
    }


    @Override
    public ArrayList<BaseMove> possibleMove(int color, int index) {
        ArrayList<BaseMove> possibleMoves = new ArrayList<>();
        int row = index / 8;
        int col = index % 8;
        for (int i = -1; i <= 1; i += 2) {
            for (int j = -1; j <= 1; j += 2) {
                int nextRow = row + i;
                int nextCol = col + j;
                // Each empty square on the ray is a quiet move. steps recomputes the square from
                // the origin, so the loop ends with nextRow and nextCol on the first non-empty
                // square.
                for (int steps = 1; emptyField(nextRow, nextCol); steps++, nextRow = row + steps * i, nextCol = col + steps * j) {
                    appendPossibleMove(index, color, BISHOP, nextRow, nextCol, possibleMoves);
                }
                // That blocking square becomes a capture only if it holds an enemy piece; an own
                // piece ends the ray with no move.
                if (isEnemyPiece(color, nextRow, nextCol)) {
                    appendPossibleMove(index, color,BISHOP, nextRow, nextCol, possibleMoves);
                }
            }
        }
        return possibleMoves;
    }
}
