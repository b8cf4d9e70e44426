// Stand-in for the game's server: one game of four seats, its two boards and clocks as the relayed moves left them.
package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.websocket.Session;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * Seat 0 plays white and seat 1 black on board 0, seat 2 white and seat 3 black on board 1. Seats 0 and 3 are one
 * team, seats 1 and 2 the other. Boards use the client's encoding: fields 0..63, pieces 0 pawn .. 5 king, colour 1
 * white, 0 black, -1 none. Every method runs under GameEndpoint's lock.
 */
public class GameRoom {
    static final int MINUTES = 5;
    private static int nextKey = 1;

    final String key = "game_" + (nextKey++);
    final String[] token = new String[4];
    final UserStore.User[] user = new UserStore.User[4];
    final Session[] session = new Session[4];
    boolean started;
    boolean finished;

    private final int[][] figure = new int[2][64];
    private final int[][] colour = new int[2][64];
    private final int[][][] pool = new int[2][2][5];
    private final long[] left = new long[4];
    private final int[] turn = new int[2];
    private final long[] since = new long[2];

    static int board(int seat) {
        return seat / 2;
    }

    static int colour(int seat) {
        return 1 - seat % 2;
    }

    static int team(int seat) {
        return seat == 0 || seat == 3 ? 0 : 1;
    }

    /** Who seat is, as the player on seat viewer sees it. */
    static String role(int seat, int viewer) {
        if (seat == viewer) {
            return "ME";
        } else if (board(seat) == board(viewer)) {
            return "RIVAL";
        }
        return team(seat) == team(viewer) ? "PARTNER" : "PARTNER_RIVAL";
    }

