/*
 * Base activity that links the lobby, the offline and online board pagers, the promotion dialogs
 * and the background GameService. Game state is read from the static GameContainer, and every
 * server action is sent by starting GameService with an action string and extras. A move is
 * applied through the game engine, recorded for undo, has its timers stepped on the UI thread and,
 * for online games, is forwarded to the service. onStart and onStop bracket the visible period:
 * receivers are registered and unregistered, the service is told whether the activity is shown,
 * and the screen is rebuilt from GameContainer.
 */
package ru.pelraro.park.bughouse.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mikepenz.materialdrawer.Drawer;

import ru.pelraro.park.bughouse.MainActivity;
import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.SplashScreenActivity;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseMyBoard;
import ru.pelraro.park.bughouse.board.fragments.base_board_fragments.BaseNeighborBoard;
import ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog.ChoosePieceOfflineDialog;
import ru.pelraro.park.bughouse.board.fragments.dialog_fragments.choose_piece_dialog.ChoosePieceOnlineDialog;
import ru.pelraro.park.bughouse.board.fragments.offline_fragments.PagerBoardOfflineFragment;
import ru.pelraro.park.bughouse.board.fragments.online_fragments.PagerBoardOnlineFragment;
import ru.pelraro.park.bughouse.chat.partners_chat.GameChatFragment;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.helper.BoardConstants;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.helper.move.OnlineMove;
import ru.pelraro.park.bughouse.lobby.LobbyFragment;
import ru.pelraro.park.bughouse.ui.navigation.NavigationDrawer;
import ru.pelraro.park.bughouse.utils.SoundManager;
import ru.pelraro.park.bughouse.utils.dialogs.DialogManager;
import ru.pelraro.park.bughouse.utils.dialogs.FinishGameDialog;
import ru.pelraro.park.bughouse.utils.dialogs.greeting_dialog.GreetingManager;
import ru.pelraro.park.bughouse.utils.receiver.ReceiverManager;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;

/**
 * Receives callbacks from the promotion dialogs, the lobby, both boards and SoundPool. onCreate
 * casts this to MainActivity, so the activity must be a MainActivity, or a ClassCastException is
 * thrown.
 */
