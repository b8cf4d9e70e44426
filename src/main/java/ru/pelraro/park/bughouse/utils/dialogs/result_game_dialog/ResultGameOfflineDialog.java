/*
 * Offline end-of-game dialog whose message is the appeal text followed by the win or loss word;
 * the constructor builds it at once, so show can follow directly.
 */
package ru.pelraro.park.bughouse.utils.dialogs.result_game_dialog;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;

public class ResultGameOfflineDialog extends BaseResultGameDialog {

    public ResultGameOfflineDialog(MainActivity activity, int status, int reason) {
        super(activity, status, reason);
        buildDialog();
    }

    @Override
    protected String assembleMessage(int status) {
        return mActivity.getResources().getString(R.string.result_game_dialog_appeal)
                + " " + textStatus(status);
    }
}
