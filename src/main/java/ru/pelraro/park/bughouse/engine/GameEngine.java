package ru.pelraro.park.bughouse.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.engine.helper.BoardConstants;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.GameSettings;
import ru.pelraro.park.bughouse.engine.helper.SettingConstant;
import ru.pelraro.park.bughouse.engine.helper.UndoMover;
import ru.pelraro.park.bughouse.engine.helper.move.BaseMove;
import ru.pelraro.park.bughouse.engine.step_handler.MyBoardStepHandler;
import ru.pelraro.park.bughouse.engine.step_handler.NeighborBoardStepHandler;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.lobby.helper.Player;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;

/**
 * Game class where the two boards of the game and the related mechanics are collected.
 * Handles the steps made on both boards.
 */
public class GameEngine {
    private static final String LOG_TAG = "GameEngine";
    /**
     * Both fields are static, so every GameEngine shares them; constructing a new one overwrites
     * the colour and clears the finished flag for all.
     */
    private static int color;
    private static boolean finishGame;

    public static int getColor() {
        return color;
    }

    /**
     * Only meaningful for colours 0 and 1: abs(0 - 1) = 1 and abs(1 - 1) = 0; a colour of 3 would
     * give 2.
     */
    public static int getEnemyColor() {
        return Math.abs(color - 1);
    }

    private BoardEngine neighborEngine;
    private BoardEngine myEngine;
    private UndoMover undoMover;

    private NeighborBoardStepHandler neighborBoardStepHandler;
    private MyBoardStepHandler myBoardStepHandler;

    private Context mContext;
    private boolean isOfflineGame;

    public GameEngine(int color, GameSettings settings, Context context, boolean isOfflineGame) {
        Log.d(LOG_TAG, "GameEngine");

        this.isOfflineGame = isOfflineGame;
        mContext = context;
        // The static colour is set before the board engines are built, so getEnemyColor() and both
        // boards see the new value.
        GameEngine.color = color;
        myEngine = new BoardEngine(GameEngine.color, this , settings.getMyBoardPair(), settings.getGameTime());
        // The neighbour board is created with the opposite colour: colour 1 here gives the
        // neighbour board colour 0.
        neighborEngine = new BoardEngine(getEnemyColor(GameEngine.color), this, settings.getNeighborBoardPair(), settings.getGameTime());
        // Each handler takes its own board first and the other board second.
        myBoardStepHandler = new MyBoardStepHandler(myEngine, neighborEngine);
        neighborBoardStepHandler = new NeighborBoardStepHandler(neighborEngine, myEngine);
        finishGame = false;
        undoMover = new UndoMover(this);
    }

    /**
     * Unknown colours are logged and fall back to WHITE.
     */
    private int getEnemyColor(int myColor) {
        switch (myColor) {
            case BoardConstants.BLACK:
                return BoardConstants.WHITE;
            case BoardConstants.WHITE:
                return BoardConstants.BLACK;
            default: {
                Log.e(LOG_TAG, "Undefined behavior, myColor = " + myColor);
                return BoardConstants.WHITE;
            }
        }
    }

    public BoardEngine getNeighborEngine() {
        return neighborEngine;
    }

    public BoardEngine getMyEngine() {
        return myEngine;
    }



    /**
     * Ignored once the game is finished. The handler also receives myEngine, so this board's legal
     * move lists are rebuilt for both colours afterwards.
     */
    public void handleNeighborStep(BaseMove baseMove) {
        if (isGameInProcess()) {
            neighborBoardStepHandler.handleStep(baseMove);
            neighborEngine.setLastBaseMove(baseMove);
            myEngine.findLegalMoves(color);
            myEngine.findLegalMoves(getEnemyColor());
        }
    }

    /**
     * Returns true without doing anything once the game is finished. The move is recorded as last
     * move whether or not it succeeds; on success the legal moves are rebuilt first.
     */
    public boolean handleMyStep(BaseMove baseMove) {
        Log.d("handleMyStep", "in function");
        boolean stepSuccess = true;
        if (isGameInProcess()) {
            Log.d("handleMyStep", "gameInProcess");
            stepSuccess = myBoardStepHandler.handleStep(baseMove);
            if (stepSuccess) {
                myEngine.findLegalMoves(color);
                myEngine.findLegalMoves(getEnemyColor());
                Log.d("OnlinePromotion", "No, should be there setLastBaseMove");
                myEngine.setLastBaseMove(baseMove);
            } else {
                myEngine.setLastBaseMove(baseMove);
                Log.d("OnlinePromotion", "setLastBaseMove");
            }
        }
        return stepSuccess;
    }

