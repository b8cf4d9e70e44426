/*
 * Keeps one WebSocket link to the game server and carries messages both ways, handling each start
 * request in turn on the IntentService worker thread. Outgoing text arrives in intents: it is sent
 * at once when the session is open, and otherwise kept in a static queue that the open callback
 * flushes in order. Incoming text goes back to GameService as INBOX_MESSAGE intents. Link state
 * goes there as SHOW_TRY_CONNECT, ESTABLISH_CONNECT, CONNECTION_FAILED or INTERNET_DISABLE. The
 * session, client, queue and closing flag are static, so service instances and the Tyrus callbacks
 * share one link. A Tyrus reconnect handler retries a lost link a few times unless closingConnect
 * marks the close as expected.
 */
package ru.pelraro.park.bughouse.websocket;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.glassfish.tyrus.client.ClientManager;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.park.bughouse.R;
import ru.pelraro.park.bughouse.main.BaseMainActivity;
import ru.pelraro.park.bughouse.other_fragments.profile.AccountManagerHelper;

public class WebSocketService extends IntentService {
    private static final String LOG_TAG = WebSocketService.class.getSimpleName();

    /**
     * Its only member names the extra that carries outgoing message text.
     */
    public enum Param {
        MESSAGE
    }


    /**
     * Intent actions handled by onHandleIntent; the action string must equal one of these names,
     * or valueOf throws.
     */
    public enum Action {
        INIT_CONNECT, MESSAGE, CLOSE_CONNECT
    }


    /**
     * Reconnect attempts since the last success. As an instance field it starts at 0 in each new
     * service instance, and it is reset by incoming messages, CLOSE_CONNECT and terminateConnect.
     */
    private AtomicInteger countConnect = new AtomicInteger(0);
    /**
     * With the > test in onCloseConnect this allows four retries: counts 0, 1, 2 and 3 pass, and
     * at 4 the client gives up.
     */
    private static final int MAX_CONNECT_COUNT = 3;

    /**
     * True while a close is expected, after an explicit close or a final server message; the
     * reconnect handler then cleans up instead of retrying and sets it back to false.
     */
    private static final AtomicBoolean closingConnect = new AtomicBoolean(false);

    /**
     * Outgoing messages not yet sent. Entries are added only when not already present, so two
     * identical strings collapse to one entry.
     */
    private static final ConcurrentLinkedQueue<String> messageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Set in onOpen and nulled on close; session and client both null means no link exists and
     * none is being made.
     */
    private static Session webSocketSession = null;
    private static ClientManager client = null;

    /**
     * Needs both a session and an open state; while a connect is still in progress the session is
     * null, so this returns false.
     */
    public static synchronized boolean isOpen() {
        return webSocketSession != null && webSocketSession.isOpen();
    }

