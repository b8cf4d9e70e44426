// Stand-in for the game's server: one program on 127.0.0.1 (port from args, else 8765) serving the app's HTTP API.
package stubs.server;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

/**
 * Run it with main, or from tests with start and stop. Every endpoint is registered in
 * buildContext, so the whole server shares one port.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8765;
    private static final String USERS_FILE = "stubs/server/users.json";

    private static Server server;
    private static UserStore users;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
        server.join();
    }

    /** Starts a fresh server (users seeded again from the data file) on 127.0.0.1:port. */
    public static synchronized void start(int port) throws Exception {
        stop();
        GameEndpoint.reset();
        users = UserStore.load(System.getProperty("standin.users", USERS_FILE));
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(buildContext(users));
        server.start();
    }

    public static synchronized void stop() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The running server's users and sessions. */
    public static synchronized UserStore users() {
        return users;
    }

    /** All endpoints of the server, on one context. */
    static ServletContextHandler buildContext(UserStore users) throws Exception {
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        ServletHolder account = new ServletHolder(new AccountServlet(users));
        context.addServlet(account, "/auth/*");
        context.addServlet(account, "/bind_push");
        context.addServlet(account, "/achievements");
        WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> container.addEndpoint(GameEndpoint.class));
        return context;
    }
}
