/*
 * Holds one login outcome: a token, a phone tail and an expiry time in milliseconds. Equality,
 * hashing and the string form each cover all three fields.
 */
package app.dream;

import androidx.activity.HashUtils;

public final class LoginResult {
    public final String phoneTail;
    public final String token;
    public final long expiresAtMillis;

    /**
     * The parameters come in a different order from the field declarations, so callers pass the
     * expiry first and the phone tail last.
     */
    public LoginResult(long expiresAtMillis, String token, String phoneTail) {
        this.token = token;
        this.phoneTail = phoneTail;
        this.expiresAtMillis = expiresAtMillis;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoginResult)) {
            return false;
        }
        LoginResult that = (LoginResult) other;
        return token.equals(that.token) && phoneTail.equals(that.phoneTail) && expiresAtMillis == that.expiresAtMillis;
    }

    @Override
    public final int hashCode() {
        // The expiry hash is added to a combined hash of the token and phone tail, so two results
        // that differ in any one field usually hash differently.
        return (Long.hashCode(expiresAtMillis) + HashUtils.hashCombine(token.hashCode() * 31, 31, phoneTail));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LoginResult(token=").append(token).append(", phoneTail=");
        sb.append(phoneTail).append(", expiresAtMillis=");
        return HashUtils.appendLong(sb, expiresAtMillis, ')');
    }
}
