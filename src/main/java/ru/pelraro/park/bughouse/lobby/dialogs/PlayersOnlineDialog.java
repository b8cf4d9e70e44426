/*
 * Count dialog for players online: it sets the icon, title, message and OK resource ids, and the
 * amount passed in is appended to the message.
 */
package ru.pelraro.park.bughouse.lobby.dialogs;

import android.app.Activity;

import ru.pelraro.park.bughouse.R;

public class PlayersOnlineDialog extends BaseLobbyIconDialog {

    public PlayersOnlineDialog(Activity activity, int amount) {
        super(activity, amount);
        mIcon = R.drawable.ic_group_black_24dp;
        mTitleText = R.string.players_online_title;
        mMessageText = R.string.players_online_message;
        mConfirmText = R.string.result_game_dialog_ok_button_text;
    }
}
