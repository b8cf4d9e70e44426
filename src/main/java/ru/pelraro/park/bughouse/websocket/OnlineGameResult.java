/*
 * Immutable holder for a finished online game's status, reason and new score, all kept as strings;
 * GameContainer keeps the latest one.
 */
package ru.pelraro.park.bughouse.websocket;

// Результат игры с сервера
public class OnlineGameResult {
    private final String status;
    private final String reason;
    private final String newScore;

    public OnlineGameResult (String status, String reason, String newScore){
        this.status = status;
        this.reason = reason;
        this.newScore = newScore;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getNewScore() {
        return newScore;
    }
}