    /**
     * isMyPartner is true only when a game exists and the name of the neighbour pair's getI()
     * equals the mated player's; with no game it is false. Finishes both boards.
     */
    public GameResult checkMate(Player player) {
        Game game = GameContainer.getGame();
        boolean isMyPartner = false;
        if (game != null) {
            isMyPartner = game.getNeighborBoard().getPair().getI().getName().equals(player.getName());
            // The clocks stop with the game, on the main looper they run on, whatever thread
            // finds the mate.
            final GameTimersManager timers = game.getGameTimersManager();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    timers.stopTimers();
                }
            });
        }
        GameResult gameResult = new GameResult(player, SettingConstant.CHECK_MATE, isMyPartner);
        GameContainer.setOfflineGameResult(gameResult);
        finishGame();
        return gameResult;
    }
    /**
     * Acts only in offline games and only before the game is finished.
     */
    public void timeOut(GameTimersManager.TimerSide side, GameTimersManager.TimerColor color) {
        if (!finishGame) {//check that game finished before timer finished
            if (isOfflineGame) {
                Game game = GameContainer.getGame();
                if (game != null) {
                    Player loser = new Player();
                    boolean isNeighbourFigure = true;
                    Lobby lobby = GameContainer.getLobby();
                    if (lobby != null) {
                        // The player whose timer expired is passed as GameResult's looser: on the
                        // neighbour board my friend plays black (0), so neighbour black gives my
                        // friend, neighbour white the enemy of my friend, my white gives getI(), my
                        // black my enemy. isNeighbourFigure stays true only for neighbour black.
                        switch (side) {
                            case NEIGHBOR_BOARD:
                                if (color == GameTimersManager.TimerColor.BLACK) {
                                    loser = lobby.getMyFriend();
                                } else {
                                    if (color == GameTimersManager.TimerColor.WHITE) {
                                        loser = lobby.getEnemyOfMyFriend();
                                    }
                                    isNeighbourFigure = false;
                                }
                                break;
                            case MY_BOARD:
                                isNeighbourFigure = false;
                                if (color == GameTimersManager.TimerColor.WHITE) {
                                    loser = lobby.getI();
                                } else if (color == GameTimersManager.TimerColor.BLACK) {
                                    loser = lobby.getMyEnemy();
                                }
                                break;
                            default:
                                isNeighbourFigure = false;
                                break;
                        }
                        GameContainer.setOfflineGameResult(new GameResult(loser, SettingConstant.TIME_OUT, isNeighbourFigure));
                        // The service is asked to show the finish only while the activity is
                        // active; the result is stored either way. Hidden, the game is cleared as
                        // the service would, so the screen shows the result when it comes back.
                        if (GameService.isActivityActive.get()) {
                            Intent intent = new Intent(mContext, GameService.class);
                            intent.setAction(ServiceEnums.ActionType.SHOW_OFFLINE_GAME_FINISH.toString());
                            mContext.startService(intent);
                        } else {
                            GameContainer.clearGame();
                        }
                    } else {
                        Log.e(LOG_TAG, "Lobby == null");
                    }
                    // Runs even when the lobby is missing, so the game still ends; timers are
                    // stopped after the boards are finished.
                    finishGame();
                    game.getGameTimersManager().stopTimers();
                } else {
                    Log.e(LOG_TAG, "TimeOut game == null");
                }
            }
        }
    }

    /**
     * Sets the shared static flag, so isGameInProcess turns false for every GameEngine.
     */
    public void finishGame() {
        myEngine.finishGame();
        neighborEngine.finishGame();
        finishGame = true;
    }

    public boolean isGameInProcess() {
        return !finishGame;
    }

    public void startGame() {
        myEngine.startGame();
        neighborEngine.startGame();
    }

    public UndoMover getUndoMover() {
        return undoMover;
    }
}
