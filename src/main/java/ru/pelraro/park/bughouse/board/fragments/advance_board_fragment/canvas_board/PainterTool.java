/*
 * Holds the Paint objects used to draw a chess board on an Android Canvas, and draws piece glyphs
 * and in-hand count badges with them. The constructor fixes styles and the chess typeface.
 * setColors copies theme colors by index, and setSize scales text sizes and stroke widths to the
 * square size; both should run before drawing, because drawPiece measures glyphs with the piece
 * paint. Getters return the same Paint instances, so a caller's change to one affects every later
 * draw. drawAmount picks a light or dark badge built from private helpers that create their own
 * Paints on each call.
 */
package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.ColorTheme;

// This class should assign colors to the paints
public class PainterTool {
    private Typeface chessFont;

    //Colors
    protected Paint darkPaint;
    protected Paint brightPaint;
    protected Paint selectedSquarePaint;
    protected Paint cursorSquarePaint;
    protected Paint mySelectedPaint;
    protected Paint whitePiecePaint;
    protected Paint blackPiecePaint;
    protected Paint labelPaint;
    protected Paint decorationPaint;
    /**
     * Holds six fill paints, one per move-mark color. setColors indexes positions 0 to 5, so the
     * list must keep at least six entries.
     */
    private ArrayList<Paint> moveMarkPaint;

    public PainterTool(Typeface chessFont) {
        this.chessFont = chessFont;

        darkPaint = new Paint();
        brightPaint = new Paint();
        selectedSquarePaint = new Paint();
        cursorSquarePaint = new Paint();
        cursorSquarePaint.setStyle(Paint.Style.STROKE);
        cursorSquarePaint.setAntiAlias(true);
        mySelectedPaint = new Paint();
        mySelectedPaint.setStyle(Paint.Style.FILL);
        mySelectedPaint.setColor(Color.GRAY);

        whitePiecePaint = new Paint();
        whitePiecePaint.setAntiAlias(true);

        blackPiecePaint = new Paint();
        blackPiecePaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);

        decorationPaint = new Paint();
        decorationPaint.setAntiAlias(true);