    static Map<String, Object> message(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    void send(int seat, Map<String, Object> message) {
        send(session[seat], message);
    }

    static void send(Session to, Map<String, Object> message) {
        if (to != null && to.isOpen()) {
            try {
                to.getBasicRemote().sendText(JSON.toString(message));
            } catch (IOException e) {
                System.err.println("GameRoom: " + e);
            }
        }
    }

    int free() {
        for (int seat = 0; seat < 4; seat++) {
            if (token[seat] == null) {
                return seat;
            }
        }
        return -1;
    }

    int seatOf(String sessionId) {
        return Arrays.asList(token).indexOf(sessionId);
    }

    Map<String, Object> playerCome(int seat, int viewer, int online) {
        UserStore.User u = user[seat];
        return message("TYPE", "PLAYER_COME", "PLAYER", role(seat, viewer), "NAME", u.username,
                "SCORE", String.valueOf(u.score), "PHOTO", u.photoUri == null ? "" : u.photoUri, "USERS_ONLINE", online);
    }

    /** Takes the seat and tells it and the seated players about each other; the game starts at four. */
    void sit(int seat, String sessionId, UserStore.User u, Session s, int online) {
        token[seat] = sessionId;
        user[seat] = u;
        session[seat] = s;
        send(seat, message("TYPE", "PLAYER_COLOR", "FIGURE_COLOR", String.valueOf(colour(seat)), "TIME", MINUTES,
                "USERS_ONLINE", online, "GAME_KEY", key));
        for (int other = 0; other < 4; other++) {
            if (other != seat && token[other] != null) {
                send(seat, playerCome(other, seat, online));
                send(other, playerCome(seat, other, online));
            }
        }
        if (free() < 0) {
            start();
        }
    }

    /** A player left the lobby before the start: the seat is free again. */
    void leave(int seat) {
        token[seat] = null;
        user[seat] = null;
        session[seat] = null;
        for (int other = 0; other < 4; other++) {
            if (token[other] != null) {
                send(other, message("TYPE", "USER_EXIT", "PLAYER", role(seat, other)));
            }
        }
    }

    private void start() {
        started = true;
        int[] backRow = {3, 1, 2, 5, 4, 2, 1, 3};
        for (int b = 0; b < 2; b++) {
            Arrays.fill(figure[b], -1);
            Arrays.fill(colour[b], -1);
            for (int i = 0; i < 8; i++) {
                put(b, i, backRow[i], 0);
                put(b, 8 + i, 0, 0);
                put(b, 48 + i, 0, 1);
                put(b, 56 + i, backRow[i], 1);
            }
            turn[b] = 1;
            since[b] = System.currentTimeMillis();
        }
        Arrays.fill(left, MINUTES * 60 * 1000L);
        for (int seat = 0; seat < 4; seat++) {
            send(seat, message("TYPE", "GAME_START"));
        }
    }

    private void put(int b, int field, int piece, int c) {
        figure[b][field] = piece;
        colour[b][field] = c;
    }

    long clock(int seat) {
        int b = board(seat);
        boolean running = started && !finished && turn[b] == colour(seat);
        return left[seat] - (running ? System.currentTimeMillis() - since[b] : 0);
    }

    /** Plays the move of seat on its board and sends it to the other three with the clocks. */
    void move(int seat, Map<?, ?> m) {
        int b = board(seat);
        int c = colour(seat);
        int from = number(m, "FROM_FIELD");
        int to = number(m, "TO_FIELD");
        int piece = number(m, "FIGURE");
        int captured = number(m, "TO_FIGURE");
        if (from == -2) {
            pool[b][c][piece]--;
        } else {
            if (piece == 0 && figure[b][to] == -1 && (to - from) % 8 != 0) {
                // en passant: the pawn beside the start field is taken
                put(b, from - from % 8 + to % 8, -1, -1);
                captured = 0;
            }
            if (piece == 5 && Math.abs(to - from) == 2) {
                // castling also moves the rook of that side over the king
                int rook = to < from ? from - from % 8 : from - from % 8 + 7;
                put(b, rook, -1, -1);
                put(b, (from + to) / 2, 3, c);
            }
            put(b, from, -1, -1);
        }
        put(b, to, piece, c);
        if (captured >= 0) {
            // a capture goes to the pool of the mover's partner on the other board
            pool[1 - b][1 - c][captured]++;
        }
        left[seat] = m.get("TIME") instanceof Number ? ((Number) m.get("TIME")).longValue() : clock(seat);
        turn[b] = 1 - c;
        since[b] = System.currentTimeMillis();
        for (int other = 0; other < 4; other++) {
            if (other != seat) {
                send(other, message("TYPE", "GAME_MOVE", "PLAYER", role(seat, other), "FIGURE_COLOR", c,
                        "FROM_FIELD", from, "FIGURE", piece, "TO_FIELD", to, "TO_FIGURE", number(m, "TO_FIGURE"),
                        "TIME", left[seat], "MY_TIME", clock(other)));
            }
        }
    }

    private static int number(Map<?, ?> m, String key) {
        return m.get(key) instanceof Number ? ((Number) m.get(key)).intValue() : -1;
    }

    /** Ends the game for all: the winners gain 10, the losers lose 10; leaver (or -1) only gets its score. */
    void finish(int winnerTeam, String reason, int leaver) {
        finished = true;
        for (int seat = 0; seat < 4; seat++) {
            boolean win = team(seat) == winnerTeam;
            user[seat].score += win ? 10 : -10;
            String score = String.valueOf(user[seat].score);
            if (seat == leaver) {
                send(seat, message("TYPE", "USER_SCORE", "MY_SCORE", score));
            } else {
                send(seat, message("TYPE", "GAME_STATUS", "STATUS", win ? "WIN" : "LOST", "REASON", reason,
                        "MY_SCORE", score));
            }
            GameEndpoint.close(session[seat]);
        }
    }

    /** The game as the player on seat sees it, for a reconnect. */
    Map<String, Object> gameBoard(int seat) {
        return message("TYPE", "GAME_BOARD", "MY_BOARD", board(board(seat), seat),
                "PARTNER_BOARD", board(1 - board(seat), seat));
    }

    private Map<String, Object> board(int b, int viewer) {
        List<Object> cells = new ArrayList<>();
        for (int field = 0; field < 64; field++) {
            cells.add(message("FIGURE", figure[b][field], "FIGURE_COLOR", colour[b][field]));
        }
        List<Object> players = new ArrayList<>();
        for (int seat = 2 * b; seat < 2 * b + 2; seat++) {
            List<Object> pieces = new ArrayList<>();
            for (int piece = 0; piece < 5; piece++) {
                pieces.add(message("FIGURE", piece, "FIGURE_COUNT", pool[b][colour(seat)][piece]));
            }
            players.add(message("PLAYER", role(seat, viewer), "STATUS", "PLAY", "COLOR", colour(seat),
                    "TIME", clock(seat), "POOL", pieces, "MOVE", turn[b] == colour(seat)));
        }
        return message("BOARD", cells, "PLAYERS", players, "STATUS", "PLAY");
    }
}
