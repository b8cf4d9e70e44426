/*
 * Count dialog for games online: it sets the icon, title, message and OK resource ids, and the
 * amount passed in is appended to the message.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import android.app.Activity;

import ru.pelraro.park.bughouse.R;

public class GamesOnlineDialog  extends BaseLobbyIconDialog {

    public GamesOnlineDialog(Activity activity, int amount) {
        super(activity, amount);
        mIcon = R.drawable.ic_layers_black_24dp;
        mTitleText = R.string.games_online_title;
        mMessageText = R.string.games_online_message;
        mConfirmText = R.string.result_game_dialog_ok_button_text;
    }
}
