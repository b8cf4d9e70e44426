/*
 * Online end-of-game dialog that adds the new score as a second line; mNewScore is stored before
 * buildDialog so assembleMessage can read it.
 */
package ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;

public class ResultGameOnlineDialog extends BaseResultGameDialog {

    private String mNewScore;

    public ResultGameOnlineDialog(MainActivity activity, int status, int reason, String newScore) {
        super(activity, status, reason);
        mNewScore = newScore;
        buildDialog();
    }

    @Override
    protected String assembleMessage(int status) {
        String messageResult = mActivity.getResources().getString(R.string.result_game_dialog_appeal)
                + " " + textStatus(status);

        // A null score leaves a single line of appeal plus the win or loss word.
        if (mNewScore != null) {
            messageResult += "\n" + mActivity.getResources().getString(R.string.result_game_score_text);
            messageResult += " " + mNewScore;
        }
        return messageResult;
    }

    /**
     * New 1510 and old 1500 give "+10", a drop gives "-10" from the minus sign, and zero gives
     * "0"; non-numeric input throws NumberFormatException.
     */
    private String difference(String oldRating, String newRating) {
        Integer diff = Integer.parseInt(newRating) - Integer.parseInt(oldRating);
        String s_diff = "";
        if (diff > 0)
            s_diff += "+";
        s_diff += String.valueOf(diff);
        return s_diff;
    }
}
