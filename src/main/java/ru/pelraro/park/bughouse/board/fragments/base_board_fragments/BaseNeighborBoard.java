package ru.pelraro.park.bughouse.board.fragments.base_board_fragments;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.GameEngine;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.websocket.GameContainer;

import static ru.pelraro.park.bughouse.engine.helper.BoardConstants.SELBUTTONS_COUNT;

/**
 * Класс соседней доски в онлайн играх
 */
public abstract class BaseNeighborBoard extends BaseBoard {

    protected onNeighborStepListener on_neighbor_step_listener;

    private static final String LOG_TAG = "BaseNeighborBoard";


    public BaseNeighborBoard() {
        // Set here so the timer manager gets NEIGHBOR when initElements attaches the timers.
        mBoardType = BoardType.NEIGHBOR;
    }

    @Override
    protected void initElements(View mFragmentView) {
        // A page the pager restores is made without getItem, which sets the colour; the colour
        // is set here too, before the badge, the timers and the board read it.
        setColor(GameEngine.getEnemyColor());
        // super runs first so the views are found before the neighbor pair's data fills them.
        super.initElements(mFragmentView);

        Game game = GameContainer.getGame();

        if (game != null) {
            tvMyUsername.setText(game.getNeighborBoard().getPair().getI().getName());
            tvEnemyUsername.setText(game.getNeighborBoard().getPair().getEnemy().getName());

            tvMyRating.setText(String.valueOf(game.getNeighborBoard().getPair().getI().getRating()));
            tvEnemyRating.setText(String.valueOf(game.getNeighborBoard().getPair().getEnemy().getRating()));

            ImageView imgUser = mFragmentView.findViewById(R.id.my_avatar);
            setUserAvatar(game.getNeighborBoard().getPair().getI().getPhotoUri(), imgUser);

            ImageView imgEnemy = mFragmentView.findViewById(R.id.enemy_avatar);
            setUserAvatar(game.getNeighborBoard().getPair().getEnemy().getPhotoUri(), imgEnemy);
        } else {
            Log.e(LOG_TAG, "game == null");
        }

    }

    /**
     * Refreshes only the drop pools, copying the neighbor engine's count for each index 0..4 into
     * the matching view. Nothing happens without a game.
     */
    public void paintBoard() {
        Game game = GameContainer.getGame();

        if (game != null) {
            for (int j = 0; j < SELBUTTONS_COUNT; j++) {
                myPool[j].setAmount(game.getNeighborBoard().getEngine().getMyPool()[j]);
            }

            for (int j = 0; j < SELBUTTONS_COUNT; j++) {
                enemyPool[j].setAmount(game.getNeighborBoard().getEngine().getEnemyPool()[j]);
            }

            invalidate();
        }
    }


    // Container Activity must implement this interface
    public interface onNeighborStepListener {
        public void handleNeighborStep(BaseMove move);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails at attach time if the host activity does not implement onNeighborStepListener,
            // so later code can use the field without a check.
            on_neighbor_step_listener = (onNeighborStepListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMyStepListener");
        }

    }

}
