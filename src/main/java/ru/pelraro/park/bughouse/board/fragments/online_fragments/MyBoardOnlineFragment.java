/*
 * Shows the player's own bughouse board for an online game and turns taps on it into moves or drop
 * selections. A GestureDetector turns single taps and the up events of double taps into a square
 * number from the ChessBoardPlay view. Squares on the board go to the OnlineClickInterpreter, and
 * squares 65 to 74 select a piece from the player's pool. The game is looked up again in
 * GameContainer on every click. After each handled click the view is invalidated, so it redraws
 * from that game's BoardEngine.
 */
package ru.pelraro.park.bughouse.board.fragments.online_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board.ChessBoard;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board.ChessBoardPlay;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseMyBoard;
import ru.pelraro.park.bughouse.board.touch_interpreter.OnlineClickInterpreter;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LAST_FIELD_INDEX;

public class MyBoardOnlineFragment extends BaseMyBoard {
    private static final String LOG_TAG = MyBoardOnlineFragment.class.getSimpleName();
    private ChessBoardPlay cb;
    /**
     * Built in onCreateView only when a game exists, bound to this board's engine and pair. Both
     * click handlers pass their clicks to it.
     */
    protected OnlineClickInterpreter onlineClickInterpreter;

    /**
     * The arguments are an empty Bundle; the game itself is read from GameContainer.
     */
    static MyBoardOnlineFragment newInstance() {
        MyBoardOnlineFragment fragment = new MyBoardOnlineFragment();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myBoard = inflater.inflate(R.layout.board, null);

        cb = myBoard.findViewById(R.id.chessboard);

        // Set gesture detector for all type of click on board
        GestureDetector gd = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Cancelling the pending long press keeps the long-click listener from firing
                // after a tap that has already been handled.
                cb.cancelLongPress();
                handleClick(event);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                // Only the up event of the second tap counts. A quick double tap then gives two
                // clicks, one from onSingleTapUp and one here, and its down and move events are
                // ignored.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleClick(event);
                }

                return true;
            }

            private void handleClick(final MotionEvent event) {
                Game g = GameContainer.getGame();
                if (g == null) {
                    return;
                }
                // if click on board
                int square = cb.eventToSquare(event);
                // We must invert board if user play with black but we painted board from whites position
                if ((g.getMyBoard().getEngine().getMyColor() == 0) &&
                        (square >= 0) && (square <= LAST_FIELD_INDEX)) {
                    // Mirrors the index, so square 0 becomes LAST_FIELD_INDEX and LAST_FIELD_INDEX
                    // becomes 0. Values outside the board range, such as pool squares, are left
                    // unchanged.
                    square = LAST_FIELD_INDEX - square;
                }
                if ((square >= 0) && (square <= LAST_FIELD_INDEX)) {
                    handleClickOnBoard(square);
                } else if ((square >= 65) && (square <= 69)) {  // if click on my pool
                    handleMyPoolClick(square - 65);
                } else if ((square >= 70) && (square <= 74)) {  // if click on my pool
                    handleMyPoolClick(square - 70);
                }
            }
        });
        // Set touch listener
        cb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });
        // Set trackball listener
        cb.setOnTrackballListener(new ChessBoard.OnTrackballListener() {
            @Override
            public void onTrackballEvent(MotionEvent event) {
                cb.handleTrackballEvent(event);
            }
        });
        // For long clicks
        cb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press so it has no further effect.
                return true;
            }
        });

        // Find all references of elements
        initElements(myBoard);

        // Set boardEngine into ChessBoard and interpreters for temporal step
        Game game = GameContainer.getGame();
        // Without a game the view is still returned, but no engine or interpreter is attached and
        // only an error is logged.
        if (game != null) {
            BoardEngine boardEngine = game.getMyBoard().getEngine();
            onlineClickInterpreter = new OnlineClickInterpreter(boardEngine, game.getMyBoard().getPair());
            cb.setBoardEngine(boardEngine);
            cb.setClickInterpreter(onlineClickInterpreter);
        } else {
            Log.e(LOG_TAG, "game == null");
        }

        // Paint all components
        paintBoard();

        return myBoard;
    }

    @Override
    public void handleMyPoolClick(int index) {
        Game g = GameContainer.getGame();
        if (g != null) {
            // Check if there is at least one elements
            if (g.getMyBoard().getEngine().getMyPool()[index] > 0) {
                onlineClickInterpreter.handleMyPoolClick(index);
                paintBoard();
            }
        } else {
            Log.e(LOG_TAG, "GameContainer.getGame() == null");
        }
    }

    @Override
    public void handleClickOnBoard(int square) {
        // The hosting activity must implement OnMyStepListener, or this cast throws
        // ClassCastException.
        onlineClickInterpreter.handleClickOnBoard(square, myColor, (OnMyStepListener) getActivity());
        paintBoard();
    }

    /**
     * paint the whole board
     */
    public void paintBoard() {
        // This only schedules a redraw; the view draws from the engine it was given in
        // onCreateView.
        cb.invalidate();
    }
}
