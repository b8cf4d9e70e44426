// Stand-in for the game's server: its user store (seeded from stubs/server/users.json, kept in memory) and sessions.
package stubs.server;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jetty.util.ajax.JSON;

public class UserStore {

    public static class User {
        public final String id;
        public final String username;
        public final String email;
        public final String password;
        public int score;
        public String photoUri;
        /** The FCM token bound to this user with /bind_push. */
        public String pushId;
        public final List<Long> achievements = new ArrayList<>();

        User(String id, String username, String email, String password, int score, String photoUri) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.password = password;
            this.score = score;
            this.photoUri = photoUri;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<Long, Map<String, Object>> achievements = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    /** Provider + token of a social sign-in -> its user. */
    private final Map<String, User> socialUsers = new HashMap<>();
    private int nextId = 1;

    @SuppressWarnings("unchecked")
    public static UserStore load(String path) throws IOException {
        UserStore store = new UserStore();
        Map<String, Object> data;
        try (Reader reader = new FileReader(path)) {
            data = (Map<String, Object>) JSON.parse(reader);
        }
        for (Object o : (Object[]) data.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            User user = new User(String.valueOf(u.get("id")), (String) u.get("username"),
                    (String) u.get("email"), (String) u.get("password"),
                    ((Number) u.get("score")).intValue(), (String) u.get("photo_uri"));
            for (Object id : (Object[]) u.get("achievements")) {
                user.achievements.add(((Number) id).longValue());
            }
            store.users.add(user);
            store.nextId = Math.max(store.nextId, Integer.parseInt(user.id) + 1);
        }
        for (Object o : (Object[]) data.get("achievements")) {
            Map<String, Object> a = (Map<String, Object>) o;
            store.achievements.put(((Number) a.get("id")).longValue(), a);
        }
        return store;
    }

    /** The user whose username or e-mail is given. */
    public synchronized User find(String usernameOrEmail) {
        for (User user : users) {
            if (user.username.equals(usernameOrEmail) || user.email.equalsIgnoreCase(usernameOrEmail)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User findById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    public synchronized User add(String username, String email, String password) {
        User user = new User(String.valueOf(nextId++), username, email, password, 1200, "");
        users.add(user);
        return user;
    }

    /** The user a social token stands for; the first sign-in with a token makes a new user. */
    public synchronized User socialUser(String provider, String token) {
        User user = socialUsers.get(provider + ":" + token);
        if (user == null) {
            int id = nextId;
            user = add(provider + "_user_" + id, provider + "_user_" + id + "@social", null);
            socialUsers.put(provider + ":" + token, user);
        }
        return user;
    }

    public synchronized String openSession(User user) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user);
        return sessionId;
    }

    /** The signed-in user of a session, null for an unknown or closed one. */
    public synchronized User bySession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Binds a push id to the user of a session; false for an unknown session. */
    public synchronized boolean bindPush(String sessionId, String pushId) {
        User user = bySession(sessionId);
        if (user != null) {
            user.pushId = pushId;
        }
        return user != null;
    }

    public synchronized boolean closeSession(String sessionId) {
        return sessions.remove(sessionId) != null;
    }

    /** The achievements this user has unlocked, as the client reads them. */
    public synchronized List<Map<String, Object>> achievementsOf(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Long id : user.achievements) {
            if (achievements.containsKey(id)) {
                list.add(achievements.get(id));
            }
        }
        return list;
    }
}