public class BaseMainActivity extends AppCompatActivity implements
        ChoosePieceOfflineDialog.ChoosePromotionOfflinePiece,
        ChoosePieceOnlineDialog.ChoosePromotionOnlinePiece,
        LobbyFragment.Listener,
        BaseMyBoard.OnMyStepListener,
        BaseNeighborBoard.onNeighborStepListener,
        SoundPool.OnLoadCompleteListener {

    private static final String LOG_TAG = "BaseMainActivity";

    /**
     * Never assigned here, but onBackPressed, createDefault and onStart dereference it, so it must
     * be set before those callbacks run.
     */
    protected NavigationDrawer sideNavigation;

    /**
     * Never assigned here; onPause and onResume call it unconditionally, so it must be set before
     * the first onResume.
     */
    protected DialogManager dialogManager;
    private GreetingManager greetingManager;
    /**
     * Used in onStart and onStop; it must be set before onStart, or registerReceivers throws a
     * NullPointerException.
     */
    protected ReceiverManager receiverManager;

    /**
     * Used by handleMyStep to play the step sound after every move attempt that finds a game.
     */
    protected SoundManager soundManager;


    /**
     * Static, so it is shared by all instances; it stays 0 until initVersionCode succeeds, and 0
     * is then what createConnection sends.
     */
    private static int versionCode;
    /**
     * Extra key under which createConnection passes versionCode to GameService.
     */
    public static final String VERSION_CODE_TAG = "VERSION_CODE_TAG";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that onResume can ask it to show the greeting dialog.
        greetingManager = new GreetingManager((MainActivity)this);
    }

    /**
     * Opens the lobby and selects drawer item 0 as well; onStart falls back to this when no game,
     * result or lobby data can be restored.
     */
    public void createDefault() {
        sideNavigation.startLobbyFragment();
        sideNavigation.getDrawerResult().setSelection(0);
    }

    protected void initVersionCode() {
        try {
            // Reads the versionCode field of this app's own PackageInfo.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure only the stack trace is printed, and versionCode keeps its earlier value.
            e.printStackTrace();
        }
    }

    //LobbyFragment.Listener events (START)
    @Override
    public void addPagerBoardOnlineFragment() {
        Log.e(LOG_TAG, "addPagerBoardOnlineFragment");
        sideNavigation.addPagerBoardOnlineFragment();
    }

    /**
     * Starts GameService with the START_ONLINE_GAME action and the cached version code.
     */
    @Override
    public void createConnection() {
        Intent intent = new Intent(this, GameService.class);
        intent.putExtra(VERSION_CODE_TAG, versionCode);
        Log.i(LOG_TAG, "create Connection. versionCode: " + versionCode);
        intent.setAction(ServiceEnums.ActionType.START_ONLINE_GAME.toString());
        startService(intent);
    }

    /**
     * Sends EXIT_ONLINE_GAME to GameService; only the action string is passed, with no extras.
     */
    public void sendExitUserMessage() {
        Intent intent = new Intent(this, GameService.class);
        intent.setAction(ServiceEnums.ActionType.EXIT_ONLINE_GAME.toString());
        startService(intent);
    }

    /**
     * Sends DELETE_LOBBY_GAME when the user leaves the lobby.
     */
    @Override
    public void lobbyExitUserMessage(){
        Intent intent = new Intent(this, GameService.class);
        intent.setAction(ServiceEnums.ActionType.DELETE_LOBBY_GAME.toString());
        startService(intent);
    }


    /**
     * Called by the offline promotion dialog after handleMyStep returned false, to finish the move
     * held in the engine's buffer using the chosen piece.
     */
    @Override
    public void choosePromotionPieceOffline(int promotionPiece) {
        final Game game = GameContainer.getGame();
        if (game != null) {
            BaseMove baseMove = game.getEngine().getMyEngine().getBufferBaseMove();
            // The original piece is saved before it is overwritten, so the undo record can restore
            // it.
            int selectedPieceBeforePromotion = baseMove.getSelectedPiece();
            baseMove.setSelectedPiece(promotionPiece);

            game.getEngine().getMyEngine().setPawnPromotion(promotionPiece);
            // The return value is ignored here, because the promotion piece is already set on the
            // engine.
            game.getEngine().handleMyStep(baseMove);
            // The undo record keeps both pieces, unlike the -1 used for ordinary moves in
            // handleMyStep.
            game.getEngine().getUndoMover().rememberLastMove(baseMove, selectedPieceBeforePromotion, promotionPiece);
            Fragment fragmentMain = getSupportFragmentManager().findFragmentById(R.id.mainLayout);

            // Only the offline pager has a bot, which answers right after the board is repainted.
            if (fragmentMain instanceof PagerBoardOfflineFragment) {
                PagerBoardOfflineFragment pagerBoardOfflineFragment = (PagerBoardOfflineFragment)fragmentMain;
                pagerBoardOfflineFragment.getMyBoardOfflineFragment().paintBoard();
                pagerBoardOfflineFragment.getMyBoardOfflineFragment().randomBotStep();
            }

            // The timer step is posted to the UI thread, so it runs there even when this callback
            // arrives on another thread.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("OnlinePromotion", "timeStep after promotion Step");
                    game.getGameTimersManager().getMyBoardsTimersManager().step();
                }
            });
        }
        else {
            Log.e(LOG_TAG, "choosePromotionPieceOffline game == null");
        }
    }

    /**
     * Back is handled in priority order: close the open drawer, collapse the online chat panel,
     * confirm quitting a running game, confirm leaving the lobby, return from a finished board to
     * the lobby, or else leave the app.
     */
    @Override
    public void onBackPressed() {
        Drawer.Result drawerResult = sideNavigation.getDrawerResult();
        if (drawerResult != null  && drawerResult.isDrawerOpen()) {
            drawerResult.closeDrawer();
        }
        else {
            Fragment fragmentMain = getSupportFragmentManager().findFragmentById(R.id.mainLayout);

            boolean pagerBoardOnline = fragmentMain instanceof PagerBoardOnlineFragment;

            if (pagerBoardOnline) {
                // The online pager is cast to GameChatFragment; when slidingUpBackAction returns
                // true, that press is consumed and nothing else happens.
                if (((GameChatFragment)fragmentMain).slidingUpBackAction()) {
                    return;
                }
            }

            Game game = GameContainer.getGame();
            // A game still in progress is never left directly: FinishGameDialog asks first, with
            // the lobby position and a flag telling it whether the game is online.
            if (game != null && game.getEngine() != null && game.getEngine().isGameInProcess()) {
                if (pagerBoardOnline) {
                    new FinishGameDialog(this, NavigationDrawer.LOBBY_POSITION, true).show();
                    return;
                } else if (fragmentMain instanceof PagerBoardOfflineFragment) {
                    new FinishGameDialog(this, NavigationDrawer.LOBBY_POSITION, false).show();
                    return;
                }
            }

            // In the lobby, Back shows the lobby's own alert with code 1 instead of closing the
            // activity.
            if (fragmentMain instanceof LobbyFragment) {
                ((LobbyFragment) fragmentMain).needShowAlertDialog(1);
                return;
            }

            // Any fragment other than a board pager finishes the activity; the splash screen's
            // static handler then gets an empty message with what = 0.
            if (!pagerBoardOnline && !(fragmentMain instanceof PagerBoardOfflineFragment)){
                finish();
                SplashScreenActivity.handler.sendEmptyMessage(0);
                super.onBackPressed();
            } else {
                // A board pager whose game is no longer running returns to the lobby.
                sideNavigation.startLobbyFragment();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu shown.
        return true;
    }

    /**
     * The dialog manager is paused after the superclass call, and onResume resumes it again.
     */
    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause");
        super.onPause();
        dialogManager.onPause();
    }

    /**
     * After resuming dialogs, the greeting dialog is offered on every resume, and GreetingManager
     * decides whether it appears.
     */
    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume");

        super.onResume();
        dialogManager.onResume();
        greetingManager.tryShowGreetingDialog();
    }

    /**
     * Paired with onStop: receivers and the ACTIVITY_SHOW notice here match unregistering and
     * ACTIVITY_HIDE there. The current fragment is then rebuilt from GameContainer.
     */
    @Override
    protected void onStart() {
        Log.d("onStart", "onStart");
        super.onStart();

        receiverManager.registerReceivers();

        // Tells GameService the activity is visible again.
        Intent intent = new Intent(this, GameService.class);
        intent.setAction(ServiceEnums.ActionType.ACTIVITY_SHOW.toString());
        startService(intent);

        Fragment fragmentMain = getSupportFragmentManager().findFragmentById(R.id.mainLayout);

        // For the online pager: repaint when a game exists, otherwise show the stored online
        // result, otherwise fall back to the lobby.
        if (fragmentMain instanceof PagerBoardOnlineFragment) {
            if (GameContainer.getGame() != null) {
                // A pager made anew on recreation has no pages yet; they paint when it makes them.
                if (((PagerBoardOnlineFragment)fragmentMain).getMyBoardOnlineFragment() != null)
                    ((PagerBoardOnlineFragment)fragmentMain).getMyBoardOnlineFragment().paintBoard();
            } else if(GameContainer.getOnlineGameResult() != null) {
                // The status, reason and new score all come from the same stored online result.
                getDialogManager().showResultOnlineGameDialog(GameContainer.getOnlineGameResult().getStatus(),
                                                              GameContainer.getOnlineGameResult().getReason(),
                                                              GameContainer.getOnlineGameResult().getNewScore());
            } else {
                Log.e(LOG_TAG, "1 Empty data in onStart()");
                // With neither a game nor a result there is nothing to show on the board, so the
                // default lobby screen is restored.
                createDefault();
            }
        }

        // Same three-way choice for the offline pager, using the offline result instead.
        if (fragmentMain instanceof PagerBoardOfflineFragment) {
            Log.d("onStart", "was in online");
            if (GameContainer.getGame() != null) {
                if (((PagerBoardOfflineFragment)fragmentMain).getMyBoardOfflineFragment() != null)
                    ((PagerBoardOfflineFragment)fragmentMain).getMyBoardOfflineFragment().paintBoard();
            } else if(GameContainer.getOfflineGameResult() != null) {
                getDialogManager().showResultOfflineGameDialog(GameContainer.getOfflineGameResult());
            } else {
                Log.e(LOG_TAG, "2 Empty data in onStart()");
                createDefault();
            }
        }

        if (fragmentMain instanceof LobbyFragment) {
            // In the lobby, a game that started while the activity was hidden opens the online
            // pager; an active lobby is only repainted; otherwise GameContainer is reset and the
            // lobby is set up again.
            if (GameContainer.isGameStart()) {
                addPagerBoardOnlineFragment();
            } else if (GameContainer.isLobbyActive()) {
                ((LobbyFragment) fragmentMain).paintLobby();
            } else {
                Log.e(LOG_TAG, "3 Empty data in onStart()");
                // The game is cleared before initLobby, so the rebuilt lobby starts without an old
                // game.
                GameContainer.clearGame();
                GameContainer.initLobby(this);
                createDefault();
            }
        }
    }

    /**
     * Undoes what onStart registered, notifies GameService with ACTIVITY_HIDE and saves the
     * profile if preferences exist.
     */
    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();

        receiverManager.unregisterReceivers();

        Intent intent = new Intent(this, GameService.class);
        intent.setAction(ServiceEnums.ActionType.ACTIVITY_HIDE.toString());
        startService(intent);

        // Preferences can be absent; then nothing is saved and only a warning is logged.
        MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();
        if (mySharedPreferences != null) {
            mySharedPreferences.saveProfile();
        }
        else {
            Log.w(LOG_TAG, "GameContainer.getMySharedPreferences() == null");
        }
    }

    public NavigationDrawer getSideNavigation() {
        return sideNavigation;
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public ReceiverManager getReceiverManager() {
        return receiverManager;
    }


    //BaseMyBoard.OnMyStepListener methods START
    @Override
    public boolean handleMyStep(BaseMove baseMove) {
        // The engine applies the move; true means done, and false is treated as a pawn reaching
        // promotion, which opens the piece chooser. Only moves of the player's own color are
        // recorded for undo and, for online games, sent to the server.
        Log.e(LOG_TAG, "handleMyStep");
        final Game game = GameContainer.getGame();
        if (game != null) {
            // The timers step only after a successful move.
            boolean success = game.getEngine().handleMyStep(baseMove);
            if (success) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        game.getGameTimersManager().getMyBoardsTimersManager().step();
                    }
                });
            }
            Log.e(LOG_TAG, "FromColor: " + baseMove.getFromColor());
            Log.e(LOG_TAG, "MyEngineColor: " + game.getEngine().getMyEngine().getMyColor());

            if (!success) {
                // The chosen piece later comes back through choosePromotionPieceOffline or
                // choosePromotionPieceOnline.
                getDialogManager().choosePiece();
            } else {
                // Moves of another color are applied and timed but never recorded or sent.
                if (baseMove.getFromColor() == game.getEngine().getMyEngine().getMyColor()) {
                    // -1: no promotion piece to remember
                    game.getEngine().getUndoMover().rememberLastMove(baseMove, baseMove.getSelectedPiece(), -1);


                    // Only online moves are sent to the server; offline moves stay local.
                    if (baseMove.getTypeOfGame() == BoardConstants.ONLINE_GAME) {
                        Log.e(LOG_TAG, "ONLINE GAME");

                        // Online games use OnlineMove, which carries the extra timing field sent
                        // with the move.
                        OnlineMove onlineMove = (OnlineMove) baseMove;

                        Intent intent = new Intent(this, GameService.class);
                        intent.setAction(ServiceEnums.ActionType.GAME_MOVE.toString());
                        intent.putExtra(ServiceEnums.GameMoveParam.TIME_TO_FINISH.toString(), onlineMove.getTimeToFinish());
                        intent.putExtra(ServiceEnums.GameMoveParam.FROM_COLOR.toString(), onlineMove.getFromColor());
                        intent.putExtra(ServiceEnums.GameMoveParam.TO_COLOR.toString(), onlineMove.getToColor());
                        intent.putExtra(ServiceEnums.GameMoveParam.FROM.toString(), onlineMove.getFromField());
                        intent.putExtra(ServiceEnums.GameMoveParam.FROM_PIECE.toString(), onlineMove.getSelectedPiece());
                        intent.putExtra(ServiceEnums.GameMoveParam.TO.toString(), onlineMove.getToField());
                        intent.putExtra(ServiceEnums.GameMoveParam.TO_PIECE.toString(), onlineMove.getCapturedPiece());

                        startService(intent);
                    }
                }
            }
            // The sound plays whether the move succeeded or not, as long as a game exists.
            soundManager.playStepSound();
            return success;
        }
        else {
            Log.e(LOG_TAG, "handleMyStep game == null");
            return false;
        }
    }

    /**
     * Clears the game before showing its result, so a later onStart takes the no-game branches
     * instead of repainting the board.
     */
    @Override
    public void showResultOfflineGameDialog(GameResult result) {
        GameContainer.clearGame();
        getDialogManager().showResultOfflineGameDialog(result);
    }
    //BaseMyBoard.OnMyStepListener methods END




    @Override
    public void choosePromotionPieceOnline(int promotionPiece) {
        // Online counterpart of choosePromotionPieceOffline: it completes the buffered move,
        // records it for undo and sends GAME_MOVE_PROMOTION to the server.
        final Game game = GameContainer.getGame();
        if (game != null) {
            BaseMove baseMove = game.getEngine().getMyEngine().getBufferBaseMove();
            // The pawn's piece is kept here, because the next line overwrites the move's selected
            // piece.
            int selectedPieceBeforePromotion = baseMove.getSelectedPiece();
            baseMove.setSelectedPiece(promotionPiece);
            game.getEngine().getMyEngine().setPawnPromotion(promotionPiece);
            // The return value is ignored, just as in the offline path.
            game.getEngine().handleMyStep(baseMove);

            Fragment fragmentMain = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
            // The board is repainted right after the engine update, and again at the end.
            if (fragmentMain instanceof PagerBoardOnlineFragment) {
                ((PagerBoardOnlineFragment)fragmentMain).getMyBoardOnlineFragment().paintBoard();
            }

            // Unlike the offline path, the undo record is written after the repaint.
            game.getEngine().getUndoMover().rememberLastMove(baseMove, selectedPieceBeforePromotion, promotionPiece);

            // The timer step runs only for online move types, inside this branch.
            if (baseMove.getTypeOfGame() == BoardConstants.ONLINE_GAME) {
                OnlineMove onlineMove = (OnlineMove) baseMove;
                Intent intent = new Intent(this, GameService.class);
                intent.setAction(ServiceEnums.ActionType.GAME_MOVE_PROMOTION.toString());
                intent.putExtra(ServiceEnums.GameMoveParam.TIME_TO_FINISH.toString(), onlineMove.getTimeToFinish());
                intent.putExtra(ServiceEnums.GameMoveParam.FROM_COLOR.toString(), onlineMove.getFromColor());
                intent.putExtra(ServiceEnums.GameMoveParam.TO_COLOR.toString(), onlineMove.getToColor());
                intent.putExtra(ServiceEnums.GameMoveParam.FROM.toString(), onlineMove.getFromField());
                intent.putExtra(ServiceEnums.GameMoveParam.FROM_PIECE.toString(), onlineMove.getSelectedPiece());
                intent.putExtra(ServiceEnums.GameMoveParam.TO.toString(), onlineMove.getToField());
                intent.putExtra(ServiceEnums.GameMoveParam.TO_PIECE.toString(), onlineMove.getCapturedPiece());
                // FROM_PIECE now reads the promotion piece too, since setSelectedPiece already
                // replaced the pawn, so both extras carry the same value; the pawn is kept only in
                // the undo record.
                intent.putExtra(ServiceEnums.GameMoveParam.PROMOTION_PIECE.toString(), promotionPiece);

                startService(intent);

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("OnlinePromotion", "timeStep after promotion Step");
                        game.getGameTimersManager().getMyBoardsTimersManager().step();
                    }
                });
            }

            // The main fragment is looked up again for the final repaint.
            Fragment fragmentMainPromotion = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
            if (fragmentMainPromotion instanceof PagerBoardOnlineFragment) {
                ((PagerBoardOnlineFragment)fragmentMainPromotion).getMyBoardOnlineFragment().paintBoard();
            }
        }
        else {
            Log.e(LOG_TAG, "choosePromotionPieceOnline game == null");
        }
    }


    //BaseNeighborBoard.onNeighborStepListener START
    @Override
    public void handleNeighborStep(BaseMove baseMove) {
        // A neighbor-board move goes to the engine, steps the neighbor timers on the UI thread and
        // repaints the player's own board in whichever pager is showing.
        final Game game = GameContainer.getGame();
        if (game != null) {
            // No success flag is checked here, unlike handleMyStep.
            game.getEngine().handleNeighborStep(baseMove);
            // Uses the neighbor timers, not the player's own timers.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    game.getGameTimersManager().getNeighborBoardsTimersManager().step();
                }
            });

            // Only the player's own board fragment is repainted here.
            Fragment fragmentMain = getSupportFragmentManager().findFragmentById(R.id.mainLayout);

            if (fragmentMain instanceof PagerBoardOfflineFragment) {
                ((PagerBoardOfflineFragment)fragmentMain).getMyBoardOfflineFragment().paintBoard();

            }
            if (fragmentMain instanceof PagerBoardOnlineFragment) {
                ((PagerBoardOnlineFragment)fragmentMain).getMyBoardOnlineFragment().paintBoard();
            }
        }
        else {
            Log.e(LOG_TAG, "handleNeighborStep game == null");
        }
    }
    //BaseNeighborBoard.onNeighborStepListener END

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId,
                               int status) {
        // Only logs the load result; no sound is played here.
        Log.d(LOG_TAG, "onLoadComplete, sampleId = " + sampleId + ", status = " + status);
    }


    /**
     * Gives fragments and dialogs access to the sound manager.
     */
    public SoundManager getSoundManager() {
        return soundManager;
    }
}
