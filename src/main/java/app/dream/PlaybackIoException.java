/*
 * IOException subtype that carries only a message, with no cause.
 */
package app.dream;

import java.io.IOException;

public final class PlaybackIoException extends IOException {
    public PlaybackIoException(String message) {
        super(message);
    }
}
