/*
 * Generates rook moves by scanning the four orthogonal rays from the rook's square. Each empty
 * square and a final enemy-occupied square are passed to appendPossibleMove for king safety.
 */
package ru.pelraro.park.bughouse.engine.boardEngine.pieces;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardState;
import ru.pelraro.park.bughouse.engine.boardEngine.KingSafeChecker;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.ROOK;

public class Rook extends BasePiece {

    public Rook(BoardState board, KingSafeChecker safeChecker) {
        this.board = board;
        this.safeChecker = safeChecker;
    }

    @Override
    public ArrayList<BaseMove> possibleMove(int color, int index) {
        ArrayList<BaseMove> possibleMoves = new ArrayList<>();
        int row = index / 8;
        int col = index % 8;
        // The four calls cover direction -1 and +1, each along rows (rw false) and along columns
        // (rw true).
        findMoveInOneDirection(index, color, row, col, -1, false, possibleMoves);
        findMoveInOneDirection(index, color, row, col, -1, true, possibleMoves);
        findMoveInOneDirection (index, color, row, col, 1, false, possibleMoves);
        findMoveInOneDirection (index, color, row, col, 1, true, possibleMoves);
        return possibleMoves;
    }

    // rw: the row stays fixed and the rook moves along the column axis
    private void findMoveInOneDirection(int index, int color, int row, int col, int direction,
                                        boolean rw, ArrayList<BaseMove> possibleMoves) {
        // Starts one step from the origin, and rw picks which coordinate changes.
        int nextRow = rw ? row : direction * 1 + row;
        int nextCol = rw ? direction * 1 + col : col;
        // steps recomputes the square from the origin, so the loop exits with nextRow and nextCol
        // on the first square emptyField rejects. Example: a rook at index 0 with direction 1 and
        // rw true scans (0, 1), (0, 2) and onward along row 0.
        for (int steps = 1; emptyField(nextRow, nextCol); steps++, nextRow = rw ? row : row + steps * direction,
                nextCol = rw ? col + steps * direction : col) {
            appendPossibleMove(index, color,ROOK, nextRow, nextCol, possibleMoves);
        }
        // That blocker becomes a capture only when it holds an enemy piece.
        if (isEnemyPiece(color, nextRow, nextCol)) {
            appendPossibleMove(index, color,ROOK, nextRow, nextCol, possibleMoves);
        }
    }
}
