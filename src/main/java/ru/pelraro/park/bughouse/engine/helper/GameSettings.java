/*
 * Bundles a Lobby with a game time and builds the two board pairings from it; each getter call
 * creates a new PairOfPlayer from the lobby's getters: me with my enemy, and my friend with that
 * friend's enemy.
 */
package ru.pelraro.park.bughouse.engine.helper;

import ru.pelraro.park.bughouse.lobby.helper.Lobby;
import ru.pelraro.park.bughouse.lobby.helper.PairOfPlayer;

public class GameSettings {
    private Lobby lobby;
    private long gameTime;

    public GameSettings(Lobby lobby, long gameTime) {
        this.lobby = lobby;
        this.gameTime = gameTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    public PairOfPlayer getMyBoardPair() {      // я и мой противник
        return new PairOfPlayer(this.lobby.getI(), this.lobby.getMyEnemy());

    }

    public PairOfPlayer getNeighborBoardPair() { // мой партнёр и его противник
        return new PairOfPlayer(this.lobby.getMyFriend(), this.lobby.getEnemyOfMyFriend());
    }

}
