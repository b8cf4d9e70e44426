/*
 * When an activity is in the foreground, it asks that screen to redraw either the game board or
 * the default lobby, then shows a long "no connection" toast. If no activity is active, it does
 * nothing at all. The two constructor flags pick which broadcast is sent.
 */
package ru.pelraro.park.bughouse.websocket.additional_tasks;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import org.json.JSONException;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.websocket.GameService;
import ru.pelraro.park.bughouse.websocket.ServiceEnums;
import ru.pelraro.park.bughouse.websocket.WebSocketReceiver;
import ru.pelraro.park.bughouse.websocket.socket_tasks.BaseSocketTask;

/**
 * Reports a lost connection to the visible screen. There is no JSON, so execute() runs only
 * UiAction().
 */
public class InternetDisableTask extends BaseSocketTask {
    /**
     * Checked first, so when both flags are true only the board repaint is broadcast.
     */
    private boolean mIsRePaintBoard;
    /**
     * Used only when mIsRePaintBoard is false. If both flags are false, no broadcast is sent and
     * only the toast appears.
     */
    private boolean mIsLobbyActive;

    public InternetDisableTask(GameService context, boolean isRePaintBoard, boolean isLobbyActive) {
        super(context);
        mIsRePaintBoard = isRePaintBoard;
        mIsLobbyActive = isLobbyActive;
    }

    @Override
    public void execute() {
        UiAction();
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
        // The whole reaction, toast included, is skipped while no activity is active.
        if (GameService.isActivityActive.get()) {
            if (mIsRePaintBoard) {
                Intent intent = new Intent();
                intent.setAction(WebSocketReceiver.broadcastFilter);
                intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.PAINT_BOARD.toString());
                mContext.sendBroadcast(intent);
            } else if (mIsLobbyActive) {
                Intent intent = new Intent();
                intent.setAction(WebSocketReceiver.broadcastFilter);
                intent.putExtra(ServiceEnums.BroadcastParam.TYPE.toString(), ServiceEnums.BroadcastType.DEFAULT_LOBBY.toString());
                mContext.sendBroadcast(intent);
            }
            // The toast is posted to a Handler on the main looper, so it is shown on the main
            // thread whichever thread runs this task.
            Handler handler = new Handler(mContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext.getApplicationContext(), R.string.no_connection,
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
