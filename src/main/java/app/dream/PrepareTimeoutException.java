/*
 * GenerationException for a cancelled prepare step. Stage parse gives the message prepare_timeout:
 * cancelled during parse, with the interrupt as cause.
 */
package app.dream;

import java.util.Objects;

public final class PrepareTimeoutException extends GenerationException {
    public PrepareTimeoutException(String stage, InterruptedException interruptedException) {
        super("prepare_timeout: cancelled during " + ((String) Objects.requireNonNull(stage)), interruptedException);
    }
}
