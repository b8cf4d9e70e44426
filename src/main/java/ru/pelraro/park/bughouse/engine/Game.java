package ru.pelraro.park.bughouse.engine;

import ru.pelraro.park.bughouse.engine.helper.GameSettings;
import ru.pelraro.park.bughouse.engine.timers.GameTimersManager;

/**
 * Class that combines the game engine, the timers and the settings of one game.
 * Gives access to both boards.
 */
public class Game {
    private GameEngine engine;
    private GameSettings settings;
    private GameTimersManager gameTimersManager;

    public Game(GameEngine engine, GameTimersManager gameTimersManager, GameSettings settings) {
        this.engine = engine;
        this.settings = settings;
        this.gameTimersManager = gameTimersManager;
    }

    public GameEngine getEngine() {
        return engine;
    }

    public GameTimersManager getGameTimersManager() {
        return gameTimersManager;
    }

    /**
     * Builds a new Board on every call, pairing this player's board engine with the settings' pair
     * for it, so compare contents, not identity.
     */
    public Board getMyBoard() {
        return new Board(engine.getMyEngine(), settings.getMyBoardPair());
    }

    /**
     * Same as getMyBoard, but for the partner's board and its pair.
     */
    public Board getNeighborBoard() {
        return new Board(engine.getNeighborEngine(), settings.getNeighborBoardPair());
    }
}
