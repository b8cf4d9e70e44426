/*
 * Shows end-of-game result dialogs and the piece-choice dialog for MainActivity, and holds a
 * result dialog back while the activity is in the background. The activity has to forward onPause
 * and onResume so that mIsInForegroundMode follows its state. A result that arrives while paused
 * is built at once, kept in resultGameDialog and shown on the next onResume. Each result call
 * replaces that field, so only the latest result dialog is kept. Each online result clears
 * isBeenOpened, and only outside callers set it through setIsBeenOpenedTrue.
 */
package ru.pelraro.park.bughouse.utils.dialogs;

import androidx.fragment.app.Fragment;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog.ChoosePieceOfflineDialog;
import ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog.ChoosePieceOnlineDialog;
import ru.pelraro.park.bughouse.board.fragments.offline_fragments.PagerBoardOfflineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog.BaseResultGameDialog;
import ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog.BaseResultGameDialogHelper;
import ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog.ResultGameOfflineDialog;
import ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog.ResultGameOnlineDialog;

public class DialogManager {
    /**
     * The latest result dialog built, online or offline. It stays null until the first result
     * arrives, and onResume shows it when a result was held back.
     */
    BaseResultGameDialog resultGameDialog = null;
    BaseResultGameDialogHelper baseResultGameDialogHelper;

    private MainActivity activity;

    /**
     * These flags are set only when a result arrives in the background, and onResume clears both
     * of them together.
     */
    private boolean finishOfflineDialogShouldShow = false;
    private boolean finishOnlineDialogShouldShow = false;

    private boolean mIsInForegroundMode = true;
    private boolean isBeenOpened = false;

    public DialogManager(MainActivity activity) {
        this.activity = activity;
        baseResultGameDialogHelper = new BaseResultGameDialogHelper();
    }

    public void showResultOnlineGameDialog(String res, String reason, String userPointsAdding) {
        // A new online result clears the opened mark, so getIsBeenOpened reports false until
        // setIsBeenOpenedTrue is called again.
        isBeenOpened = false;
        resultGameDialog = new ResultGameOnlineDialog(activity, baseResultGameDialogHelper.textOnlineStatus(res),
                baseResultGameDialogHelper.textOnlineReason(reason), userPointsAdding);

        if (mIsInForegroundMode) {
            resultGameDialog.show();
        } else {
            finishOnlineDialogShouldShow = true;
        }
    }

    public void showResultOfflineGameDialog(GameResult gameRes) {
        resultGameDialog = new ResultGameOfflineDialog(activity, baseResultGameDialogHelper.textOfflineStatus(gameRes),
                gameRes.getReason());

        if (mIsInForegroundMode) {
            resultGameDialog.show();
        } else {
            finishOfflineDialogShouldShow = true;
        }
    }

    public void onPause() {
        mIsInForegroundMode = false;
    }

    public void onResume() {
        mIsInForegroundMode = true;

        // Either flag leads to one show of the stored dialog, and then both flags are cleared. If
        // two results arrive while paused, only the last one is shown.
        if (finishOfflineDialogShouldShow || finishOnlineDialogShouldShow) {
            if (resultGameDialog != null) {
                resultGameDialog.show();
            }

            finishOnlineDialogShouldShow = false;
            finishOfflineDialogShouldShow = false;
        }
    }

    public boolean getIsBeenOpened() {
        return isBeenOpened;
    }

    public void setIsBeenOpenedTrue() {
        isBeenOpened = true;
    }

    public void choosePiece() {
        // The dialog type depends on which board fragment currently fills mainLayout. If it is
        // neither board fragment, nothing is shown.
        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);

        if (currentFragment instanceof PagerBoardOfflineFragment) {
            ChoosePieceOfflineDialog dialog = ChoosePieceOfflineDialog.newInstance();
            dialog.show(activity.getSupportFragmentManager(), "ChoosePieceOfflineDialog");
        }

        if (currentFragment instanceof PagerBoardOnlineFragment) {
            ChoosePieceOnlineDialog dialog = ChoosePieceOnlineDialog.newInstance();
            dialog.show(activity.getSupportFragmentManager(), "ChoosePieceOfflineDialog");
        }
    }
}
