package ru.pelraro.park.bughouse.board.fragments.base_board_fragments;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.GameEngine;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.websocket.GameContainer;

/**
 * Board the local player moves on. Names, ratings and avatars come from the game's own board pair.
 */
public abstract class BaseMyBoard extends BaseBoard {

    private static final String LOG_TAG = "BaseMyBoard";

    public BaseMyBoard() {
        // Set here so it is in place before initElements hands it to the timer manager.
        mBoardType = BoardType.MY;
    }

    @Override
    protected void initElements(View mFragmentView) {
        // A page the pager restores is made without getItem, which sets the colour; the colour
        // is set here too, before the badge, the timers and the board read it.
        setColor(GameEngine.getColor());
        // super runs first so the name, rating and time views exist before they are filled below.
        super.initElements(mFragmentView);

        Game game = GameContainer.getGame();

        if (game != null) {
            tvMyUsername.setText(game.getMyBoard().getPair().getI().getName());
            tvEnemyUsername.setText(game.getMyBoard().getPair().getEnemy().getName());

            tvMyRating.setText(String.valueOf(game.getMyBoard().getPair().getI().getRating()));
            tvEnemyRating.setText(String.valueOf(game.getMyBoard().getPair().getEnemy().getRating()));

            ImageView imgUser = mFragmentView.findViewById(R.id.my_avatar);
            setUserAvatar(game.getMyBoard().getPair().getI().getPhotoUri(), imgUser);

            ImageView imgEnemy = mFragmentView.findViewById(R.id.enemy_avatar);
            setUserAvatar(game.getMyBoard().getPair().getEnemy().getPhotoUri(), imgEnemy);

        } else {
//          game == null
            Log.w(LOG_TAG, "GameContainer.getGame() == null");
        }
    }

    public interface OnMyStepListener {

        boolean handleMyStep(BaseMove move);

        void showResultOfflineGameDialog(GameResult gameResult);
    }


}
