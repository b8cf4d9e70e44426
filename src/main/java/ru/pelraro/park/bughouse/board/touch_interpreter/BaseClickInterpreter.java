/*
 * Keeps the touch-selection state shared by the offline and online board interpreters and answers
 * the questions their click handlers ask. A tap on your own board piece or on a pool slot stores
 * the selection. It also fills pMoves with that selection's target squares from the engine's legal
 * moves, which the view reads through getPossibleMoves. Later taps are tested against the
 * selection: legalMove checks a piece on the board, and legalFromPoolMove plus the pool-count and
 * rank checks handle a drop. Subclasses call setColor first, because myColor and enemyColor drive
 * every piece lookup and turn check.
 */
package ru.pelraro.park.bughouse.board.touch_interpreter;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseMyBoard.OnMyStepListener;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.timers.boards_timers_managers.BaseBoardsTimersManager;
import ru.pelraro.park.bughouse.lobby.helper.PairOfPlayer;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.POOL;

public abstract class BaseClickInterpreter {
	private static final String LOG_TAG = BaseClickInterpreter.class.getSimpleName();
	protected int enemyColor;
	protected int myColor;
	PairOfPlayer players;
	protected ArrayList<Integer> pMoves = new ArrayList<>();
	protected BoardEngine myEngine;
	protected ArrayList<BaseMove> legalBaseMoves;
	/**
	 * A selection is either on the board (selectedPosition and selectedPiece both set) or from the
	 * pool (selectedPool set, selectedPosition -1); -1 means nothing is chosen.
	 */
	protected int selectedPosition = -1;
	protected int selectedPiece = -1;
	protected int selectedPool = -1;
	protected int lastMoveFromField = -1;
	protected int lastMoveFromPoolField;
	protected int lastMoveToField = -1;

	public int getSelectedPool() {
		return selectedPool;
	}
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Choosing a pool slot clears any board square, so onBoardSelected turns false and
	 * inPoolSelected true; selectedPiece also takes the slot index, which later becomes the
	 * dropped piece.
	 */
	public void handleMyPoolClick(int position) {
		selectedPiece = position;
		selectedPool = position;
		selectedPosition = -1;
		// The board's own colour: myColor is only set by a click on the board, which may not have come yet.
		legalBaseMoves = myEngine.getLegalMoves(myEngine.getMyColor());

		pMoves = new ArrayList<>();

		// a from-field of POOL marks a drop from the pool
		for (int i = 0; i < legalBaseMoves.size(); i++) {
			if (legalBaseMoves.get(i).getFromField() == POOL) {
				if (selectedPool == legalBaseMoves.get(i).getSelectedPiece()) {
					pMoves.add(legalBaseMoves.get(i).getToField());
				}
			}
		}
	}

	protected void handleClickOnMyPiece(int position) {
		selectedPosition = position;
		selectedPiece = myPieceAt(selectedPosition);
		legalBaseMoves = myEngine.getLegalMoves(myColor);

		pMoves = new ArrayList<>();

		for (int i = 0; i < legalBaseMoves.size(); i++) {
			if (legalBaseMoves.get(i).getFromField() == position) {
				pMoves.add(legalBaseMoves.get(i).getToField());
			}
		}
		// Clearing the pool slot last lets a board selection replace an earlier pool one.
		selectedPool = -1;
	}

	void setColor(int color) {
		myColor = color;
		enemyColor = myEngine.getEnemyColor(myColor);
	}

	protected boolean clickOnMyPiece(int position) {
		return -1 != myPieceAt(position);
	}

	protected int myPieceAt(int position) {
		return myEngine.pieceAt(myColor, position);
	}

	protected boolean hasPieceInPool() {
		// Indexes the pool by the selected slot, so it is only meaningful while inPoolSelected
		// holds; a count of 0 blocks the drop.
		return myEngine.getMyPool()[selectedPool] > 0;
	}

	protected boolean clickOnEnemyPiece(int position) {
		return -1 != myEngine.pieceAt(enemyColor, position);
	}

	protected boolean currentPieceSelected() {
		return (onBoardSelected() || inPoolSelected());
	}

	protected boolean inPoolSelected() {
		return selectedPool > -1;
	}

	protected boolean onBoardSelected() {
		return selectedPiece > -1 && selectedPosition > -1;
	}

	protected boolean isMyStep() {
		Game game = GameContainer.getGame();
		if (game != null) {
			// WHITE_TURN is my step only for color 1 and BLACK_TURN only for color 0; any other
			// turn, or no running game, gives false.
			BaseBoardsTimersManager.Turn turn = game.getGameTimersManager().getMyBoardsTimersManager().getTurn();
			switch (turn) {
				case WHITE_TURN:
					return myColor == 1;
				case BLACK_TURN:
					return myColor == 0;
				default:
					break;
			}
		} else {
			Log.e(LOG_TAG, "game == null");
		}
		return false;
	}

	/**
	 * Matches only a drop (from-field POOL) of the selected pool slot onto this square.
	 */
	protected boolean legalFromPoolMove(int position, ArrayList<BaseMove> legalMoves) {
		for (int i = 0; i < legalMoves.size(); i++) {
			if (position == legalMoves.get(i).getToField()) {
				if (POOL == legalMoves.get(i).getFromField()) {
					if (selectedPool == legalMoves.get(i).getSelectedPiece()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected boolean legalMove(int position, ArrayList<BaseMove> legalMoves) {
		boolean res = false;
		for (int i = 0; i < legalMoves.size(); i++) {
			if (position == legalMoves.get(i).getToField()) {
				// Unlike a drop, a board move must also start from selectedPosition; the first
				// match ends the search.
				if (selectedPosition == legalMoves.get(i).getFromField()) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	protected boolean pawnRestriction(int position) {
		// With squares numbered 0-63, this rejects dropping pool slot 0 onto the first eight or
		// last eight squares; for example, position 3 or 60 with slot 0 returns true.
		return (position < 8 || position >= 56) && selectedPool == 0;
	}

	public ArrayList<Integer> getPossibleMoves() {
		return pMoves;
	}

	protected int calculateToColor(int piece) {
		// Any piece code other than -1 gives enemyColor as the move's to-colour; -1 gives -1.
		return (piece != -1)? enemyColor : -1;
	}

	public abstract void handleClickOnBoard(int position, int color, OnMyStepListener onMyStepListener, Handler handler);

	public int getLastMoveFromField() {
		return lastMoveFromField;
	}

	public int getLastMoveFromPoolField() {
		return lastMoveFromPoolField;
	}

	public abstract void randomEnemyStep(final Handler handler, final OnMyStepListener listener);
}
