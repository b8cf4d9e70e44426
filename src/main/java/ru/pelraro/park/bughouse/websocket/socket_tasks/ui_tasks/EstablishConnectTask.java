/*
 * Broadcasts ESTABLISH_CONNECTION to the active activity; it adds only UiAction on top of the
 * empty hooks in UITask.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks.ui_tasks;

import android.content.Context;
import android.content.Intent;

import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;

public class EstablishConnectTask extends UITask {

    public EstablishConnectTask(Context context) {
        super(context);
    }

    @Override
    protected void UiAction() {
        // With no active activity nothing is sent, and no notification replaces the broadcast.
        if (GameService.isActivityActive.get()) {
            Intent intent = new Intent();
            intent.setAction(WebSocketReceiver.broadcastFilter);
            intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.ESTABLISH_CONNECTION.toString());
            mContext.sendBroadcast(intent);
        }
    }
}
