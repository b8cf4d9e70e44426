/*
 * Keeps the state of the current game in static fields shared across the whole process: the lobby,
 * the game built from it, its settings, the two chat clients, the last offline and online results,
 * and two flags. initLobby must run before either initGame, because both read the player's colour
 * from the lobby. initGame builds the engine, timers and Game only when none exists. clearGame
 * drops the lobby, settings, game and link, so after a clear initLobby has to run again before a
 * new game. Results, preferences and chat clients survive clearGame.
 */
package ru.pelraro.park.bughouse.websocket;

import android.content.Context;
import android.util.Log;

import ru.pelraro.park.bughouse.chat.lobby_chat.LobbyChat;
import ru.pelraro.park.bughouse.chat.partners_chat.PrivateChat;
import ru.pelraro.park.bughouse.engine.Game;
import ru.pelraro.park.bughouse.engine.GameEngine;
import ru.pelraro.park.bughouse.engine.helper.GameResult;
import ru.pelraro.park.bughouse.engine.helper.GameSettings;
import ru.pelraro.park.bughouse.engine.helper.SettingConstant;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;
import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.utils.sharedPreferences.MySharedPreferences;

/**
 * Общий объект представляющий онлайн игру
 */
public class GameContainer {

    private static Game game;
    private static Lobby lobby;
    private static MySharedPreferences mySharedPreferences;
    private static GameResult offlineGameResult;
    private static OnlineGameResult onlineGameResult;
    private static GameSettings gameSettings;

    private static PrivateChat privateChat;
    private static LobbyChat lobbyChat;

    /**
     * These flags are only stored and read here, and clearGame sets both back to false.
     */
    private static boolean isLobbyActive;
    private static boolean isGameStart;

    private static String gameLink;

    private final static String LOG_TAG = GameContainer.class.getSimpleName();

    /** Initialize lobby, need for init game */
    public static void initLobby(Context context){
        mySharedPreferences = new MySharedPreferences(context);
        mySharedPreferences.loadData();
        lobby = new Lobby(mySharedPreferences);
    }

    /**
     * Builds a game only while none exists. Later calls are ignored, even with a different
     * isOfflineGame, until clearGame resets it. The clock is fixed at GAME_TIME_MS, 300000 ms.
     */
    public static void initGame(Context context, boolean isOfflineGame){
        if (game == null) {
            gameSettings = new GameSettings(lobby, SettingConstant.GAME_TIME_MS);
            GameEngine gameEngine = new GameEngine(lobby.getMyColor(), gameSettings, context.getApplicationContext(), isOfflineGame);
            GameTimersManager gameTimersManager = new GameTimersManager(SettingConstant.GAME_TIME_MS);
            game = new Game(gameEngine, gameTimersManager, gameSettings);
        }
    }

    /**
     * Works like the short overload, but the clock comes from timeToStart in minutes: 5 gives 5 ×
     * 60 × 1000 = 300000 ms. This overload also creates the two chat clients. Nothing is built,
     * chats included, when a game already exists.
     */
    public static void initGame(Context context, boolean isOfflineGame, long timeToStart, String privateChatSubscribe){
        Log.d(LOG_TAG, "initGame");
        if (game == null) {
            long timeStart = timeToStart * 60 * 1000L;
            gameSettings = new GameSettings(lobby, timeStart);
            GameEngine gameEngine = new GameEngine(lobby.getMyColor(), gameSettings, context.getApplicationContext(), isOfflineGame);
            GameTimersManager gameTimersManager = new GameTimersManager(timeStart);
            game = new Game(gameEngine, gameTimersManager, gameSettings);
            // online chat clients
            privateChat = new PrivateChat();
            lobbyChat = new LobbyChat(privateChatSubscribe);

        }
    }

    /**
     * Everything initGame built is dropped here, so the next initGame creates a new engine and
     * timers instead of returning early.
     */
    public static void clearGame(){
        Log.e("GameContainer", "clear game");
        isGameStart = false;
        isLobbyActive = false;
        lobby = null;
        gameSettings = null;
        game = null;
        gameLink = null;
    }

    /**
     * Holds whatever the last setter stored and is null until then.
     */
    public static GameResult getOfflineGameResult() {
        return offlineGameResult;
    }

    public static void setOfflineGameResult(GameResult offlineGameResult) {
        GameContainer.offlineGameResult = offlineGameResult;
    }

    public static OnlineGameResult getOnlineGameResult() {
        return onlineGameResult;
    }

    public static void setOnlineGameResult(OnlineGameResult onlineGameResult) {
        GameContainer.onlineGameResult = onlineGameResult;
    }

    public static boolean isLobbyActive() {
        return isLobbyActive;
    }

    public static void setIsLobbyActive(boolean isLobbyActive) {
        GameContainer.isLobbyActive = isLobbyActive;
    }

    public static boolean isGameStart() {
        return isGameStart;
    }

    public static void setIsGameStart(boolean isGameStart) {
        GameContainer.isGameStart = isGameStart;
    }

    /**
     * deleteLobbyGame reads this link to decide whether a LINK_USER_EXIT message goes out, and
     * clearGame sets it back to null.
     */
    @Deprecated
    public static void setGameLink(String link) {
        gameLink = link;
    }

    @Deprecated
    public static String getGameLink() {
        return gameLink;
    }

    /**
     * Returns null before initGame and after clearGame, yet the undo paths in GameService call
     * methods on the result directly.
     */
    public static Game getGame() {
        return game;
    }

    public static Lobby getLobby() {
        return lobby;
    }

    public static MySharedPreferences getMySharedPreferences() {
        return mySharedPreferences;
    }

    public static GameSettings getGameSettings() {
        return gameSettings;
    }

    /**
     * Both chat clients stay null until the four-argument initGame builds a game.
     */
    public static PrivateChat getPrivateChat() {
        return privateChat;
    }

    public static LobbyChat getLobbyChat() {
        return lobbyChat;
    }
}
