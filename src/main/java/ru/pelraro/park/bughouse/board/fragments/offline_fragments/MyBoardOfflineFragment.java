/*
 * Shows and drives the local player's board in an offline game. onCreateView turns each tap,
 * double-tap release or long press into a square number, mirrors it for color 0, and routes it to
 * handleClickOnBoard or handleMyPoolClick. Both forward to an OfflineClickInterpreter built over
 * the current game's own-board engine, then invalidate the view. The handler made in onCreateView
 * repaints on any message, so the interpreter can redraw after a bot step, and when myColor is 0 a
 * bot step is requested as soon as the view is built.
 */
package ru.pelraro.park.bughouse.board.fragments.offline_fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import ru.pelraro.park.bughouse.board.touch_interpreter.BaseClickInterpreter;
import ru.pelraro.park.bughouse.board.touch_interpreter.OfflineClickInterpreter;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.LAST_FIELD_INDEX;

/**
 * The Fragment to display the matchmaking player's playersBoard at an offline game.
 */
public class MyBoardOfflineFragment extends BaseMyBoard {
    private final static String LOG_TAG = MyBoardOfflineFragment.class.getSimpleName();

    private ChessBoardPlay chessBoard;
    protected BaseClickInterpreter myBoardClickInterpreter;

    /**
     * The handler that repaints the board after the enemy's steps at the one-player game.
     */
    Handler handler;

    static MyBoardOfflineFragment newInstance() {
        MyBoardOfflineFragment myBoard = new MyBoardOfflineFragment();
        myBoard.setArguments(new Bundle());
        return myBoard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Touch
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.board, null);

        chessBoard = view.findViewById(R.id.chessboard);
        // Every touch on the board reaches this detector through the touch listener below, so
        // these gesture callbacks are the only way a touch becomes a click.
        final GestureDetector gd = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Stops the view's own pending long press before the tap is handled.
                        chessBoard.cancelLongPress();

                        handleClick(e);
                        return true;
                    }

                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Force it to happen on 'up'
                        if (e.getAction() == MotionEvent.ACTION_UP) {
                            handleClick(e);
                        }
                        return true;
                    }

                    // A long press is handled like a tap on the square under the finger.
                    public void onLongPress(MotionEvent e) {
                        handleClick(e);
                    }

                    // A tap is handled once, on its up in onSingleTapUp; down only starts the
                    // gesture.
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return true;
                    }

                    private void handleClick(MotionEvent e) {
                        final Game game = GameContainer.getGame();
                        // Without a current game there is no engine to read the color from, so the
                        // touch is dropped.
                        if (game == null) {
                            return;
                        }
                        int sq = chessBoard.eventToSquare(e);

                        // For color 0 a board square is mirrored, so square 0 becomes
                        // LAST_FIELD_INDEX and LAST_FIELD_INDEX becomes 0; pool values are left as
                        // they are.
                        if (game.getMyBoard().getEngine().getMyColor() == 0) {
                            if (sq >= 0 && sq <= LAST_FIELD_INDEX)
                                sq = LAST_FIELD_INDEX - sq;
                        }
                        // Values 65 to 69 and 70 to 74 both select pool slots 0 to 4, so 72
                        // becomes slot 2; any other value is ignored.
                        if (sq >= 0 && sq <= LAST_FIELD_INDEX) {
                            handleClickOnBoard(sq);
                        } else if (sq >= 65 && sq <= 69) {
                            handleMyPoolClick(sq - 65);
                        } else if (sq >= 70 && sq <= 74) {
                            handleMyPoolClick(sq - 70);
                        }
                    }
                });
        // The detector's result decides whether the touch event counts as consumed.
        chessBoard.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent e) {
                return gd.onTouchEvent(e);
            }
        });

        chessBoard.setOnTrackballListener(new ChessBoard.OnTrackballListener() {
            public void onTrackballEvent(MotionEvent e) {
                chessBoard.handleTrackballEvent(e);
            }
        });

        // Consumes long clicks so the view does nothing more with them; long presses still reach
        // handleClick through the detector.
        chessBoard.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        initElements(view);

        // current game
        final Game game = GameContainer.getGame();
        if (game != null) {
            // set board engine
            BoardEngine boardEngine = game.getMyBoard().getEngine();
            // The interpreter changes the same engine the view draws, so an invalidate after each
            // change shows the new position.
            myBoardClickInterpreter = new OfflineClickInterpreter(boardEngine, game.getMyBoard().getPair());

            chessBoard.setBoardEngine(boardEngine);
            chessBoard.setClickInterpreter(myBoardClickInterpreter);
            paintBoard();

            // init handler
            handler = new Handler() {
                // Runs on the thread that created the handler, here the UI thread, and repaints
                // whatever the message holds.
                public void handleMessage(Message msg) {
                    paintBoard();
                }
            };

            // With color 0 the bot moves first, so its step is requested at once; the activity
            // must implement OnMyStepListener or the cast fails.
            if (myColor == 0)
                myBoardClickInterpreter.randomEnemyStep(handler, (OnMyStepListener) getActivity());

        } else {
            // The interpreter and handler stay unset in this case.
            Log.e(LOG_TAG, "game == null");
        }

        mMessageIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });
        // The message icon and its badge are hidden, and the icon's click does nothing.
        mMessageIcon.setVisibility(View.INVISIBLE);
        mBadgeMessage.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * Process click of a piece from the specified pool.
     * @param i - the specified pool index.
     */
    @Override
    public void handleMyPoolClick(int i) {
        final Game game = GameContainer.getGame();
        if (game != null) {
            // Only a slot whose count is above zero is forwarded; an empty slot is ignored and not
            // repainted.
            if (game.getMyBoard().getEngine().getMyPool()[i] > 0) {
                myBoardClickInterpreter.handleMyPoolClick(i);
                paintBoard();
            }
        } else {
            Log.w(LOG_TAG, "GameContainer.getGame() == null");
        }
    }

    /**
     * Process click on a board square.
     * @param sq is the corresponding square.
     */
    @Override
    public void handleClickOnBoard(int sq) {
        // Passing the handler lets the interpreter repaint this view after the enemy's step; the
        // activity is cast to OnMyStepListener for the step callback.
        myBoardClickInterpreter.handleClickOnBoard(sq, myColor, (BaseMyBoard.OnMyStepListener) getActivity(), handler);
        paintBoard();
    }

    /**
     * Display the bot's step.
     */
    public void randomBotStep() {
        myBoardClickInterpreter.randomEnemyStep(handler, (BaseMyBoard.OnMyStepListener) getActivity());
        paintBoard();
    }

    public void handleEnemyPoolClick(int i) {

    }

    /**
     * Redraw the matchmaking player's playersBoard.
     */
    public void paintBoard() {
        // invalidate only schedules a redraw for the next UI pass, so calling it after every
        // change costs little.
        chessBoard.invalidate();
    }
}
