/*
 * Immutable response body bytes with an optional content type and optional total size. Equality
 * and hashing treat the array by content and allow either optional field to be null.
 */
package app.dream;

import app.text.StringUtils;

import java.util.Arrays;

public final class SystemGetResponse {

    public final byte[] bytes;
    public final String contentType;
    public final Long systemTotalBytes;

    public SystemGetResponse(byte[] bytes, String contentType, Long systemTotalBytes) {
        this.bytes = bytes;
        this.contentType = contentType;
        this.systemTotalBytes = systemTotalBytes;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SystemGetResponse)) {
            return false;
        }
        SystemGetResponse o = (SystemGetResponse) other;
        // Arrays.equals compares contents; the array's own equals would only test identity.
        if (!Arrays.equals(this.bytes, o.bytes)) {
            return false;
        }
        if (!StringUtils.areEqual(this.contentType, o.contentType)) {
            return false;
        }
        return StringUtils.areEqual(this.systemTotalBytes, o.systemTotalBytes);
    }

    public int hashCode() {
        // Arrays.hashCode matches the content comparison in equals, so equal bodies give equal
        // hashes.
        int result = Arrays.hashCode(this.bytes);
        String str = this.contentType;
        int hashCode;
        // A null content type contributes 0, as does a null total size below.
        if (str == null) {
            hashCode = 0;
        } else {
            hashCode = str.hashCode();
        }
        int result2 = (result * 31) + hashCode;
        Long l = this.systemTotalBytes;
        return (result2 * 31) + (l != null ? l.hashCode() : 0);
    }

    public String toString() {
        return "SystemGetResponse(bytes=" + Arrays.toString(this.bytes) + ", contentType=" + this.contentType + ", systemTotalBytes=" + this.systemTotalBytes + ")";
    }
}