        moveMarkPaint = new ArrayList<>();
        // The count of six must match the loop in setColors, which reads theme colors 7 to 12 into
        // these paints.
        for (int i = 0; i < 6; ++i) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            moveMarkPaint.add(paint);
        }

        // Both piece paints use the chess typeface, so drawText on them renders glyphs from that
        // font rather than ordinary letters.
        whitePiecePaint.setTypeface(this.chessFont);
        blackPiecePaint.setTypeface(this.chessFont);
    }

    public Paint getDarkPaint() {
        return darkPaint;
    }

    public Paint getBrightPaint() {
        return brightPaint;
    }

    public Paint getSelectedSquarePaint() {
        return selectedSquarePaint;
    }

    public Paint getCursorSquarePaint() {
        return cursorSquarePaint;
    }

    public Paint getWhitePiecePaint() {
        return whitePiecePaint;
    }

    public Paint getBlackPiecePaint() {
        return blackPiecePaint;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public Paint getDecorationPaint() {
        return decorationPaint;
    }

    public ArrayList<Paint> getMoveMarkPaint() { return moveMarkPaint; }

    protected final void drawDecorations(Canvas canvas, int value) {
    }

    protected final void drawMoveHints(Canvas canvas) {

    }

    // A helper method to draw the piece glyphs properly.
    // x, y - screen coordinates on the square where the piece will be drawn;
    // piece - an integer representing the piece to be drawn;
    // dx and dy are displacements for the glyphs; if negative - the glyphs are centered in the square
    // squareSize - to center the player's piece.
    protected final void drawPiece (Canvas canvas, int x, int y, int piece, boolean flipped, int dx, int dy, int squareSize) {
        // Both stay null for any piece value outside 1 to 12, and the null check below then draws
        // nothing.
        String blackGlyph = null;
        String whiteGlyph = null;
        switch (piece) {
            case 1:
                blackGlyph = "M";
                whiteGlyph = "p";
                break;
            case 2:
                blackGlyph = "L";
                whiteGlyph = "o";
                break;
            case 3:
                blackGlyph = "K";
                whiteGlyph = "n";
                break;
            case 4:
                blackGlyph = "J";
                whiteGlyph = "m";
                break;
            case 5:
                blackGlyph = "I";
                whiteGlyph = "l";
                break;
            case 6:
                blackGlyph = "H";
                whiteGlyph = "k";
                break;
            case 7:
                blackGlyph = "S";
                whiteGlyph = "v";
                break;
            case 8:
                blackGlyph = "R";
                whiteGlyph = "u";
                break;
            case 9:
                blackGlyph = "Q";
                whiteGlyph = "t";
                break;
            case 10:
                blackGlyph = "P";
                whiteGlyph = "s";
                break;
            case 11:
                blackGlyph = "O";
                whiteGlyph = "r";
                break;
            case 12:
                blackGlyph = "N";
                whiteGlyph = "q";
        }
        if (blackGlyph != null) {
            // A negative dx means the glyph should be centered: dx and dy are recomputed from the
            // measured bounds of one fixed reference glyph, so every piece shares the same offset.
            if (dx < 0) {
                Rect bounds = new Rect();
                getBlackPiecePaint().getTextBounds("H", 0, 1, bounds);
                // Bounds are relative to the baseline origin, so top is negative. For example,
                // with squareSize 80 and bounds left 2, right 78, top -70, bottom 0, this gives dx
                // = 0 and dy = (80 + 70) / 2 = 75. The glyph's box then sits centered, with its
                // baseline 75 pixels down.
                dx = (squareSize - (bounds.left + bounds.right))/2;
                dy = (squareSize - (bounds.top + bounds.bottom))/2;
            }
            // The white glyph is drawn first and the black glyph on top at the same point, so the
            // two layers combine into one piece image.
            canvas.drawText(whiteGlyph, x + dx, y + dy, getWhitePiecePaint());
            canvas.drawText(blackGlyph, x + dx, y + dy, getBlackPiecePaint());
        }
    }

    public void setColors(ColorTheme colorTheme) {
        // Theme slots 0 to 5 and 7 to 14 are read here. Slot 4 goes to the black piece paint and
        // slot 5 to the white one, and slot 6 is not read.
        darkPaint.setColor(colorTheme.getColor(0));
        brightPaint.setColor(colorTheme.getColor(1));
        selectedSquarePaint.setColor(colorTheme.getColor(2));
        cursorSquarePaint.setColor(colorTheme.getColor(3));
        whitePiecePaint.setColor(colorTheme.getColor(5));
        blackPiecePaint.setColor(colorTheme.getColor(4));
        labelPaint.setColor(colorTheme.getColor(13));
        decorationPaint.setColor(colorTheme.getColor(14));
        // Set move colors
        for (int i = 0; i < 6; ++i) {
            // With i from 0 to 5, the move-mark paints take theme colors 7 to 12.
            moveMarkPaint.get(i).setColor(colorTheme.getColor(i + 7));
        }
    }

    public void setSize(int squareSize) {
        // The piece glyph's text size equals the full square size, so glyph height scales directly
        // with the board.
        blackPiecePaint.setTextSize(squareSize);
        whitePiecePaint.setTextSize(squareSize);
        labelPaint.setTextSize((float)squareSize / 4);
        decorationPaint.setTextSize((float)squareSize / 3);
        // Integer division truncates the result: squareSize 90 gives a stroke width of 12, not
        // 12.86.
        selectedSquarePaint.setStrokeWidth(squareSize / 7);
        mySelectedPaint.setStrokeWidth(squareSize / 7);
    }

    // Draws the amount of pieces remaining in hand in a circle at the top right corner of the square
    public void drawAmount(Canvas canvas, int x, int y, int squareSize, int color, int amount) {
        // squareSize / 5 is integer division before the float conversion. With squareSize 100 the
        // radius is 20 and the center is (x + 90, y + 10), so the badge overlaps the square's
        // top-right corner.
        float radius = squareSize/5;
        float cx = x + squareSize*9/10;
        float cy = y + squareSize/10;
        switch(color) {
            case 0:
                drawWhiteCircle(canvas, cx, cy, radius, amount);
                break;
            case 1:
                drawBlackCircle(canvas, cx, cy, radius, amount);
                break;
            // Any color other than 0 or 1 only logs a message, and no badge is drawn.
            default:
                Log.d("drawAmount", "invalid color");
        }
    }

    private void drawWhiteCircle(Canvas canvas, float cx, float cy, float radius, int amount) {
        // The light badge has no border, only a light fill and a dark digit.
        drawBackground(canvas, cx, cy, radius, 0xffdddddd);
        drawDigit(canvas, cx, cy, radius, 0xff111111, amount);
    }

    private void drawBlackCircle(Canvas canvas, float cx, float cy, float radius, int amount) {
        // The border is stroked before the fill. Because a stroke is centered on the circle's
        // edge, the fill covers its inner half and only the outer half shows as a ring.
        drawBorder(canvas, cx, cy, radius, 0xffaaaaaa);
        drawBackground(canvas, cx, cy, radius, 0xff000000);
        // The digit radius is shrunk to five sixths, so the text is smaller inside the bordered
        // dark badge.
        drawDigit(canvas, cx, cy, radius*5/6, 0xffdddddd, amount);
    }

    private void drawDigit(Canvas canvas, float cx, float cy, float radius, int color, int amount) {
        Paint digitPaint = new Paint();
        digitPaint.setColor(color);
        // Text size is 1.5 times the radius. With radius 20, the size is 30 and the baseline
        // starts at (cx - 7.5, cy + 10).
        digitPaint.setTextSize(radius*3/2);
        canvas.drawText(String.valueOf(amount), cx - radius/4*3/2, cy + radius/2, digitPaint);
    }

    private void drawBackground(Canvas canvas, float cx, float cy, float radius, int color) {
        Paint backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
    }

    private void drawBorder(Canvas canvas, float cx, float cy, float radius, int color) {
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(color);
        // The cast applies to radius before the division, so this is integer division: radius 20
        // gives a stroke width of 6.
        borderPaint.setStrokeWidth((int)radius/3);
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }

    public Paint getMySelectedPaint() {
        return mySelectedPaint;
    }
}
