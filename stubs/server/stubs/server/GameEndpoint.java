// Stand-in for the game's server: the websocket game at /gameplay?session_id=..., four signed-in players a game.
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * One endpoint object per connection; all games live in the static list and change under its lock. The server
 * speaks first. The oldest app version that may play is the setting standin.minVersionCode (default 0: any).
 */
@ServerEndpoint("/gameplay")
public class GameEndpoint {
    private static final List<GameRoom> rooms = new ArrayList<>();
    private static int online;

    private String sessionId;
    private UserStore.User user;
    private GameRoom room;
    private int seat = -1;

    @OnOpen
    public void onOpen(Session s) {
        synchronized (rooms) {
            List<String> ids = s.getRequestParameterMap().get("session_id");
            sessionId = ids == null ? null : ids.get(0);
            user = StandInServer.users().bySession(sessionId);
            if (user == null) {
                close(s);
                return;
            }
            online++;
            for (GameRoom r : rooms) {
                if (r.started && !r.finished && r.seatOf(sessionId) >= 0) {
                    // a seated player is back: the game goes on as the relayed moves left it
                    room = r;
                    seat = r.seatOf(sessionId);
                    r.session[seat] = s;
                    GameRoom.send(s, GameRoom.message("TYPE", "GAME_OPTIONS", "STATUS", "CONTINUE_GAME"));
                    r.send(seat, r.gameBoard(seat));
                    return;
                }
            }
            GameRoom.send(s, GameRoom.message("TYPE", "GAME_OPTIONS", "STATUS", "NEW_GAME"));
        }
    }

    @OnMessage
    public void onMessage(String text, Session s) {
        synchronized (rooms) {
            Map<?, ?> m = (Map<?, ?>) JSON.parse(text);
            boolean playing = room != null && room.started && !room.finished;
            switch (String.valueOf(m.get("TYPE"))) {
                case "GAME_OPTIONS":
                    int version = m.get("VERSION_CODE") instanceof Number ? ((Number) m.get("VERSION_CODE")).intValue() : 0;
                    if (version < Integer.getInteger("standin.minVersionCode", 0)) {
                        GameRoom.send(s, GameRoom.message("TYPE", "UPDATE_APP"));
                        close(s);
                    } else if (room == null) {
                        join(s);
                    }
                    break;
                case "GAME_MOVE":
                    if (playing) {
                        room.move(seat, m);
                        if ("CHECK_MATE".equals(m.get("OPTION"))) {
                            room.finish(GameRoom.team(seat), "CHECKMATE", -1);
                        }
                    }
                    break;
                case "PARTNER_CHAT":
                    if (playing) {
                        Map<?, ?> data = (Map<?, ?>) m.get("DATA");
                        room.send(3 - seat, GameRoom.message("TYPE", "PARTNER_CHAT", "DATA",
                                GameRoom.message("text", data.get("text"), "created", System.currentTimeMillis())));
                    }
                    break;
                case "USER_EXIT":
                    if (playing) {
                        room.finish(1 - GameRoom.team(seat), "USER_EXIT", seat);
                    } else {
                        // nothing to leave: the score ends the connection
                        GameRoom.send(s, GameRoom.message("TYPE", "USER_SCORE", "MY_SCORE", String.valueOf(user.score)));
                        close(s);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @OnClose
    public void onClose(Session s) {
        synchronized (rooms) {
            if (user == null) {
                return;
            }
            online--;
            if (room != null && room.session[seat] == s) {
                if (!room.started) {
                    room.leave(seat);
                } else {
                    room.session[seat] = null;
                }
            }
            rooms.removeIf(r -> r.finished);
        }
    }

    /** A fresh server starts with no games and nobody online. */
    static void reset() {
        synchronized (rooms) {
            rooms.clear();
            online = 0;
        }
    }

    /** Seats the player in the waiting game, or opens a new one. */
    private void join(Session s) {
        for (GameRoom r : rooms) {
            if (!r.started && r.free() >= 0) {
                room = r;
            }
        }
        if (room == null) {
            room = new GameRoom();
            rooms.add(room);
        }
        seat = room.free();
        room.sit(seat, sessionId, user, s, online);
    }

    static void close(Session s) {
        try {
            if (s != null && s.isOpen()) {
                s.close(new CloseReason(CloseReason.CloseCodes.NORMAL_CLOSURE, ""));
            }
        } catch (IOException e) {
            System.err.println("GameEndpoint: " + e);
        }
    }
}
