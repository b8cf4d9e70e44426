/*
 * Renders a bughouse board view: the 8x8 squares mirrored to the player's color, last-move and
 * legal-move markers, selection and trackball cursor outlines, square labels, and two piece pools
 * drawn above and below the board. Piece placement comes from boardEngine, the selected square,
 * selected pool slot and possible moves come from clickInterpreter, and drawPossibleMoves also
 * reads the shared game in GameContainer. onMeasure sizes the view through the subclass's
 * square-size hooks and then scales its height by a fixed factor. onDraw repaints everything in
 * layered order each frame. While AnimInfo is active, it hides the moving pieces' squares, draws
 * them interpolated on top and keeps requesting redraws about every 10 ms through handlerTimer
 * until its stop time.
 */
package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper.Position;
import ru.pelraro.park.bughouse.board.touch_interpreter.BaseClickInterpreter;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LAST_FIELD_INDEX;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;
import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.SELBUTTONS_COUNT;

public abstract class AnimatedBoard extends ChessBoard {
    private static final String LOG_TAG = "AnimatedBoard";
    /**
     * Stays null until assigned elsewhere, so every use in this class is guarded by a null check.
     */
    protected BaseClickInterpreter clickInterpreter = null;
    /**
     * Not null-checked anywhere here, so it must be set before the first draw outside edit mode.
     */
    protected BoardEngine boardEngine;
    private AnimInfo anim = new AnimInfo();
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so delayed
     * redraws run on that thread.
     */
    private Handler handlerTimer = new Handler();

