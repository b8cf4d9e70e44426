/*
 * Asks the player to confirm leaving a running game before moving to the screen picked in the side
 * menu. The constructor builds the dialog once, and show displays it. On confirm, the game engine
 * is finished, its timers are stopped on the main thread and the shared GameContainer game is
 * cleared. An online game also sends an exit message. Then the screen matching the stored menu
 * position is opened. Declining only closes the dialog, so the game goes on.
 */
package ru.pelraro.park.bughouse.utils.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.view.ContextThemeWrapper;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class FinishGameDialog {

    private BaseMainActivity activity;
    private AlertDialog.Builder finishGameDialog;

    private static final String LOG_TAG = "FinishGameDialog";

    /**
     * The side menu position the user picked. finishGame reads it after the game ends to decide
     * where to go.
     */
    private int fragmentPosition;
    private boolean isOnline;

    public FinishGameDialog(BaseMainActivity activity, int fragmentPosition, boolean isOnline) {
        this.activity = activity;
        // buildDialog only sets up the builder and its listeners. The fields assigned after it are
        // read later, when the positive button is clicked.
        buildDialog();

        this.fragmentPosition = fragmentPosition;
        this.isOnline = isOnline;
    }

    private void buildDialog() {
        finishGameDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                android.R.style.Theme_DeviceDefault_Light_DarkActionBar));

        finishGameDialog.setTitle(R.string.finish_game_dialog_title);
        finishGameDialog.setMessage(R.string.finish_game_dialog_message);

        finishGameDialog.setPositiveButton(R.string.finish_game_dialog_positive_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finishGame();
                    }
                });

        finishGameDialog.setNegativeButton(R.string.finish_game_dialog_negative_button_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // The dialog is not cancelable, so back or a tap outside cannot dismiss it and the user
        // has to press a button.
        finishGameDialog.setCancelable(false);
        finishGameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void finishGame() {
        Log.e(LOG_TAG, "finishGame");

        // The game may already be gone. In that case clearing, the exit message and navigation
        // still run.
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getEngine().finishGame();
            // The timer stop is posted to the main looper, so it runs on the UI thread whichever
            // thread finishGame was called on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    game.getGameTimersManager().stopTimers();
                }
            });
        } else {
            Log.e(LOG_TAG, "game == null");
        }

        // The game is cleared after the engine is finished, so GameContainer.getGame returns null
        // during the navigation that follows.
        GameContainer.clearGame();

        // Only online games tell the server, through the activity, that the user left.
        if (isOnline) {
            activity.sendExitUserMessage();
        }

        // Navigate to the screen chosen in the side menu
        switch (fragmentPosition) {
            // The lobby and offline game positions both return to the default screen. The
            // community position and any unlisted value end the game without navigating.
            case NavigationDrawer.LOBBY_POSITION:
                activity.createDefault();
                break;
            case NavigationDrawer.OFFLINE_GAME_POSITION:
                activity.createDefault();
                break;
            case NavigationDrawer.ABOUT_POSITION:
                activity.getSideNavigation().addHelpFragment();
                break;
            case NavigationDrawer.FEEDBACK_POSITION:
                activity.getSideNavigation().feedbackLink();
                break;
            case NavigationDrawer.CHAT_POSITION:
                activity.getSideNavigation().addChatFragment();
                break;
            case NavigationDrawer.SETTINGS_POSITION:
                activity.getSideNavigation().addSettingsFragment();
                break;
            case NavigationDrawer.SIGN_OUT_POSITION:
                activity.getSideNavigation().signOut();
                break;
            default:
                break;
        }
    }

    public void show() {
        finishGameDialog.show();
    }
}
