package app.dream;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/** One connection of a {@link RequestSession}; closed goes true once, when its cleanup is scheduled. */
public final class ConnectionAttempt {
    public final HttpURLConnection connection;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public ConnectionAttempt(HttpURLConnection connection) {
        this.connection = connection;
    }
}
