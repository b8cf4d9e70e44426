/*
 * Starts matchmaking for a fresh game by dropping any game still held in GameContainer. It then
 * sends a GAME_OPTIONS message carrying the app's version code to the server through
 * WebSocketService. The version code is read from the intent passed to the constructor. execute()
 * is overridden, so none of the step hooks run.
 */
package ru.pelraro.park.bughouse.websocket.additional_tasks;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.WebSocketService;
import ru.pelraro.park.bughouse.websocket.socket_tasks.BaseSocketTask;

public class NewGameTask extends BaseSocketTask {
    private static final String LOG_TAG = NewGameTask.class.getSimpleName();

    /**
     * Only read for the VERSION_CODE_TAG extra.
     */
    private Intent mIntent;

    public NewGameTask(GameService context, Intent intent) {
        super(context);
        mIntent = intent;
    }

    @Override
    public void execute() {
        // Clearing first ensures the new request never runs alongside a leftover game's state.
        if (GameContainer.getGame() != null) {
            GameContainer.clearGame();
        }

        Message message = new Message(Message.Type.GAME_OPTIONS);
        // If the extra is absent, the value defaults to 0, and that 0 is what gets sent.
        int versionCode = mIntent.getIntExtra(BaseMainActivity.VERSION_CODE_TAG, 0);
        Log.i(LOG_TAG, "newGame. VersionCode: " + versionCode);
        message.put(Message.Param.VERSION_CODE, versionCode);
        // Uses the same delivery path as the other outgoing messages: start WebSocketService with
        // the MESSAGE action and the message string as an extra.
        Intent intent = new Intent(mContext, WebSocketService.class);
        intent.setAction(WebSocketService.Action.MESSAGE.toString());
        intent.putExtra(WebSocketService.Param.MESSAGE.toString(), message.toString());
        mContext.startService(intent);
    }

    @Override
    protected void parseJson() throws JSONException {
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
