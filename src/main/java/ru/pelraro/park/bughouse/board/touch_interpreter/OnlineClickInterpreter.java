/*
 * Turns taps on a networked board into OnlineMove objects for the listener, reusing the selection
 * logic of BaseClickInterpreter. Each move carries the value of the player's own clock, read from
 * the game's timers through getRestTime. No opponent move is generated here, so the Handler-based
 * overloads are empty.
 */
package ru.pelraro.park.bughouse.board.touch_interpreter;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.board.fragments.ClickInterpreter;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseMyBoard.OnMyStepListener;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.OnlineMove;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseViewBoardsTimersManager;
import ru.pelraro.park.bughouse.lobby.helper.PairOfPlayer;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;

public class OnlineClickInterpreter extends BaseClickInterpreter implements ClickInterpreter {

	private final static String LOG_TAG = OnlineClickInterpreter.class.getSimpleName();

	public OnlineClickInterpreter(BoardEngine engine, PairOfPlayer players) {
		myEngine = engine;
		this.players = players;
		legalBaseMoves = engine.findLegalMoves(myColor);
		pMoves = new ArrayList<>();
	}


	public void handleClickOnBoard(int position, int color, OnMyStepListener listener) {
		setColor(color);
		// Legal moves are recomputed from the engine on every tap, before deciding between
		// selecting and moving.
		legalBaseMoves = myEngine.findLegalMoves(color);
		if (clickOnMyPiece(position)) {
			handleClickOnMyPiece(position);
		} else if (currentPieceSelected() && isMyStep()) {
			// With no legal moves the tap is ignored; unlike offline play, no checkmate result is
			// produced here.
			if (legalBaseMoves.size() == 0) {
				return;
			}
			if (onBoardSelected()) {
				if (legalMove(position, legalBaseMoves)) {
					int enemyInDestination = myEngine.pieceAt(enemyColor, position);
					long timeStepInMillis = getRestTime();
					Log.e(LOG_TAG, "restTime: " + timeStepInMillis);
					int toColor = calculateToColor(selectedPiece);
					myEngine.setLastStepColor(color);

					// The clock value is read just before the move is built, so it reflects the
					// timer at this tap.
					OnlineMove move_from_board = new OnlineMove(timeStepInMillis, color, toColor,
                            selectedPosition, selectedPiece, position, enemyInDestination);
					lastMoveFromField = selectedPosition;
					lastMoveToField = position;
					listener.handleMyStep(move_from_board);
					selectedPosition = -1;
					pMoves = new ArrayList<>();
				}
			} else if (inPoolSelected()) {
				if (legalFromPoolMove(position, legalBaseMoves)) {
					if (!clickOnEnemyPiece(position)) {
						if (hasPieceInPool()) {
							if (!pawnRestriction(position)) {
								setOnBoardFromPool(position, listener);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Online play uses the three-argument overload; this one does nothing.
	 */
	@Override
	public void handleClickOnBoard(int position, int color, OnMyStepListener onMyStepListener, Handler handler) {

	}

	@Override
	public void randomEnemyStep(Handler handler, OnMyStepListener listener) {

	}

	/**
	 * Color 0 reads the black timer and color 1 the white one, matching isMyStep; any other
	 * colour, or no game, gives 0.
	 */
	private long getRestTime() {
		Game game = GameContainer.getGame();
		long res = 0;
		if (game != null) {
			BaseViewBoardsTimersManager timersManager = game.getGameTimersManager().getMyBoardsTimersManager();
			switch (myColor) {
				case 0:
					res = timersManager.getBlackTimer().getCurrentTimeValue();
					break;
				case 1:
					res = timersManager.getWhiteTimer().getCurrentTimeValue();
					break;
			}
		} else {
			Log.e(LOG_TAG, "game == null");
		}
		return res;
	}

	@Override
	public boolean setOnBoardFromPool(int position, OnMyStepListener onMyStepListener) {

		selectedPosition = -1;
		selectedPool = -1;

		// Records the dropped slot but, unlike offline play, leaves lastMoveFromField and
		// lastMoveToField unchanged.
		lastMoveFromPoolField = selectedPiece;
		pMoves = new ArrayList<>();
		int enemyInDestination = myEngine.pieceAt(enemyColor, position);
		long timeStepInMillis = getRestTime();
		OnlineMove move_from_pool = new OnlineMove(timeStepInMillis, myColor, enemyColor, POOL,
                selectedPiece, position, enemyInDestination);
		return onMyStepListener.handleMyStep(move_from_pool);
	}
}
