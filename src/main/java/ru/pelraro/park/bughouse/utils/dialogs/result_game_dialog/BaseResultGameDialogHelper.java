package ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog;

import android.util.Log;

import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.Message;

/**
 * Maps server strings and offline results onto the integer codes that the dialogs' textStatus and
 * textReason expect.
 */
public class BaseResultGameDialogHelper {

    // reason: 0 - timeout, 1 - checkmate, 2 - user exit
    public int textOnlineReason(String reason) {
        int result;
        if (reason.equals(Message.Reason.CHECKMATE.toString()))
            result = 1;
        else if (reason.equals(Message.Reason.TIMEOUT.toString()))
            result = 0;
        else if (reason.equals(Message.Reason.USER_EXIT.toString()))
            result = 2;
        else {
            // An unrecognised reason falls back to checkmate (1). A null reason throws.
            result = 1;
            Log.e("False random", getClass().toString() + "'Reason'");
        }
        return result;
    }

    // status: 0 - winner, 1 - loser
    public int textOnlineStatus(String status) {
        int result;
        if (status.equals(Message.Status.WIN.toString()))
            result = 0;
        else if (status.equals(Message.Status.LOST.toString()))
            result = 1;
        else {
            // An unrecognised status falls back to a win (0).
            result = 0;
            Log.e("False random", getClass().toString() + "'Status'");
        }
        return result;
    }

    public int textOfflineStatus(GameResult result) {
        String looserName = result.getLooser().getName();
        int gameResult;
        // Counted as a loss (1) when the stored username equals the loser's name or isMyPartner()
        // is true. Otherwise it is a win (0).
        if (GameContainer.getMySharedPreferences().getUsername().equals(looserName)
                || result.isMyPartner())
            gameResult = 1;
        else
            gameResult = 0;
        return gameResult;
    }
}