    public AnimatedBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixed factor by which onMeasure stretches the measured height.
     */
    private double calculateKCoef() {
        return 1.3375;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the sizes granted by super.onMeasure, before capping.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Takes the smaller of the width-based and height-based square sizes so a square fits both
        // ways.
        int sqSize = Math.min(getSqSizeW(w), getSqSizeH(h));

        // Clearing these makes drawing code recompute them for the new size; drawLabel, for one,
        // re-measures its glyph when labelBounds is null.
        pieceYDelta = -1;
        pieceXDelta = -1;
        labelBounds = null;

        // In portrait only the height is capped: to the board height for sqSize or to
        // getMaxHeightPercentage percent of h, whichever is smaller. In landscape only the width
        // is capped, at 65 percent.
        if (h > w) {
            int realHeight = getHeight(sqSize);
            int assumedHeight = h * getMaxHeightPercentage() / 100;
            h = Math.min(realHeight, assumedHeight);
        } else {
            int realWidth = getWidth(sqSize);
            int assumedWidth = w * 65 / 100;
            w = Math.min(realWidth, assumedWidth);
        }
        // The cast truncates the scaled height, for example h = 801 gives 801 * 1.3375 = 1071.3,
        // stored as 1071.
        setMeasuredDimension(w, (int) (h * calculateKCoef()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        // Samples the clock once per frame so squareHidden and anim.draw below agree on the same
        // moment.
        boolean animated = anim.updateState();

        int w = getWidth();
        int h = getHeight();

        // sqSize is recomputed from the actual size on every draw, and painterTool is resized to
        // match before anything is painted.
        sqSize = Math.min(getSqSizeW(w), getSqSizeH(h));
        painterTool.setSize(sqSize);

        computeOrigin(w, h);

//      Рисуем само игровое поле
        for (int x = 0; x < 8; x++) {
            // x and y are screen columns and rows, and sq is the engine's index for the square
            // drawn there.
            for (int y = 0; y < 8; y++) {
                int x_coord = getXCrd(x);
                int y_coord = getYCrd(y);
                int sq = Position.getSquare(x, y);

                // For color 0 the index is mirrored as LAST_FIELD_INDEX - sq, which turns the
                // board around so that side is drawn from its own end.
                if (boardEngine.getMyColor() == 0) {
                    sq = LAST_FIELD_INDEX - sq;
                }
                Paint pt;
                // The shared paint objects returned by painterTool get their flags set here, which
                // changes them for every later use.
                if (Position.darkSquare(x, y)) {
                    pt = painterTool.getDarkPaint();
                } else {
                    pt = painterTool.getBrightPaint();
                }


                // The clicked square gets the selection fill instead of its normal dark or light
                // color.
                if (clickInterpreter != null) {
                    if (clickInterpreter.getSelectedPosition() == sq) {
                        pt = painterTool.getMySelectedPaint();
                    }
                }
                pt.setFlags(Paint.ANTI_ALIAS_FLAG);
                pt.setFilterBitmap(true);
                canvas.drawRect(x_coord, y_coord, x_coord + sqSize, y_coord + sqSize, pt);

                // The last-move highlight is drawn over the square fill and before the markers and
                // piece, so those stay visible.
                drawLastMove(canvas, sq, x_coord, y_coord);

                // piece index = piece + color offset (7 for color 0, 1 for color 1); empty square gives 0
                int MyFigure = 0;
                // A color-0 piece takes the else branch with offset 7: pieceAt(0, sq) = 3 gives 3
                // + 0 + 7 = 10. Otherwise the color-1 piece is used with offset 1: pieceAt(1, sq)
                // = 2 gives 0 + 2 + 1 = 3.
                int EnemyFigure = 0;
                int ColorOffset = 1;
                // Squares that the animation marks as hidden skip the engine lookup.
                if (animated && anim.squareHidden(sq)) {
                    MyFigure = 1;
                } else {
                    MyFigure = boardEngine.pieceAt(0, sq);
                    if (MyFigure == -1) {
                        EnemyFigure = boardEngine.pieceAt(1, sq);
                        MyFigure = 0;
                    } else
                        ColorOffset = 7;
                }

                // Move markers go under the piece, so on an occupied target the piece covers the
                // middle and the corner triangles show around it.
                drawPossibleMoves(canvas, sq, x_coord, y_coord);

                painterTool.drawPiece(canvas, x_coord, y_coord, MyFigure + EnemyFigure + ColorOffset, flipped, pieceXDelta, pieceYDelta, sqSize);

                drawLabels(x, y, canvas, x_coord, y_coord);
            }
        }

        Paint pt = painterTool.getBrightPaint();
        pt.setFlags(Paint.ANTI_ALIAS_FLAG);
        pt.setFilterBitmap(true);

        // The enemy pool is drawn along the top edge and the own pool along the bottom edge, after
        // all 64 squares.
        drawRawEnemyPool(canvas, w);
        drawRawMyPool(canvas, h, w, clickInterpreter);


        Paint ptSelect = painterTool.getSelectedSquarePaint();
        Paint ptCursor = painterTool.getCursorSquarePaint();

        // The selection outline, move hints and decorations are left out while an animation runs.
        if (!animated) {
            // draw selected square
            if (selectedSquare != -1) {
                // The outline stroke is a sixteenth of a square, for example 6.0 px for sqSize =
                // 96.
                int x = getXFromSq(selectedSquare);
                int y = getYFromSq(selectedSquare);
                ptSelect.setStrokeWidth(sqSize / 16.0f);
                int xCrd = getXCrd(x);
                int yCrd = getYCrd(y);
                canvas.drawRect(xCrd, yCrd, xCrd + sqSize, yCrd + sqSize, ptSelect);
            }
        }

        // draw trackball cursor square
        if (cursorVisible) {
            // The trackball cursor is kept in fractional square units, so it is rounded to the
            // nearest square before drawing, for example 3.6 becomes 4.
            int x = Math.round(cursorX);
            int y = Math.round(cursorY);
            int xCrd = getXCrd(x);
            int yCrd = getYCrd(y);
            ptCursor.setStrokeWidth(sqSize / 16.0f);
            canvas.drawRect(xCrd, yCrd, xCrd + sqSize, yCrd + sqSize, ptCursor);
        }

        if (!animated) {
            drawMoveHints(canvas);
            drawDecorations(canvas);
        }

        // Drawn last so that moving pieces appear above every other layer.
        anim.draw(canvas);
    }

    /**
     * Highlights a square when it is either end of the engine's last move. pos is the
     * already-mirrored engine index, so the highlight follows the piece whichever way the board
     * faces.
     */
    private void drawLastMove(Canvas canvas, int pos, int x, int y) {
        BaseMove lastMove = boardEngine.getLastBaseMove();
        if (lastMove.getFromField() == pos || lastMove.getToField() == pos) {
            Paint LastDoneMovePaint = painterTool.getSelectedSquarePaint();
            LastDoneMovePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            LastDoneMovePaint.setFilterBitmap(true);
            canvas.drawRect(x, y, x + sqSize, y + sqSize, LastDoneMovePaint);
        }
    }

    /**
     * Markers show only when the last move was made by the enemy color. A missing game logs a
     * warning and draws nothing.
     */
    private void drawPossibleMoves(Canvas canvas, int pos, int x, int y) {

        Game game = GameContainer.getGame();

        if(game == null) {
            Log.w(LOG_TAG , "GameContainer.getGame()");
            return;
        }
        if (game.getEngine().getMyEngine().getEnemyColor() != game.getEngine().getMyEngine().getLastBaseMove().getFromColor()) {
            return;
        }

        if (clickInterpreter != null) {
            if (clickInterpreter.getPossibleMoves().contains(pos)) {
                Paint PossibleMovesPaint = new Paint();
                PossibleMovesPaint.setColor(Color.parseColor("#FF333333"));
                PossibleMovesPaint.setStyle(Paint.Style.STROKE);
                PossibleMovesPaint.setStrokeWidth(sqSize / 20);
                // An occupied target gets four corner triangles and an empty one an outlined
                // circle. With sqSize = 100, integer division gives a circle of radius 20 with a 5
                // px stroke.
                if (boardEngine.pieceAt(pos) != -1) {
                    drawTriangleBorder(canvas, x, y);
                } else {
                    canvas.drawCircle(x + sqSize / 2, y + sqSize / 2, sqSize / 5, PossibleMovesPaint);
                }
            }
        }
    }

    /**
     * Each corner triangle has legs of sqSize / 6 along the two edges meeting at that corner, for
     * example 16 px for sqSize = 96.
     */
    private void drawTriangleBorder(Canvas canvas, int x, int y) {
        int realDeltaX = sqSize / 6;
        int realDeltaY = sqSize / 6;
        drawTriangle(canvas, x, y, x + realDeltaX, y, x, y + realDeltaY);
        drawTriangle(canvas, x + sqSize, y, x - realDeltaX + sqSize, y, x + sqSize, y + realDeltaY);
        drawTriangle(canvas, x, y + sqSize, x + realDeltaX, y + sqSize, x, y - realDeltaY + sqSize);
        drawTriangle(canvas, x + sqSize, y + sqSize, x - realDeltaX + sqSize, y + sqSize, x + sqSize, y - realDeltaY + sqSize);
    }

    private void drawTriangle(Canvas canvas, int x0, int y0, int x1, int y1, int x2, int y2) {
        Paint borderPaint = new Paint();
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(0xff444444);
        borderPaint.setStyle(Paint.Style.FILL);
        Point a = new Point(x0, y0);
        Point b = new Point(x1, y1);
        Point c = new Point(x2, y2);
        // Fills the triangle by joining b, c and a.
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(b.x, b.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.lineTo(a.x, a.y);
        path.close();
        canvas.drawPath(path, borderPaint);
    }

    /**
     * Slot y sits at poolLeft + sqSize * y, and poolLeft is 1.5/8 of the width. With w = 800 and
     * sqSize = 100, slot 2 starts at 150 + 200 = 350.
     */
    private void drawRawEnemyPool(Canvas canvas, int w) {
        float poolLeft = (float) (w * 1.5 / 8.0);
        int EnemyColor = boardEngine.getBoard().getEnemyColor();

        BaseMove lastMove = boardEngine.getLastBaseMove();

        float realX;
        int amount;
        // A fromField of POOL marks a drop from the pool. The highlight loop runs before the piece
        // loop, so pieces cover it.
        for (int y = 0; y < SELBUTTONS_COUNT; y++) {
            realX = poolLeft + sqSize * y;
            // Only a drop made by the enemy color from slot y highlights that slot.
            if (lastMove.getFromField() == POOL && lastMove.getSelectedPiece() == y && lastMove.getFromColor() == boardEngine.getEnemyColor()) {
                Paint LastDoneMovePaint = painterTool.getSelectedSquarePaint();
                LastDoneMovePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                LastDoneMovePaint.setFilterBitmap(true);
                canvas.drawRect((int) realX, sqSize / 3, (int) realX + sqSize, sqSize / 3 + sqSize, LastDoneMovePaint);
            }
        }
        for (int y = 0; y < SELBUTTONS_COUNT; y++) {
            realX = poolLeft + sqSize * y;
            // The pool array must have at least SELBUTTONS_COUNT entries, since every slot is
            // read.
            amount = boardEngine.getEnemyPool()[y];

            int colorOffset;
            // Pool slot y is drawn as piece code y + offset, using the same 7/1 offsets by color
            // as the board squares, so slot 0 of color 0 is code 7.
            if (EnemyColor == 0) {
                colorOffset = 7;
            } else {
                colorOffset = 1;
            }
            // Empty slots draw nothing. Each filled slot gets its count at sqSize/4 from the top
            // and its piece at sqSize/3.
            if (amount > 0) {
                painterTool.drawAmount(canvas, (int) realX, sqSize / 4, sqSize, boardEngine.getBoard().getEnemyColor(), amount);

                painterTool.drawPiece(canvas, (int) realX, sqSize / 3, y + colorOffset, flipped, pieceXDelta, pieceYDelta, sqSize);
            }
        }
    }

    /**
     * The own pool fills the bottom row, from h - sqSize to h, with the same horizontal slots as
     * the enemy pool.
     */
    private void drawRawMyPool(Canvas canvas, int h, int w, BaseClickInterpreter clickInterpreter) {
        float poolLeft = (float) (w * 1.5 / 8.0);
        float realX;
        int amount;

        int MyColor = boardEngine.getBoard().getMyColor();
        BaseMove lastMove = boardEngine.getLastBaseMove();

        for (int y = 0; y < SELBUTTONS_COUNT; y++) {
            realX = poolLeft + sqSize * y;
            amount = boardEngine.getMyPool()[y];
            int colorOffset;
            if (MyColor == 0) {
                colorOffset = 7;
            } else {
                colorOffset = 1;
            }

            // Per slot the layers are drawn in order: the click interpreter's last drop, the
            // engine's last drop by the own color, the selected-slot fill (only when the slot
            // holds pieces), then the piece.
            if (clickInterpreter != null) {
                if (clickInterpreter.getLastMoveFromField() == POOL && y == clickInterpreter.getLastMoveFromPoolField()) {
                    Paint borderPaint = painterTool.getSelectedSquarePaint();
                    canvas.drawRect((int) realX, h - sqSize, (int) realX + sqSize, h, borderPaint);
                }
            }
            if (lastMove.getFromField() == POOL && lastMove.getSelectedPiece() == y && lastMove.getFromColor() == boardEngine.getMyColor()) {
                Paint LastDoneMovePaint = painterTool.getSelectedSquarePaint();
                LastDoneMovePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                LastDoneMovePaint.setFilterBitmap(true);
                canvas.drawRect((int) realX, h - sqSize, (int) realX + sqSize, h, LastDoneMovePaint);
            }
            if (amount > 0) {
                if (clickInterpreter != null) {
                    if (clickInterpreter.getSelectedPool() == y) {
                        Paint ptSelect = painterTool.getMySelectedPaint();
                        canvas.drawRect((int) realX, h - sqSize, (int) realX + sqSize, h, ptSelect);
                    }
                }
                painterTool.drawPiece(canvas, (int) realX, h - sqSize, y + colorOffset, flipped, pieceXDelta, pieceYDelta, sqSize);
            }
        }
        // Counts are drawn in a separate pass after every slot, so no later slot's drawing covers
        // them.
        for (int y = 0; y < SELBUTTONS_COUNT; y++) {
            amount = boardEngine.getMyPool()[y];
            realX = poolLeft + sqSize * y;
            if (amount > 0) {
                // Each count is placed sqSize/8 above the row, on the board side of the pool.
                painterTool.drawAmount(canvas, (int) realX, h - sqSize - sqSize / 8, sqSize, MyColor, amount);
            }
        }
    }

    /**
     * Labels are drawn only when drawSquareLabels is set. Rank digits go in the top-left of the
     * left column (x 7 when flipped, else 0), and file letters go in the bottom-right of the row y
     * 0 (7 when flipped).
     */
    private void drawLabels(int x, int y, Canvas canvas, int x_coord, int y_coord) {
        if (drawSquareLabels) {
            if (x == (flipped ? 7 : 0))
                drawLabel(canvas, x_coord, y_coord, false, false, "12345678".charAt(y));
            if (y == (!flipped ? 0 : 7))
                drawLabel(canvas, x_coord, y_coord, true, true, "abcdefgh".charAt(x));
        }
    }

    private void drawMoveHints(Canvas canvas) {
        painterTool.drawMoveHints(canvas);
    }

    private void drawDecorations(Canvas canvas) {
        painterTool.drawDecorations(canvas, sqSize);
    }

    /**
     * Leaves anim.paused false. pos is replaced by a new Position built from the argument only
     * when equals reports a difference, and a redraw is requested either way.
     */
    public final void setPosition(Position pos) {
        anim.paused = true;
        anim.paused = false;
        if (!this.pos.equals(pos)) {
            this.pos = new Position(pos);
        }
        invalidate();
    }

    /**
     * Holds up to two moving pieces with their start, end and hidden squares, plus timing. A
     * startTime of -1 means no animation.
     */
    private final class AnimInfo {
        int piece1;
        int piece2;
        int fromSquare1;
        int fromSquare2;
        int toSquare1;
        int toSquare2;
        int hiddenSquare1;
        int hiddenSquare2;
        long startTime = -1;
        long stopTime;
        long now;
        long posHash;
        boolean paused;

        public final boolean updateState() {
            now = System.currentTimeMillis();
            return animActive();
        }

        /**
         * An animation counts only while it is unpaused, has a non-negative start and the sampled
         * time is before stopTime.
         */
        private boolean animActive() {
            return !paused && (startTime >= 0) && (now < stopTime);
        }

        public final boolean squareHidden(int square) {
            if (!animActive()) {
                return false;
            }
            return (square == hiddenSquare1) || (square == hiddenSquare2);
        }

        /**
         * alpha is the elapsed fraction. With start 1000, stop 1200 and now 1050, it is 0.25.
         */
        public final void draw(Canvas g) {
            if (!animActive()) {
                return;
            }
            double alpha = (double) (now - startTime) / (stopTime - startTime);
            // piece1 is painted after piece2, so it ends up on top.
            drawAnimPiece(g, piece2, fromSquare2, toSquare2, alpha);
            drawAnimPiece(g, piece1, fromSquare1, toSquare1, alpha);
            // The next frame is aimed at about 10 ms after this frame began, but never less than 1
            // ms. A 4 ms frame waits 6 ms, and a 15 ms frame waits 1 ms. Once the animation ends,
            // draw returns early and stops rescheduling.
            long delta = 10 - (System.currentTimeMillis() - now);
            if (delta < 1) {
                delta = 1;
            }
            handlerTimer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, delta);
        }

        private void drawAnimPiece(Canvas g, int piece, int fromSquare, int toSquare, double alpha) {
            // Piece 0 means there is no piece in this slot.
            if (piece == 0) {
                return;
            }
            int x1 = getXCrd(Position.getX(fromSquare));
            int y1 = getYCrd(Position.getY(fromSquare));
            int x2 = getXCrd(Position.getX(toSquare));
            int y2 = getYCrd(Position.getY(toSquare));
            // Moves the piece linearly between the two squares. With x1 = 100, x2 = 300 and alpha
            // 0.25, it lands at x = 150.
            int x = x1 + (int) Math.round((x2 - x1) * alpha);
            int y = y1 + (int) Math.round((y2 - y1) * alpha);
            painterTool.drawPiece(g, x, y, piece, flipped, pieceXDelta, pieceYDelta, sqSize);
        }
    }
}
