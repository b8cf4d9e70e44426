package ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog;

import android.util.Log;

import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.SettingConstant;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.Message;

/**
 * Maps server strings and offline results onto the integer codes that the dialogs' textStatus and
 * textReason expect.
 */
public class BaseResultGameDialogHelper {

    public int textOnlineReason(String reason) {
        int result;
        if (reason.equals(Message.Reason.CHECKMATE.toString()))
            result = SettingConstant.CHECK_MATE;
        else if (reason.equals(Message.Reason.TIMEOUT.toString()))
            result = SettingConstant.TIME_OUT;
        else if (reason.equals(Message.Reason.USER_EXIT.toString()))
            result = SettingConstant.USER_EXIT;
        else {
            // An unrecognised reason falls back to checkmate. A null reason throws.
            result = SettingConstant.CHECK_MATE;
            Log.e("False random", getClass().toString() + "'Reason'");
        }
        return result;
    }

    public int textOnlineStatus(String status) {
        int result;
        if (status.equals(Message.Status.WIN.toString()))
            result = SettingConstant.WINNER;
        else if (status.equals(Message.Status.LOST.toString()))
            result = SettingConstant.LOSER;
        else {
            // An unrecognised status falls back to a win.
            result = SettingConstant.WINNER;
            Log.e("False random", getClass().toString() + "'Status'");
        }
        return result;
    }

    public int textOfflineStatus(GameResult result) {
        String looserName = result.getLooser().getName();
        int gameResult;
        // Counted as a loss when the stored username equals the loser's name or isMyPartner()
        // is true. Otherwise it is a win.
        if (GameContainer.getMySharedPreferences().getUsername().equals(looserName)
                || result.isMyPartner())
            gameResult = SettingConstant.LOSER;
        else
            gameResult = SettingConstant.WINNER;
        return gameResult;
    }
}
