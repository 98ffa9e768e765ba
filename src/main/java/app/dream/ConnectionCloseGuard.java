/*
 * Holds an HttpURLConnection together with an AtomicBoolean that starts false, giving holders one
 * shared flag they can test and set atomically.
 */
package app.dream;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectionCloseGuard {

   public final HttpURLConnection connection;

   public final AtomicBoolean closed;

   public ConnectionCloseGuard(HttpURLConnection c) {
      this.connection = c;
      this.closed = new AtomicBoolean(false);
   }
}
