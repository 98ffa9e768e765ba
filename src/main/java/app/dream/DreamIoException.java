/*
 * An IOException subtype that carries only a message.
 */
package app.dream;

import java.io.IOException;

public final class DreamIoException extends IOException {
    public DreamIoException(String message) {
        super(message);
    }
}
