/*
 * Immutable pair of an expiry time in milliseconds and a phone-number tail string, equal only when
 * both fields are equal.
 */
package app.dream;

public final class SessionRefreshResult {

    public final long expiresAtMillis;
    public final String phoneTail;

    public SessionRefreshResult(long expiresAtMillis, String phoneTail) {
        this.expiresAtMillis = expiresAtMillis;
        this.phoneTail = phoneTail;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionRefreshResult)) {
            return false;
        }
        SessionRefreshResult o = (SessionRefreshResult) other;
        if (this.expiresAtMillis != o.expiresAtMillis) {
            return false;
        }
        return this.phoneTail.equals(o.phoneTail);
    }

    public int hashCode() {
        int result = Long.hashCode(this.expiresAtMillis);
        // Combines the expiry hash and the tail hash with multiplier 31, consistent with equals.
        return (result * 31) + this.phoneTail.hashCode();
    }

    public String toString() {
        return "SessionRefreshResult(expiresAtMillis=" + this.expiresAtMillis + ", phoneTail=" + this.phoneTail + ')';
    }
}
