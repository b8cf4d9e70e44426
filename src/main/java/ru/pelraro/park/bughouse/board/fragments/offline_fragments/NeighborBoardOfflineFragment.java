/*
 * Shows the neighbor board of an offline game, where a bot plays both colors in turn with random
 * legal moves. onCreateView binds the view to the neighbor engine and starts a chain: randomStep
 * runs a background thread that pauses, waits until the color has a legal move, then waits a
 * random delay and posts the color to the handler captured when the step began. That handler picks
 * a random move on the UI thread, passes it to on_neighbor_step_listener, repaints and starts the
 * step for the other color. onDestroyView clears the handler so old chains stop; the board takes
 * no input.
 */
package ru.pelraro.park.bughouse.board.fragments.offline_fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.canvas_board.ChessBoardPlay;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseNeighborBoard;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.lobby.helper.Player;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.utils.Rand;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;

/**
 * The Fragment to display the neighbor playersBoard at an offline game.
 */
public class NeighborBoardOfflineFragment extends BaseNeighborBoard {
    private final static String LOG_TAG = NeighborBoardOfflineFragment.class.getSimpleName();

    private ChessBoardPlay chessBoard;

    /**
     * The handler to the bot's steps.
     */
    Handler handler;

    static NeighborBoardOfflineFragment newInstance() {
        NeighborBoardOfflineFragment neighborBoard = new NeighborBoardOfflineFragment();
        neighborBoard.setArguments(new Bundle());
        return neighborBoard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.board, null);
        chessBoard = view.findViewById(R.id.chessboard);
        initElements(view);

        // Sets the inherited selection to -1 before the board is drawn.
        selectedPosition = -1;

        // current game
        final Game game = GameContainer.getGame();
        if (game != null) {
            // set board engine
            chessBoard.setBoardEngine(game.getNeighborBoard().getEngine());
            paintBoard();

            // init handler
            handler = new Handler() {
                // msg.arg1 holds the color to move, set by randomStep.
                public void handleMessage(Message msg) {
                    // A step for a view that is gone ends its chain; the new view runs its own.
                    if (this != handler) {
                        return;
                    }
                    final Rand rand = new Rand();
                    // Legal moves are found again here on the UI thread, so the chosen move comes
                    // from the position at the moment it is played.
                    ArrayList<BaseMove> legalMoves = game.getNeighborBoard().getEngine().findLegalMoves(msg.arg1);
                    // randInt gets 0 and size - 1, the bounds of the list's indexes; with 12 moves
                    // it picks among indexes 0 to 11.
                    on_neighbor_step_listener.handleNeighborStep(legalMoves.get(rand.randInt(0, legalMoves.size() - 1)));
                    paintBoard();
                    // When this step ended the game, no further step is started and the chain
                    // stops.
                    if (game.getNeighborBoard().getEngine().isGameFinish()) {
                        return;
                    }
                    // The next step is for the other color, so after color 0 moves, color 1 is
                    // scheduled.
                    randomStep(game.getNeighborBoard().getEngine().getEnemyColor(msg.arg1));
                }
            };

            // Bot play on the neighbor board goes on with the color that did not make the last
            // move: color 1 in a new game, whose last move is a colour 0 placeholder.
            randomStep(game.getNeighborBoard().getEngine().getEnemyColor(
                    game.getNeighborBoard().getEngine().getLastBaseMove().getFromColor()));

        } else {
            // No handler is made and no bot step starts in this case.
            Log.e(LOG_TAG, "game == null");
        }

        mMessageIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            }
        });
        mMessageIcon.setVisibility(View.INVISIBLE);
        mBadgeMessage.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends this view's bot chain; onCreateView starts it again.
        handler = null;
    }

    /**
     * Start a thread that waits and then posts a random bot step of the specified color.
     */
    private void randomStep(final int enemyColor) {
        // The handler is read once on the calling thread, so the message goes to the handler of
        // the view that began this step; if that view is replaced or destroyed meanwhile, the
        // handler's own check drops the message.
        final Handler stepHandler = handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Game game = GameContainer.getGame();
                // A fixed 200 ms pause comes first; an interrupt here is only printed and the step
                // goes on.
                if (game != null) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(LOG_TAG, "game == null");
                    return;
                }
                // The game is read again after the pause, and a cleared game stops the chain.
                if (GameContainer.getGame() == null) {
                    return;
                }
                if (game.getNeighborBoard().getEngine().isGameFinish()) {
                    return;
                }
                ArrayList<BaseMove> move = game.getNeighborBoard().getEngine().findLegalMoves(enemyColor);
                // With no legal move, the loop tests for mate; if it is not mate, it polls each
                // second until the color gets a move, the game is cleared or the game ends.
                while (move.size() == 0) {
                    try {
                        // On mate the player of this color loses, the game is cleared and the
                        // result dialog shows only while the activity is active; the cleared game
                        // makes the next check in this loop return.
                        if (!game.getNeighborBoard().getEngine().isNotCheckMate(enemyColor)) {
                            GameResult gameResult = game.getNeighborBoard().getEngine().checkMate(looserPlayer(enemyColor));
                            GameContainer.clearGame();
                            if (GameService.isActivityActive.get()) {
                                ((BaseMainActivity) getActivity()).showResultOfflineGameDialog(gameResult);
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the mate handling is only logged, and the loop goes on to
                        // its next check.
                        Log.e(LOG_TAG, e.toString());
                    }
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (GameContainer.getGame() == null) {
                        return;
                    }
                    if (game.getNeighborBoard().getEngine().isGameFinish()) {
                        return;
                    }
                    move = game.getNeighborBoard().getEngine().findLegalMoves(enemyColor);
                    if (move.size() > 0) {
                        break;
                    }
                }
                final Message msg = new Message();
                msg.arg1 = enemyColor;
                Rand rand = new Rand();
                // The delay is 1500 ms plus randInt(200, 1000); a draw of 600 gives 2100 ms, slept
                // as 210 steps of 10 ms.
                int delayMs = 1500 + rand.randInt(200, 1000);
                // Sleeping in 10 ms steps lets the thread stop within about 10 ms of the game
                // being cleared or finished, instead of after the whole delay.
                for (int t = 0; t < delayMs; t += 10) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (GameContainer.getGame() == null) {
                        return;
                    }
                    if (game.getNeighborBoard().getEngine().isGameFinish()) {
                        return;
                    }
                }
                // Hands the step to the UI thread, where handleMessage plays it.
                stepHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Determine the loser of the specified color.
     * @param color is the corresponding color
     * @return return the loser's instance.
     */
    private Player looserPlayer(int color) {
        final Game game = GameContainer.getGame();
        if (game != null) {
            // The losing color is compared with this fragment's myColor: a match gives getI of the
            // neighbor pair, any other color gives getEnemy.
            if (color == myColor) {
                return game.getNeighborBoard().getPair().getI();
            } else {
                return game.getNeighborBoard().getPair().getEnemy();
            }
        }
        Log.e(LOG_TAG, "game == null");
        return null;
    }

    @Override
    public void paintBoard() {
        chessBoard.invalidate();
    }

    /**
     * The neighbor board takes no input, so this handler and the click handlers below do nothing.
     */
    @Override
    public void handleMyPoolClick(int i) {

    }

    public void handleEnemyPoolClick(int i) {

    }

    public void handleClick(int sq) {

    }

    @Override
    public void handleClickOnBoard(int sq) {

    }
}
