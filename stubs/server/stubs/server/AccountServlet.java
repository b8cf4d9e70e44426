// Stand-in for the game's server: the HTTP account API (sign-in, sign-up, social sign-in, push binding, sign-out, achievements).
package stubs.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * Takes GET query or POST form parameters and always answers HTTP 200 with a JSON body whose
 * "code" is the result: 200 done, 401 wrong password or unknown session, 701 e-mail taken,
 * 702 username taken, 704 a required field empty.
 */
public class AccountServlet extends HttpServlet {
    private final UserStore users;

    public AccountServlet(UserStore users) {
        this.users = users;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        Map<String, Object> answer;
        switch (req.getRequestURI()) {
            case "/auth/signin":
                answer = signIn(req.getParameter("email"), req.getParameter("password"));
                break;
            case "/auth/signup":
                answer = signUp(req.getParameter("email"), req.getParameter("username"),
                        req.getParameter("password"));
                break;
            case "/auth/signin/fb":
                answer = socialSignIn("fb", req.getParameter("code"));
                break;
            case "/auth/signin/vk":
                answer = socialSignIn("vk", req.getParameter("code"));
                break;
            case "/auth/signout":
                answer = users.closeSession(req.getParameter("session_id"))
                        ? code(200, "Signed out") : code(401, "Unknown session");
                break;
            case "/bind_push":
                answer = empty(req.getParameter("push_id")) ? code(704, "Required fields are empty")
                        : users.bindPush(req.getParameter("token"), req.getParameter("push_id"))
                        ? code(200, "Push id bound") : code(401, "Unknown session");
                break;
            case "/achievements":
                answer = achievements(req.getParameter("user_id"));
                break;
            default:
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
        }
        resp.setContentType("application/json;charset=utf-8");
        resp.getWriter().write(JSON.toString(answer));
    }

    /** The client sends its username under "email"; either the username or the e-mail is found. */
    private Map<String, Object> signIn(String login, String password) {
        if (empty(login) || empty(password)) {
            return code(704, "Required fields are empty");
        }
        UserStore.User user = users.find(login);
        if (user == null || !password.equals(user.password)) {
            return code(401, "Wrong username or password");
        }
        return session(user);
    }

    private Map<String, Object> signUp(String email, String username, String password) {
        if (empty(email) || empty(username) || empty(password)) {
            return code(704, "Required fields are empty");
        }
        if (users.find(email) != null) {
            return code(701, "E-mail is taken");
        }
        if (users.find(username) != null) {
            return code(702, "Username is taken");
        }
        return session(users.add(username, email, password));
    }

    /** The provider can't be asked here: the token itself stands for the provider's user. */
    private Map<String, Object> socialSignIn(String provider, String token) {
        if (empty(token)) {
            return code(704, "Required fields are empty");
        }
        return session(users.socialUser(provider, token));
    }

    private Map<String, Object> achievements(String userId) {
        if (empty(userId)) {
            return code(704, "Required fields are empty");
        }
        UserStore.User user = users.findById(userId);
        if (user == null) {
            return code(401, "Unknown user");
        }
        Map<String, Object> answer = code(200, "OK");
        answer.put("response", users.achievementsOf(user).toArray());
        return answer;
    }

    private Map<String, Object> session(UserStore.User user) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("session_id", users.openSession(user));
        response.put("username", user.username);
        response.put("id", user.id);
        response.put("score", String.valueOf(user.score));
        response.put("photo_uri", user.photoUri);
        Map<String, Object> answer = code(200, "OK");
        answer.put("response", response);
        return answer;
    }

    private static Map<String, Object> code(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
