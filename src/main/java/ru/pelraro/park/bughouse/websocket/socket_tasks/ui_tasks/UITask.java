/*
 * Base for tasks that only notify the UI. It takes just a Context, parses no JSON and leaves the
 * engine, sound, timer and lobby hooks empty, so subclasses supply only UiAction.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks.ui_tasks;

import android.content.Context;

import org.json.JSONException;

import ru.pelraro.park.bughouse.websocket.socket_tasks.BaseSocketTask;

public abstract class UITask extends BaseSocketTask {

    public UITask(Context context) {
        super(context);
    }

    @Override
    protected void parseJson() throws JSONException {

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
    protected void lobbyAction() {
    }
}
