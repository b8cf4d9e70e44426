/*
 * Base View that holds the board's drawing state (position, selected square, trackball cursor,
 * orientation, label flag, square size and origin) and leaves all geometry to subclasses through
 * abstract coordinate hooks. The constructor loads a typeface from assets into a PainterTool and,
 * outside the layout editor, applies the ColorTheme colors. eventToSquare turns touch points into
 * square indices and maps two pool rows onto extra indices. Trackball events go to an installed
 * listener, or through handleTrackballEvent, which moves the cursor and on press turns it into a
 * Move through mousePressed.
 */
package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.ColorTheme;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.Move;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.Position;

public abstract class ChessBoard extends View {
    public Position pos;
    //Основные переменные, необходимые для отрисовки и перенаправления событий внутри поля
    public int selectedSquare;
    /**
     * Set to true by setSelection whether or not the square changed.
     */
    public boolean userSelectedSquare;
    /**
     * The cursor is kept in square units, clamped to 0..7 across and minValidY()..7 down.
     */
    public float cursorY;
    public float cursorX;
    public boolean cursorVisible;
    public boolean flipped;
    public boolean drawSquareLabels;
    protected PainterTool painterTool;
    boolean toggleSelection;
    /**
     * Stays 0 until the subclass draws. eventToSquare treats 0 as "nothing to hit" and returns -1.
     */
    protected int sqSize;
    protected int y0;
    protected int x0;
    /**
     * Stays null until drawLabel first measures the glyph, and onMeasure clears it so it is
     * measured again.
     */
    protected Rect labelBounds = null;
    int pieceYDelta;
    int pieceXDelta;
    private OnTrackballListener otbl = null;

    public ChessBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The font file must exist in assets, since the constructor loads it before anything else
        // is set.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/ChessCases.ttf");
        painterTool = new PainterTool(type);

        pos = new Position();
        selectedSquare = -1;
        userSelectedSquare = false;
        cursorY = 0;
        cursorX = 0;
        cursorVisible = false;
        sqSize = 0;
        y0 = 0;
        x0 = 0;
        pieceYDelta = -1;
        pieceXDelta = -1;
        flipped = false;
        drawSquareLabels = false;
        toggleSelection = false;

        // Leaves the theme colors unset in the layout editor.
        if (isInEditMode()) {
            return;
        }

        setColors();
    }

    protected abstract int getSquare(int xSq, int ySq);

    protected abstract int getXSq(int x);

    protected abstract int getYSq(int y);

    protected abstract int getXCrd(int xSq);

    protected abstract int getYCrd(int ySq);

    protected abstract int getSqSizeW(int w);

    protected abstract int getSqSizeH(int h);

    protected abstract int getMaxHeightPercentage();

    protected abstract int getWidth(int sqSize);

    protected abstract int getHeight(int sqSize);

    protected abstract int getXFromSq(int selectedSquare);

    protected abstract int getYFromSq(int selectedSquare);

    protected abstract Move mousePressed(int square);

    protected abstract int minValidY();

    protected abstract int getXPool(int x);

    protected abstract void computeOrigin(int w, int h);

    public final void setColors() {
        ColorTheme theme = ColorTheme.getInstance();
        painterTool.setColors(theme);
        invalidate();
    }

    /**
     * Redraws only when the square actually changes.
     */
    public final void setSelection(int square) {
        if (square != selectedSquare) {
            selectedSquare = square;
            invalidate();
        }

        userSelectedSquare = true;
    }

    /**
     * The "f" bounds are cached as a reference glyph. bounds.top is negative above the baseline,
     * so subtracting it puts the glyph's top margin px below the square's top. margin is
     * sqSize/16, for example 4 px for sqSize = 64.
     */
    protected final void drawLabel(Canvas g, int x, int y, boolean right, boolean bottom, char c) {
        String s = Character.toString(c);
        Paint clr = painterTool.getLabelPaint();
        if (labelBounds == null) {
            clr.getTextBounds("f", 0, 1, labelBounds = new Rect());
        }
        int margin = sqSize / 16;
        g.drawText(s,
                right ? x + (sqSize - labelBounds.right - margin) : x + (-labelBounds.left + margin),
                bottom ? y + (sqSize - labelBounds.bottom - margin) : y + (-labelBounds.top + margin),
                clr);
    }

    public int eventToSquare(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (sqSize > 0) {
            int xSq = getXSq(x);
            int ySq = getYSq(y);
            // A point inside the 8x8 grid gives a square index.
            if (xSq >= 0 && xSq < 8 && ySq >= 0 && ySq < 8) {
                return Position.getSquare(xSq, ySq);
            } else {
                // Only a ySq of exactly 65 or 70 counts as a pool row, and only pool columns 0..4
                // count. The result is ySq + xPool, so ySq 70 with xPool 3 gives 73. Any other
                // point gives -1.
                if (ySq == 65 || ySq == 70) {
                    int xPool = getXPool(x);
                    if (xPool >= 0 && xPool <= 4) {
                        return ySq + xPool;
                    }
                }
            }
        }
        return -1;
    }

    public final void setOnTrackballListener(OnTrackballListener otbl) {
        this.otbl = otbl;
    }

    /**
     * With a listener installed, the event is passed to it and reported as handled. Otherwise
     * false is returned.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (this.otbl != null) {
            otbl.onTrackballEvent(event);
            return true;

        }
        return false;
    }

    /**
     * Returns a Move only for a press while the cursor is visible, and null in every other case.
     */
    public final Move handleTrackballEvent(MotionEvent event) {
        Move m = null;
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            cursorVisible = true;

            // Movement is reversed when flipped, and the event's y is subtracted, so the cursor
            // row moves opposite to the event's y.
            int dir = flipped ? -1 : 1;

            cursorX += dir * event.getX();
            cursorY -= dir * event.getY();

            // The cursor is clamped after each step: cursorX 6.6 plus 0.8 gives 7.4, which becomes
            // 7.
            if (cursorX < 0) cursorX = 0;
            if (cursorX > 7) cursorX = 7;
            if (cursorY < minValidY()) cursorY = minValidY();
            if (cursorY > 7) cursorY = 7;
            invalidate();
        } else {
            invalidate();
            // The cursor snaps to the nearest square before the press is passed to mousePressed,
            // so 3.5 becomes 4.
            if (cursorVisible) {
                int nx = Math.round(cursorX);
                int ny = Math.round(cursorY);
                cursorX = nx;
                cursorY = ny;
                m = mousePressed(getSquare(nx, ny));
            }
        }
        return m;
    }

    /**
     * The default listener does nothing, so a caller overrides onTrackballEvent to react.
     */
    public static class OnTrackballListener {
        public void onTrackballEvent(MotionEvent event) {
        }
    }
}
