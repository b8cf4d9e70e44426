/*
 * Starts an online game when given a GameService: execute(GameService) flags the game as started
 * in GameContainer, starts its engine, then posts the timer start to the service's main thread.
 * execute(GameService) and startTimers(GameService) are overloads, so the inherited execute()
 * still calls this prepareEngine() but the parent's empty startTimers(), then opens the online
 * board.
 */
package ru.pelraro.park.bughouse.ui.navigation.tasks.game_tasks;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.ui.navigation.MyFragmentManager;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;

public class SocketOnlineGameStarter extends OnlineGameStarter {

    private static final String LOG_TAG = SocketOnlineGameStarter.class.getSimpleName();

    public SocketOnlineGameStarter(Context context, MyFragmentManager myFragmentManager){
        super(context, myFragmentManager);
    }


    public void execute(final GameService gameService){
        prepareEngine();
        startTimers(gameService);
    }

    @Override
    public void prepareEngine(){
        GameContainer.setIsGameStart(true);

        Game game = GameContainer.getGame();
        if (game != null)
            game.getEngine().startGame();
        else
            Log.e(LOG_TAG, "game == null");
    }

    public void startTimers(final GameService gameService){
        final Game game = GameContainer.getGame();
        if (game != null) {
            (new Handler(gameService.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    game.getGameTimersManager().startTimers();
                }
            });
        }
        else
            Log.e(LOG_TAG, "game == null");
    }

}
