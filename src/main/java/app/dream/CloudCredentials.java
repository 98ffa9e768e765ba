/*
 * Immutable pair of auth token and invite code compared by value; equals and hashCode call methods
 * on both fields, so neither may be null.
 */
package app.dream;

public final class CloudCredentials {
	public final String authToken;
	public final String inviteCode;

	public CloudCredentials(String str, String str2) {
		this.authToken = str;
		this.inviteCode = str2;
	}

	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof CloudCredentials) {
				CloudCredentials filterEntry = (CloudCredentials) obj;
				if (!this.authToken.equals(filterEntry.authToken) || !this.inviteCode.equals(filterEntry.inviteCode)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		return this.inviteCode.hashCode() + (this.authToken.hashCode() * 31);
	}

	public String toString() {
		return new StringBuilder().append("CloudCredentials(authToken=").append(this.authToken).append(", inviteCode=").append(this.inviteCode).append(')').toString();
	}
}
