/*
 * IOException whose message is "request_cancelled:" followed by the reason, so a reason of
 * "timeout" gives "request_cancelled:timeout"; the cause is kept.
 */
package app.dream;

import java.io.IOException;

public final class RequestCancelledException extends IOException {
    public RequestCancelledException(String reason, Throwable cause) {
        super("request_cancelled:".concat(reason), cause);
    }
}
