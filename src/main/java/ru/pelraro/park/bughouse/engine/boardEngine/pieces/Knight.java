/*
 * Generates knight moves by testing each of the eight L-shaped targets with appendPossibleMove for
 * king safety.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.KNIGHT;

public class Knight extends BasePiece {

    public Knight(BoardState board, KingSafeChecker safeChecker) {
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
                // This is the one-row, two-column shape; together with the two-row, one-column
                // shape below and i, j each ±1, it gives all eight targets. Example: from index 0
                // (row 0, column 0) the two shapes reach (1, 2) and (2, 1).
                int nextRow = row + i;
                int nextCol = col + 2 * j;
                // A target qualifies if it holds an enemy piece or is empty.
                if (isEnemyPiece(color, nextRow, nextCol) || emptyField(nextRow, nextCol)) {
                    appendPossibleMove(index, color, KNIGHT, nextRow, nextCol, possibleMoves);
                }
                nextRow = row + 2 * i;
                nextCol = col + j;
                if (isEnemyPiece(color, nextRow, nextCol) || emptyField(nextRow, nextCol)) {
                    appendPossibleMove(index, color, KNIGHT, nextRow, nextCol, possibleMoves);
                }
            }
        }
        return possibleMoves;
    }
}
