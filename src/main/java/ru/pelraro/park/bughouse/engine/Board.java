package ru.pelraro.park.bughouse.engine;

import ru.pelraro.park.bughouse.engine.boardEngine.BoardEngine;
import ru.pelraro.park.bughouse.lobby.helper.PairOfPlayer;

/**
 * The engine of one board together with the pair of players on it.
 */
public class Board {
    private BoardEngine engine;
    private PairOfPlayer pair;

    /**
     * Holds references only: the engine and pair are the same objects held by the GameEngine and
     * GameSettings that supplied them.
     */
    public Board(BoardEngine engine, PairOfPlayer pair) {
        this.engine = engine;
        this.pair = pair;
    }

    public BoardEngine getEngine() {
        return engine;
    }

    public PairOfPlayer getPair() {
        return pair;
    }
}
