/*
 * Value wrapper for a binary HTTP response with its body, content type, declared length and etag,
 * compared and hashed by body content rather than by array identity.
 */
package app.dream;

import java.util.Arrays;
import java.util.Objects;

import androidx.activity.SharedSteps;
import util.Equality;

public final class HttpBinaryResponse {
    public final byte[] body;
    public final String contentType;
    public final long contentLength;
    public final String etag;

    public HttpBinaryResponse(byte[] body, String contentType, long contentLength, String etag) {
        // Only etag is required to be non-null; the body array is stored without copying.
        Objects.requireNonNull(etag);
        this.body = body;
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.etag = etag;
    }

    @Override
    public final int hashCode() {
        // Hashes the body with Arrays.hashCode, so equal byte contents give equal hashes, matching
        // Arrays.equals in equals.
        return this.etag.hashCode() + SharedSteps.hashLong(this.contentLength, SharedSteps.hashObject(Arrays.hashCode(this.body) * 31, 31, this.contentType), 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpBinaryResponse)) {
            return false;
        }
        HttpBinaryResponse httpBinaryResponse = (HttpBinaryResponse) obj;
        return Arrays.equals(this.body, httpBinaryResponse.body) && this.contentType.equals(httpBinaryResponse.contentType) && this.contentLength == httpBinaryResponse.contentLength && Equality.equal(this.etag, httpBinaryResponse.etag);
    }

    @Override
    public final String toString() {
        // Prints every body byte as a number, so a large body yields a very long string.
        return "HttpBinaryResponse(bytes=" + Arrays.toString(this.body) + ", contentType=" + this.contentType + ", contentLength=" + this.contentLength + ", etag=" + this.etag + ')';
    }
}
