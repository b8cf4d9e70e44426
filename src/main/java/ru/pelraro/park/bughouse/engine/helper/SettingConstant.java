package ru.pelraro.park.bughouse.engine.helper;

public class SettingConstant {
    // Общие константы
    public static final int WINNER = 0;
    public static final int LOSER = 1;

    // Константы для игры со временем
    public static final long GAME_TIME_IN_MINUTES = 5; //минуты
    /**
     * 5 * 60 * 1000 = 300000 ms, computed in long.
     */
    public static final long GAME_TIME_MS = GAME_TIME_IN_MINUTES * 60 * 1000;  // максимальное время для каждого из игроков (в мс)

    // Константы для завершения игры
    public static final int CHECK_MATE = 1;
    /**
     * Ending codes that are stored as GameResult's reason.
     */
    public static final int TIME_OUT = 0;
    public static final int USER_EXIT = 2;


}
