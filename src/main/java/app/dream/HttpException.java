/*
 * An IOException for a failed HTTP response that keeps the status code, the error body, an
 * optional retry delay and a retryable flag. The message gets the code appended, e.g. "Upload
 * failed" with 503 becomes "Upload failed: HTTP 503".
 */
package app.dream;

import java.io.IOException;

public final class HttpException extends IOException {
    public final String errorBody;
    public final int statusCode;
    public final Long retryAfterMillis;
    public final boolean retryable;

    // Bit 8 of defaultsMask drops retryAfterMillis; bit 0x10 marks the error as retryable.
    public HttpException(int statusCode, String errorBody, String message, Long retryAfterMillis, int defaultsMask) {
        super(message + ": HTTP " + statusCode);
        Long retryAfter = (defaultsMask & 8) != 0 ? null : retryAfterMillis;
        boolean retryable = (defaultsMask & 0x10) != 0;
        this.statusCode = statusCode;
        this.errorBody = errorBody;
        this.retryAfterMillis = retryAfter;
        this.retryable = retryable;
    }
}
