/*
 * Shared base for lobby screens. It binds the views of four seats (me, partner, rival, partner's
 * rival) to PlayerItem holders. It drives one start/quit button whose label also serves as the
 * lobby state, and it prepares a confirmation dialog for leaving. Subclasses must call
 * initializePlayerItems and initializeButton with their inflated view before they use paintLobby
 * or the state checks. They also decide what a button press and a confirmed quit do.
 */
package ru.pelraro.park.bughouse.lobby.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.chat.lobby_chat.LobbyChatFragment;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.lobby.helper.PlayerItem;

public abstract class BaseLobbyFragment extends LobbyChatFragment {

    /**
     * The button's current label is read back by readyToStart and lobbyInProcessStatus, so it
     * holds state as well as showing it.
     */
    protected Button button;
    /**
     * These labels are loaded in initializeButton and are null until then; the state checks
     * compare the button text against them.
     */
    protected String button_start;
    protected String button_quit;

    /**
     * These seat holders are set by initializePlayerItems and stay null until it runs, so
     * paintLobby must not be called earlier.
     */
    protected PlayerItem my;
    protected PlayerItem partner;
    protected PlayerItem rival;
    protected PlayerItem partnerRival;

    /**
     * The builder is made once in onCreate and holds the title, message and button handlers of the
     * quit confirmation.
     */
    protected AlertDialog.Builder quitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is usable here because a fragment's onCreate runs after it is attached, so
        // the builder gets a real context.
        buildQuitLobbyDialog(this.getContext());
    }

    // ----------------- for game start button -----------------

    protected void initializePlayerItems(final View view) {
        // Me
        TextView myName = view.findViewById(R.id.my_name);
        TextView myScore = view.findViewById(R.id.my_score);
        ImageView myAvatar = view.findViewById(R.id.my_avatar);
        ImageView myRang = view.findViewById(R.id.my_rang);
        View colorItem = view.findViewById(R.id.my_color);
        ProgressBar avatarProgressBar = view.findViewById(R.id.my_avatar_progress_bar);
        // Each seat gets the context plus six views: name, score, avatar, rang, color and avatar
        // progress bar. The blocks below do the same with ids prefixed partner_, rival_ and
        // partner_rival_.
        my = new PlayerItem(this.getContext(), myName, myScore, myAvatar, myRang, colorItem, avatarProgressBar);

        // Partner
        TextView partnerName = view.findViewById(R.id.partner_name);
        TextView partnerScore = view.findViewById(R.id.partner_score);
        ImageView partnerAvatar = view.findViewById(R.id.partner_avatar);
        ImageView partnerRang = view.findViewById(R.id.partner_rang);
        View partnerColor = view.findViewById(R.id.partner_color);
        ProgressBar partnerAvatarProgressBar = view.findViewById(R.id.partner_avatar_progress_bar);
        partner = new PlayerItem(this.getContext(), partnerName, partnerScore, partnerAvatar, partnerRang, partnerColor, partnerAvatarProgressBar);

        // Rival
        TextView rivalName = view.findViewById(R.id.rival_name);
        TextView rivalScore = view.findViewById(R.id.rival_score);
        ImageView rivalAvatar = view.findViewById(R.id.rival_avatar);
        ImageView rivalRang = view.findViewById(R.id.rival_rang);
        View rivalColor = view.findViewById(R.id.rival_color);
        ProgressBar rivalAvatarProgressBar = view.findViewById(R.id.rival_avatar_progress_bar);
        rival = new PlayerItem(this.getContext(), rivalName, rivalScore, rivalAvatar, rivalRang, rivalColor, rivalAvatarProgressBar);

        // Partner's rival
        TextView partnerRivalName = view.findViewById(R.id.partner_rival_name);
        TextView partnerRivalScore = view.findViewById(R.id.partner_rival_score);
        ImageView partnerRivalAvatar = view.findViewById(R.id.partner_rival_avatar);
        ImageView partnerRivalRang = view.findViewById(R.id.partner_rival_rang);
        View partnerRivalColor = view.findViewById(R.id.partner_rival_color);
        ProgressBar partnerRivalAvatarProgressBar = view.findViewById(R.id.partner_rival_avatar_progress_bar);
        partnerRival = new PlayerItem(this.getContext(), partnerRivalName, partnerRivalScore, partnerRivalAvatar, partnerRivalRang, partnerRivalColor, partnerRivalAvatarProgressBar);
    }

    protected void initializeButton(final View view) {
        button_start = getResources().getString(R.string.lobby_button_game_start);
        button_quit = getResources().getString(R.string.lobby_button_game_quit);
        button = view.findViewById(R.id.button_start_quit);
        // The text starts as the start label, so right after this call readyToStart is true and
        // lobbyInProcessStatus is false.
        button.setText(button_start);
        // This class never changes the label after this point, so any switch between start and
        // quit is left to the subclass's handleOnButtonClick.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOnButtonClick();
            }
        });
    }

    /**
     * This needs initializeButton to have run, or button is null. If the label is neither string,
     * this and lobbyInProcessStatus both return false.
     */
    protected boolean readyToStart() {
        return button.getText().toString().equals(button_start);
    }

    protected boolean lobbyInProcessStatus() {
        return button.getText().toString().equals(button_quit);
    }

    /**
     * This repaints all four seats from one Lobby snapshot, using the holders bound to the view
     * passed to initializePlayerItems.
     */
    public void paintLobby(Lobby lobby) {
        my.paint(lobby.getI());
        partner.paint(lobby.getMyFriend());
        rival.paint(lobby.getMyEnemy());
        partnerRival.paint(lobby.getEnemyOfMyFriend());
    }

    /*  Handles a click on the start/quit button. */
    protected abstract void handleOnButtonClick();

    // ----------------- for build quit lobby dialog -----------------

    protected void buildQuitLobbyDialog(final Context context) {
        // The theme wrapper gives the dialog a light device-default look, whatever the host's
        // theme is.
        quitDialog = new AlertDialog.Builder(
                new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_DarkActionBar)
        );
        quitDialog.setTitle(R.string.cancel_lobby_dialog_title);
        quitDialog.setMessage(R.string.cancel_lobby_dialog_message);
        quitDialog.setPositiveButton(R.string.cancel_lobby_dialog_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clickQuitLobby();
            }
        });
        // This handler is empty: the button only closes the dialog, and the user stays in the
        // lobby.
        quitDialog.setNegativeButton(R.string.cancel_lobby_dialog_negative_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The dialog can't be cancelled, so a back press or a touch outside leaves it open, and
        // the user must pick one of the two buttons.
        quitDialog.setCancelable(false);
        quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /*  Called when quitting the lobby is confirmed in the quit dialog. */
    protected abstract void clickQuitLobby();
}