    public WebSocketService() {
        super("WebSocketService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // 0 when the caller gives no version; it is only passed on in GameService intents.
        final int versionCode = workIntent.getIntExtra(BaseMainActivity.VERSION_CODE_TAG, 0);
        Log.i(LOG_TAG, "onHandleIntent. Version Code: " + versionCode);

        // Without network nothing is sent: the message, if any, is queued, and terminateConnect
        // reports INTERNET_DISABLE, forwards a queued GAME_MOVE and empties the queue.
        if (!NetworkHelper.isInternet(WebSocketService.this)) {
            final String pendingMessage = workIntent.getStringExtra(Param.MESSAGE.toString());
            if (pendingMessage != null && !messageQueue.contains(pendingMessage))
                messageQueue.add(pendingMessage);
            terminateConnect();
            return;
        }

        switch (Action.valueOf(workIntent.getAction())) {
            case INIT_CONNECT:
                // A client without a session means a connect is already in progress, so a second
                // one is not started.
                if (webSocketSession == null && client == null)
                    initConnection(versionCode);
                else
                    Log.d(LOG_TAG, "It's already trying to connect!");
                break;

            case MESSAGE:
                if (isOpen()) {
                    // Earlier messages are still pending, so the new one is appended behind them
                    // rather than sent ahead, and the queue is sent in order, as in onOpen.
                    if (!messageQueue.isEmpty()) {
                        Log.d(LOG_TAG, "Something wrong! messageQueue size = " + messageQueue.size());
                        if (!messageQueue.contains(workIntent.getStringExtra(Param.MESSAGE.toString())))
                            messageQueue.add(workIntent.getStringExtra(Param.MESSAGE.toString()));
                        while (!messageQueue.isEmpty()) {
                            try {
                                // peek then poll: an entry leaves the queue only after it was
                                // sent, so a failed send keeps it and the order for the next
                                // flush.
                                webSocketSession.getBasicRemote().sendText(messageQueue.peek());
                                messageQueue.poll();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "4 Exception when send message", e);
                                break;
                            }
                        }
                        break;
                    }
                    // Queue empty: the message is sent directly, blocking this worker thread until
                    // the send returns or fails.
                    final String message = workIntent.getStringExtra(Param.MESSAGE.toString());
                    Log.d(LOG_TAG, "trying send message: " + message);
                    try {
                        webSocketSession.getBasicRemote().sendText(message);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "1 Exception when send message", e);
                        // A failed USER_EXIT is not retried: game state is wiped and the link torn
                        // down, and if a restart is pending the lobby is marked active.
                        if (isUserExit(message)) {
                            messageQueue.clear();
                            GameContainer.clearGame();
                            if (WebSocketReceiver.isRestartGame.get()) {
                                GameContainer.setIsLobbyActive(true);
                            }
                            terminateConnect();
                            return;
                        } else {
                            // Any other failed message stays queued for the next successful open.
                            if (!messageQueue.contains(workIntent.getStringExtra(Param.MESSAGE.toString())))
                                messageQueue.add(workIntent.getStringExtra(Param.MESSAGE.toString()));
                        }
                    }
                } else {
                    // Not open: the message is queued first so onOpen sends it, then a connection
                    // is started only if none exists or is in progress.
                    if (!messageQueue.contains(workIntent.getStringExtra(Param.MESSAGE.toString())))
                        messageQueue.add(workIntent.getStringExtra(Param.MESSAGE.toString()));
                    if (webSocketSession == null && client == null)
                        initConnection(versionCode);
                    else
                        Log.d(LOG_TAG, "Send message before connection is established!");
                }
                break;

            case CLOSE_CONNECT:
                // Pending output is discarded even when no link is open.
                messageQueue.clear();

                if (isOpen()) {
                    // The reconnect handler may null the field once the link drops, so the open
                    // session is kept here.
                    final Session session = webSocketSession;
                    // Set before closing so the reconnect handler's onDisconnect takes the
                    // clean-up branch instead of reconnecting; isRestartGame is cleared so that
                    // branch does not start a new game.
                    closingConnect.set(true);
                    WebSocketReceiver.isRestartGame.set(false);
                    // An optional last message goes out on the kept session before the close; a
                    // send failure is only logged and the close still runs.
                    if (workIntent.getStringExtra(Param.MESSAGE.toString()) != null) {
                        try {
                            session.getBasicRemote().sendText(workIntent.getStringExtra(Param.MESSAGE.toString()));
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "2 Exception when send message", e);
                        }
                    }
                    try {
                        session.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "1 Exception when close connect", e);
                    }
                }

                // This reset runs whether or not a session was open, which leaves the next
                // INIT_CONNECT free to start over.
                countConnect.set(0);
                webSocketSession = null;
                client = null;
                break;
        }
    }

    /**
     * Any parse problem, an unknown type name included, counts as not an exit.
     */
    private static boolean isUserExit(String message) {
        try {
            final JSONObject jsonMessage = new JSONObject(message);
            final Message.Type jsonType = Message.Type.valueOf(jsonMessage.getString(Message.Param.TYPE.toString()));
            return (jsonType == Message.Type.USER_EXIT);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Problem with parse inbox message!", e);
            return false;
        }
    }

    // Marks the connection as closing after messages that end the session.
    private static void isLastMessage(String message) {
        try {
            final JSONObject jsonMessage = new JSONObject(message);
            final Message.Type jsonType = Message.Type.valueOf(jsonMessage.getString(Message.Param.TYPE.toString()));

            // Runs on every incoming message before it is forwarded. GAME_STATUS, USER_SCORE and
            // UPDATE_APP mark the next disconnect as expected and drop unsent output, so the link
            // is not retried after them; other types change nothing.
            switch (jsonType) {
                case GAME_STATUS:
                case USER_SCORE:
                    closingConnect.set(true);
                    messageQueue.clear();
                    break;
                case UPDATE_APP:
                    closingConnect.set(true);
                    messageQueue.clear();
                    break;
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(LOG_TAG, "Problem with parse inbox message!", e);
        }
    }

    private void initConnection(final int versionCode) {
        final String sessionId = AccountManagerHelper.getSessionId(this);

        String uri = getString(R.string.url_root) + "/gameplay?session_id=" + sessionId;
        uri = uri.replace("http://", "ws://");
        Log.d(LOG_TAG, "initLobby connection by url: " + uri);

        // GameService is told a connect is under way before the blocking connect call.
        showTryConnect();

        client = ClientManager.createClient();
        // Timeout in milliseconds for asynchronous sends: 600000 ms is ten minutes.
        client.setAsyncSendTimeout(600000);


        // Tyrus calls onDisconnect when an open link closes and onConnectFailure when connecting
        // fails. Returning true makes it reconnect after getDelay() seconds; returning false ends
        // the attempts.
        ClientManager.ReconnectHandler reconnectHandler = new ClientManager.ReconnectHandler() {
            @Override
            public boolean onDisconnect(CloseReason closeReason) {
                Log.e(LOG_TAG, "onClose: " + closeReason.toString());

                // Unexpected close: onCloseConnect decides whether to retry. Expected close: the
                // flag and all static link state are cleared, and if a restart is pending, that
                // flag is cleared and GameService is asked to START_ONLINE_GAME with the same
                // version code.
                if (!closingConnect.get()) {
                    return onCloseConnect();
                } else {
                    closingConnect.set(false);
                    webSocketSession = null;
                    client = null;
                    messageQueue.clear();
                    if (WebSocketReceiver.isRestartGame.get()) {
                        WebSocketReceiver.isRestartGame.set(false);
                        final Intent i = new Intent(WebSocketService.this, GameService.class);
                        i.setAction(ServiceEnums.ActionType.START_ONLINE_GAME.toString());
                        i.putExtra(BaseMainActivity.VERSION_CODE_TAG, versionCode);
                        startService(i);
                        Log.d(LOG_TAG, "1 send restart new game");
                    }
                    return false;
                }
            }

            @Override
            public boolean onConnectFailure(Exception exception) {
                Log.e(LOG_TAG, "onError: " + exception.getMessage());
                // Same two branches as onDisconnect, applied to a connect that failed.
                if (!closingConnect.get()) {
                    return onCloseConnect();
                } else {
                    closingConnect.set(false);
                    webSocketSession = null;
                    client = null;
                    messageQueue.clear();
                    if (WebSocketReceiver.isRestartGame.get()) {
                        WebSocketReceiver.isRestartGame.set(false);
                        final Intent i = new Intent(WebSocketService.this, GameService.class);
                        i.setAction(ServiceEnums.ActionType.START_ONLINE_GAME.toString());
                        i.putExtra(BaseMainActivity.VERSION_CODE_TAG, versionCode);
                        startService(i);
                        Log.d(LOG_TAG, "2 send restart new game");
                    }
                    return false;
                }
            }

            @Override
            public long getDelay() {
                // One second between reconnect attempts.
                return 1;
            }

        };

        // Tyrus looks up the reconnect handler in the client properties under this exact key.
        client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ReconnectHandler", reconnectHandler);

        try {
            client.connectToServer(new Endpoint() {
                @Override
                public void onOpen(Session session, EndpointConfig config) {
                    // Storing the session here makes isOpen true, so later MESSAGE intents send
                    // directly instead of queueing.
                    webSocketSession = session;
                    webSocketSession.addMessageHandler(new MessageHandler.Whole<String>() {
                        @Override
                        public void onMessage(String message) {
                            Log.i(LOG_TAG, "onMessage");
                            Log.d(LOG_TAG, "get message: " + message);
                            // Checked first, so closingConnect is already set when GameService
                            // acts on a final message.
                            isLastMessage(message);

                            final Intent i = new Intent(WebSocketService.this, GameService.class);
                            i.setAction(ServiceEnums.ActionType.INBOX_MESSAGE.toString());
                            i.putExtra(ServiceEnums.ExtraType.MESSAGE.toString(), message);
                            i.putExtra(BaseMainActivity.VERSION_CODE_TAG, versionCode);
                            startService(i);

                            // Any received message proves the link works, so the retry budget is
                            // refilled.
                            countConnect.set(0);
                        }
                    });

                    // Flush messages queued while the connection was being established.
                    while (!messageQueue.isEmpty()) {
                        try {
                            webSocketSession.getBasicRemote().sendText(messageQueue.peek());
                            messageQueue.poll();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "3 Exception when send message", e);
                            // Stops at the first failed send so that order is kept; the failed
                            // message stays at the head for the next flush.
                            break;
                        }
                    }
                    // Tells GameService the link is up, using ESTABLISH_CONNECT.
                    hideTryConnect();
                }
            }, ClientEndpointConfig.Builder.create().build(), URI.create(uri));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception in initConnection", e);
            // A failure of the connect call itself also reports INTERNET_DISABLE through
            // terminateConnect.
            terminateConnect();
        }
    }

    private boolean isGameMessage(String message) {
        try {
            final JSONObject data = new JSONObject(message);
            final Message.Type type = Message.Type.valueOf(data.getString(Message.Param.TYPE.toString()));
            // Only GAME_MOVE counts; text that cannot be parsed gives false.
            return (type == Message.Type.GAME_MOVE);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString());
            return false;
        }
    }

    // Returns true when the client should try to reconnect.
    private synchronized boolean onCloseConnect() {
        // Gives up when there is no network or more than MAX_CONNECT_COUNT retries have been made;
        // otherwise it counts this retry and shows the connecting state again. Trace: counts 0 to
        // 3 each return true and rise to 4; the next call sees 4 > 3 and fails.
        if (!NetworkHelper.isInternet(WebSocketService.this) || countConnect.get() > MAX_CONNECT_COUNT) {
            terminateConnect();
            showConnectionFailed();
            return false;
        }

        countConnect.incrementAndGet();
        showTryConnect();
        return true;
    }

    /**
     * Closes any open session, drops the static link state and sends INTERNET_DISABLE to
     * GameService.
     */
    private synchronized void terminateConnect() {
        Log.d(LOG_TAG, "Calling terminateConnect!");
        if (isOpen()) {
            Log.d(LOG_TAG, "Connection isn't close!");
            try {
                webSocketSession.close();
            } catch (IOException ignored) {
            }
        }

        webSocketSession = null;
        client = null;

        final Intent i = new Intent(WebSocketService.this, GameService.class);
        i.setAction(ServiceEnums.ActionType.INTERNET_DISABLE.toString());
        // Only the head of the queue can travel with the intent, and only when it is a GAME_MOVE;
        // it is polled so it leaves the queue, and whatever remains is discarded below.
        if (!messageQueue.isEmpty()) {
            if (messageQueue.size() > 1)
                Log.d(LOG_TAG, "2 Something wrong! messageQueue size = " + messageQueue.size());
            final String message = messageQueue.peek();
            if (isGameMessage(message))
                i.putExtra(ServiceEnums.ExtraType.MESSAGE.toString(), messageQueue.poll());
        }
        startService(i);
        messageQueue.clear();
        // Reset so a later connect gets the full retry budget.
        countConnect.set(0);
    }

    /**
     * This and the next two methods each only start GameService with one state action; the display
     * is handled there.
     */
    private synchronized void showTryConnect() {
        final Intent i = new Intent(WebSocketService.this, GameService.class);
        i.setAction(ServiceEnums.ActionType.SHOW_TRY_CONNECT.toString());
        startService(i);
    }

    private synchronized void hideTryConnect() {
        final Intent i = new Intent(WebSocketService.this, GameService.class);
        i.setAction(ServiceEnums.ActionType.ESTABLISH_CONNECT.toString());
        startService(i);
    }

    private synchronized void showConnectionFailed() {
        final Intent i = new Intent(WebSocketService.this, GameService.class);
        i.setAction(ServiceEnums.ActionType.CONNECTION_FAILED.toString());
        startService(i);
    }

}
