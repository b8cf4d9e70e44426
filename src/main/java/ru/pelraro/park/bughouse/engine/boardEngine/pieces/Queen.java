/*
 * Generates queen moves along all eight straight and diagonal rays and keeps those that leave the
 * king safe via appendPossibleMove.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.QUEEN;

public class Queen extends BasePiece {

    public Queen(BoardState board, KingSafeChecker safeChecker) {
        this.board = board;
        this.safeChecker = safeChecker;
    }

    @Override
    public ArrayList<BaseMove> possibleMove(int color, int index) {
        ArrayList<BaseMove> possibleMoves = new ArrayList<>();
        int row = index / 8;
        int col = index % 8;
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // Offset (0, 0) would not move, and its ray would start on the queen's own square.
                if (i == 0 && j == 0) continue;
                int nextRow = row + i;
                int nextCol = col + j;
                // Empty squares are quiet moves; the first non-empty square ends the ray.
                for (int steps = 1; emptyField(nextRow, nextCol); steps++, nextRow = row + steps * i, nextCol = col + steps * j) {
                    appendPossibleMove(index, color, QUEEN, nextRow, nextCol, possibleMoves);
                }
                // That blocking square is taken only if it holds an enemy piece.
                if (isEnemyPiece(color, nextRow, nextCol)) {
                    appendPossibleMove(index, color,QUEEN, nextRow, nextCol, possibleMoves);
                }
            }
        }
        return possibleMoves;
    }
}
