package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.Move;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.Position;
import ru.pelraro.park.bughouse.board.touch_interpreter.BaseClickInterpreter;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;

/**
 * The board view of a game. The squares are laid out from white's side, row 0 at the bottom, and
 * centred in the view; a board whose engine colour is 0 is shown turned round by the square mirror
 * (63 - sq) in AnimatedBoard and in the fragments. The enemy pool row lies above the squares and
 * the own pool row below them.
 */
public class ChessBoardPlay extends AnimatedBoard {
    /**
     * The view is 8 squares high times AnimatedBoard's factor 1.3375, which leaves room for the
     * two pool rows.
     */
    private static final double VIEW_HEIGHT_IN_SQUARES = 8 * 1.3375;

    public ChessBoardPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoardEngine(BoardEngine boardEngine) {
        this.boardEngine = boardEngine;
        invalidate();
    }

    public void setClickInterpreter(BaseClickInterpreter clickInterpreter) {
        this.clickInterpreter = clickInterpreter;
        invalidate();
    }

    @Override
    protected int getSquare(int xSq, int ySq) {
        return Position.getSquare(xSq, ySq);
    }

    @Override
    protected int getXSq(int x) {
        int col = x < x0 ? -1 : (x - x0) / sqSize;
        return flipped ? 7 - col : col;
    }

    /**
     * Rows of the squares give 0..7. The enemy pool row (from sqSize / 3, where AnimatedBoard draws
     * it) gives 65 and the own pool row (the last sqSize pixels) gives 70; anything else -1.
     */
    @Override
    protected int getYSq(int y) {
        int row = y < y0 ? -1 : (y - y0) / sqSize;
        if (row >= 0 && row < 8) {
            return flipped ? row : 7 - row;
        }
        int enemyPoolTop = sqSize / 3;
        if (y >= enemyPoolTop && y < enemyPoolTop + sqSize) {
            return 65;
        }
        if (y >= getHeight() - sqSize && y < getHeight()) {
            return 70;
        }
        return -1;
    }

    @Override
    protected int getXCrd(int xSq) {
        return x0 + sqSize * (flipped ? 7 - xSq : xSq);
    }

    @Override
    protected int getYCrd(int ySq) {
        return y0 + sqSize * (flipped ? ySq : 7 - ySq);
    }

    @Override
    protected int getSqSizeW(int w) {
        return w / 8;
    }

    /**
     * The view's height, measured with a rounding of at most one pixel, holds VIEW_HEIGHT_IN_SQUARES
     * squares.
     */
    @Override
    protected int getSqSizeH(int h) {
        return (int) ((h + 1) / VIEW_HEIGHT_IN_SQUARES);
    }

    /**
     * The squares take at most this share of the height offered, so that the grown view still fits.
     */
    @Override
    protected int getMaxHeightPercentage() {
        return 74;
    }

    @Override
    protected int getWidth(int sqSize) {
        return sqSize * 8;
    }

    @Override
    protected int getHeight(int sqSize) {
        return sqSize * 8;
    }

    @Override
    protected int getXFromSq(int selectedSquare) {
        return Position.getX(selectedSquare);
    }

    @Override
    protected int getYFromSq(int selectedSquare) {
        return Position.getY(selectedSquare);
    }

    /**
     * A trackball press only marks the square; moves are made by taps through the click
     * interpreter.
     */
    @Override
    protected Move mousePressed(int square) {
        setSelection(square);
        return null;
    }

    @Override
    protected int minValidY() {
        return 0;
    }

    /**
     * Pool slot k starts at w * 1.5 / 8 + k * sqSize, where AnimatedBoard draws it; -1 left of
     * the first slot.
     */
    @Override
    protected int getXPool(int x) {
        double left = getWidth() * 1.5 / 8.0;
        return x < left ? -1 : (int) ((x - left) / sqSize);
    }

    @Override
    protected void computeOrigin(int w, int h) {
        x0 = (w - sqSize * 8) / 2;
        y0 = (h - sqSize * 8) / 2;
    }
}
