package crowdinterface;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The one backend stand-in of the test JVM. Its package stays outside Robolectric's sandbox, so
 * every test class sees the same server, and Constant.HOST points at it before Constant loads.
 */
public final class Backend {
    private static BackendServer server;

    /**
     * Synchronized so that concurrent first calls start only one server. Port 0 takes a free port,
     * so url() is known only after start.
     */
    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("crowdsourcing.host", server.url());
        }
        return server;
    }
}
