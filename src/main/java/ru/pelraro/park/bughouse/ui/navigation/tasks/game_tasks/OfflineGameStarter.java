/*
 * Starts an offline game. It builds the local player from stored preferences and sets up a lobby
 * with that player as white. It then initializes and starts the game in GameContainer, starts its
 * timers and opens the offline board pager. The steps share state only through GameContainer, so
 * the base class's order matters. A missing preferences object, lobby or game is only logged, and
 * the later steps still run.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks;

import android.content.Context;
import android.util.Log;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.helper.BoardConstants;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.lobby.helper.Player;
import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;
import ru.pelraro.park.bughouse.websocket.GameContainer;

public class OfflineGameStarter extends BaseGameStarterTask {

    /*
    /offline game initializing + lobby initializing
     */

    private static final String LOG_TAG = OfflineGameStarter.class.getSimpleName();

    /**
     * Read once when the task is constructed; if GameContainer has none at that point,
     * prepareLobbyData() only logs and builds no lobby.
     */
    private MySharedPreferences mySharedPreferences = GameContainer.getMySharedPreferences();

    private final int mMyColor = BoardConstants.WHITE;

    public OfflineGameStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }

    @Override
    public void execute(){
        // A running game is not set up anew: the board screen first asks before leaving it.
        Game game = GameContainer.getGame();
        if (game != null && game.getEngine().isGameInProcess()) showBoardScreenFragment(); else super.execute();
    }


    @Override
    protected void prepareLobbyData(){
        if (mySharedPreferences != null) {
            // The player starts with UNDEFINED colour and is set to white only once the lobby
            // exists.
            Player me = new Player(
                    mySharedPreferences.getUsername(),
                    mySharedPreferences.getScore(),
                    mySharedPreferences.getPhotoURI(),
                    BoardConstants.UNDEFINED);
            // Runs before getLobby() so that the lookup below sees the lobby as this call leaves
            // it.
            GameContainer.initLobby(mContext);

            Lobby lobby = GameContainer.getLobby();
            if (lobby != null){
                //lobby instance for offline game
                lobby.offlineInstance(me);
                // In offline play this device always plays white, which matches the colour
                // switch used in BoardParser.
                lobby.setMyColor(mMyColor);
            } else {
                Log.e(LOG_TAG, "prepareLobbyData(): lobby == null");
            }
        } else {
            Log.e(LOG_TAG, "prepareLobbyData() == null");
        }
    }

    @Override
    protected void prepareEngine(){
        // Must run before startEngine() and startTimers(), which read the game back from
        // GameContainer and only log if it is absent.
        GameContainer.initGame(mContext, true);
    }

    @Override
    protected void startEngine(){
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getEngine().startGame();
        } else {
            Log.e(LOG_TAG, "engineAction game == null");
        }
    }

    @Override
    protected void startTimers(){
        Game game = GameContainer.getGame();
        if (game != null) {
            game.getGameTimersManager().startTimers();
        } else {
            Log.e(LOG_TAG, "timersAction game == null");
        }
    }


    @Override
    protected void showBoardScreenFragment(){
        // execute() also calls this directly when a game is already in progress, so it must not
        // depend on the setup steps having run.
        mMyFragmentManager.addPagerBoardOfflineFragment();
    }

}
