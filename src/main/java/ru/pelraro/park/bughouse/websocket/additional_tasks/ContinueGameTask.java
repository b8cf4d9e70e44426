/*
 * Checks whether a game with a running engine still exists. If there is none, it sets a
 * caller-supplied flag and sends a USER_EXIT message to the server through WebSocketService. No
 * JSON is involved, and execute() replaces the base step sequence, so the empty hooks never run.
 */
package ru.pelraro.park.bughouse.websocket.additional_tasks;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import ru.pelraro.park.bughouse.websocket.GameContainer;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.Message;
import ru.pelraro.park.bughouse.websocket.WebSocketService;
import ru.pelraro.park.bughouse.websocket.socket_tasks.BaseSocketTask;

public class ContinueGameTask extends BaseSocketTask {
    /**
     * Shared with whoever built the task. It is only ever set to true here and never cleared, so
     * the caller owns resetting it.
     */
    private AtomicBoolean mIsRestartGame;

    public ContinueGameTask(GameService context, AtomicBoolean isRestartGame) {
        super(context);
        mIsRestartGame = isRestartGame;
    }

    @Override
    public void execute() {
        // A game object without an engine counts the same as no game. When both exist, nothing is
        // sent and the flag is left as it was.
        if (GameContainer.getGame() == null || GameContainer.getGame().getEngine() == null) {
            mIsRestartGame.set(true);
            Message message = new Message(Message.Type.USER_EXIT);
            // Outgoing messages are delivered by starting WebSocketService with the MESSAGE action
            // and the serialized message as an extra.
            Intent intent = new Intent(mContext, WebSocketService.class);
            intent.setAction(WebSocketService.Action.MESSAGE.toString());
            intent.putExtra(WebSocketService.Param.MESSAGE.toString(), message.toString());
            mContext.startService(intent);
        }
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
