/*
 * Serves as the common base for tasks that react to one server message. A task keeps the message's
 * JSON and a context, and its default execute() runs a fixed sequence of steps that subclasses
 * fill in. Tasks built without JSON leave mJsonData and mSocketMessageJsonParser null. Such tasks
 * are expected to override execute() instead of relying on parseJson().
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.websocket.utils.SocketMessageJsonParser;

public abstract class BaseSocketTask {
    protected JSONObject mJsonData;

    protected Context mContext;
    protected SocketMessageJsonParser mSocketMessageJsonParser;

    public BaseSocketTask(Context context, JSONObject jsonObject) {
        mContext = context;
        mJsonData = jsonObject;
        mSocketMessageJsonParser = new SocketMessageJsonParser();
    }

    /**
     * mJsonData and mSocketMessageJsonParser stay null here, so the default execute() only suits
     * subclasses whose parseJson() never touches them.
     */
    public BaseSocketTask(Context context) {
        mContext = context;
    }

    /**
     * Steps run in this order: parse, lobby, engine, sound, timer, UI. A JSONException from
     * parseJson() is printed and the remaining steps still run, using whatever fields were set
     * before the failure. Exceptions of any other type propagate to the caller.
     */
    public void execute() {
        try {
            parseJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lobbyAction();
        engineAction();
        soundAction();
        timerAction();
        UiAction();
    }

    protected abstract void parseJson() throws JSONException;

    protected abstract void lobbyAction();

    protected abstract void engineAction();

    protected abstract void soundAction();

    protected abstract void timerAction();

    protected abstract void UiAction();
}
