/*
 * Drives offline play on one board against an opponent whose moves are picked at random. A tap
 * either selects your own piece, or, when a piece or pool slot is already chosen and the timer
 * shows your turn, is checked against the engine's legal moves. A legal tap becomes an OfflineMove
 * passed to the listener. When the listener accepts a board move or drop, randomEnemyStep starts a
 * background thread that waits, picks a legal enemy move and sends it through the same listener,
 * then signals the UI handler. When a side has no legal moves and the engine reports mate, the
 * game is cleared from GameContainer and the result dialog is offered.
 */
package ru.pelraro.park.bughouse.board.touch_interpreter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ru.pelraro.park.bughouse.board.fragments.ClickInterpreter;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseMyBoard.OnMyStepListener;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.helper.move.OfflineMove;
import ru.pelraro.park.bughouse.lobby.helper.PairOfPlayer;
import ru.pelraro.park.bughouse.utils.Rand;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;

public class OfflineClickInterpreter extends BaseClickInterpreter implements ClickInterpreter {
	private static final String LOG_TAG = OfflineClickInterpreter.class.getSimpleName();

	public OfflineClickInterpreter(BoardEngine engine, PairOfPlayer players) {
		this.myEngine = engine;
		this.players = players;
		// myColor still holds its default 0 here, since setColor runs only on a board tap.
		legalBaseMoves = this.myEngine.findLegalMoves(myColor);

		pMoves = new ArrayList<>();
	}

	@Override
	public void handleClickOnBoard(int position, int color, final OnMyStepListener listener, final Handler handler) {

		// The colour arrives with every tap, so enemyColor is recomputed before any piece lookup.
		setColor(color);
		if (clickOnMyPiece(position)) {
			handleClickOnMyPiece(position);
		} else if (currentPieceSelected() && isMyStep()) {
			legalBaseMoves = myEngine.getLegalMoves(color);
			// No legal moves: if the engine reports mate, the result is computed for
			// players.getI(), the game is cleared and the dialog shown only while the activity is
			// active; either way the tap goes no further.
			if (legalBaseMoves.size() == 0) {
				if (!myEngine.isNotCheckMate(color)) {
					GameResult result = myEngine.checkMate(players.getI());
					GameContainer.clearGame();
					if (GameService.isActivityActive.get()) {
						listener.showResultOfflineGameDialog(result);
					}
				}
				return;
			}
			if (onBoardSelected()) {
				if (legalMove(position, legalBaseMoves)) {
					int enemyInDestination = myEngine.pieceAt(enemyColor, position);
					int toColor = calculateToColor(selectedPiece);

					myEngine.setLastStepColor(color);

					OfflineMove move_from_board = new OfflineMove(color, toColor, selectedPosition,
							selectedPiece, position, enemyInDestination);

					// Last-move fields are set before the listener runs, and the square is cleared
					// afterwards, so even a rejected move loses its selection.
					lastMoveFromField = selectedPosition;
					lastMoveToField = position;

					boolean successStep = listener.handleMyStep(move_from_board);

					selectedPosition = -1;
					pMoves = new ArrayList<>();
					if (successStep) {
						randomEnemyStep(handler, listener);
					}
				}
			} else if (inPoolSelected()) {
				if (legalFromPoolMove(position, legalBaseMoves)) {
					if (!clickOnEnemyPiece(position)) {
						if (hasPieceInPool()) {
							if (!pawnRestriction(position)) {
								// As after a board move, the enemy replies only to an accepted drop.
								if (setOnBoardFromPool(position, listener)) {
									randomEnemyStep(handler, listener);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void randomEnemyStep(final Handler handler, final OnMyStepListener listener) {
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Delay before the reply; if the game ends meanwhile, no move is made.
					TimeUnit.MILLISECONDS.sleep(1900);
					if (myEngine.isGameFinish()) {
						return;
					}
					Rand rand = new Rand();
					ArrayList<BaseMove> enemyMoves = myEngine.findLegalMoves(myEngine.getEnemyColor(myColor));

					if (enemyMoves.size() == 0) {
						// With no enemy moves, poll once a second: on mate, stop the timers on the
						// main thread, clear the game and show the result; leave when the game is
						// finished or a move appears.
						while (true) {
							if (!myEngine.isNotCheckMate(myEngine.getEnemyColor(myColor))) {
								final GameResult result = myEngine.checkMate(players.getEnemy());

								final Game game = GameContainer.getGame();
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (game != null) {
											game.getGameTimersManager().stopTimers();
										}
									}
								});
								GameContainer.clearGame();
								if (GameService.isActivityActive.get()) {
									listener.showResultOfflineGameDialog(result);
								}
							}
							TimeUnit.SECONDS.sleep(1);
							if (myEngine.isGameFinish()) {
								return;
							}
							enemyMoves = myEngine.findLegalMoves(myEngine.getEnemyColor(myColor));
							if (enemyMoves.size() > 0) {
								break;
							}
						}
					}
					// The loop above ensures enemyMoves has at least one entry, so rand.randInt(0,
					// size - 1) has a valid range.
					listener.handleMyStep(enemyMoves.get(rand.randInt(0, enemyMoves.size() - 1)));
					myEngine.findLegalMoves(myEngine.getEnemyColor(myColor));

					// Notifies the passed handler with an empty message 0 once the enemy move is
					// handed to the listener.
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					Log.w(LOG_TAG, e);
				}
			}
		};

		new Thread(myRunnable).start();
	}
	@Override
	public boolean setOnBoardFromPool(int position, OnMyStepListener onMyStepListener) {
		selectedPosition = -1;
		selectedPool = -1;
		// selectedPool is already cleared, but selectedPiece still holds the slot index, which is
		// recorded and put into the move as the dropped piece.
		lastMoveFromPoolField = selectedPiece;
		lastMoveFromField = POOL;
		lastMoveToField = position;

		pMoves = new ArrayList<>();

		int enemyInDestination = myEngine.pieceAt(enemyColor, position);
		// A from-field of POOL marks a drop. enemyColor matches what calculateToColor gives for a
		// real piece.
		OfflineMove move_from_pool = new OfflineMove(myColor, enemyColor, POOL, selectedPiece,  position, enemyInDestination);
		return onMyStepListener.handleMyStep(move_from_pool);
	}
}
