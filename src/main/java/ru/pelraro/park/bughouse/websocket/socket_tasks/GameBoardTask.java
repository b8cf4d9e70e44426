/*
 * Passes a whole board message to a BoardParser created with the task. All the other steps are
 * empty, so no broadcast or engine call follows from this task.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.utils.BoardParser;
import ru.pelraro.park.bughouse.websocket.GameService;

public class GameBoardTask extends BaseSocketTask {
    /**
     * Package-private and created once per task in the constructor.
     */
    BoardParser mBoardParser;

    public GameBoardTask(GameService context, JSONObject jsonData) {
        super(context, jsonData);
        mBoardParser = new BoardParser();
    }

    @Override
    protected void parseJson() throws JSONException {
        mBoardParser.parseBoard(mJsonData);
    }

    @Override
    protected void lobbyAction() {
    }

    @Override
    protected void engineAction() {
    }

    @Override
    protected void soundAction() {
    }

    @Override
    protected void timerAction() {
    }

    @Override
    protected void UiAction() {
    }
}
