package ru.pelraro.park.bughouse.engine.helper;

import ru.pelraro.park.bughouse.lobby.helper.Player;

public class GameResult {
    private Player looser;  //    пойнтер на игрока-проигравшего
    /**
     * Holds one of the ending codes from SettingConstant: CHECK_MATE, TIME_OUT or USER_EXIT.
     */
    private int reason;     //    причина проигрыша - мат, истечение времени или выход игрока
    private boolean isMyPartner;        // показывает, чей партнер стал проигравшим - мой или соперника

    /**
     * looser must be the losing player. It is stored exactly as passed.
     */
    public GameResult(Player looser, int reason, boolean isMyPartner) {
        this.looser = looser; // обязательно передавать того, кто является проигравшим.
        this.reason = reason;
        this.isMyPartner = isMyPartner;
    }

    public boolean isMyPartner() {
        return this.isMyPartner;
    }

    public Player getLooser() {
        return looser;
    }

    public int getReason() {
        return reason;
    }
}
