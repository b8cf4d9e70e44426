/*
 * Declares the calls that turn a board tap, a drop from the piece pool and a random enemy move
 * into actions reported through an OnMyStepListener.
 */
package ru.pelraro.park.bughouse.board.fragments;

import android.os.Handler;

import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseMyBoard;

public interface ClickInterpreter {
    void handleClickOnBoard(int position, int color, BaseMyBoard.OnMyStepListener myStepFragment, Handler handler);

    boolean setOnBoardFromPool(int poolField, BaseMyBoard.OnMyStepListener myStepFragment);

    void randomEnemyStep(Handler handler, BaseMyBoard.OnMyStepListener myStepFragment);
}
