/*
 * Pairs the local player with one opponent; both references are set in the constructor and never
 * reassigned.
 */
package ru.pelraro.park.bughouse.lobby.helper;

import androidx.annotation.NonNull;

public class PairOfPlayer {
    @NonNull
    private Player me;
    @NonNull
    private Player enemy;

    public PairOfPlayer(@NonNull final Player me, @NonNull final Player enemy) {
        this.me = me;
        this.enemy = enemy;
    }

    public Player getI() {
        return me;
    }

    public Player getEnemy() {
        return enemy;
    }
}
