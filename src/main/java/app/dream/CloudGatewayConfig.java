/*
 * Holds gateway sign-in state and derives from it whether the token is usable, whether the user
 * counts as signed in, and whether requests can be made. The base URL is read from a system
 * property on every getBaseUrl call, so isReady and toString reflect the property as it is at that
 * moment.
 */
package app.dream;

import app.text.StringUtils;


/**
 * Immutable gateway settings. The base URL is not a field (a fixed default that the
 * chenhua.gateway.url system property overrides), so it takes no part in equals.
 */
public final class CloudGatewayConfig {
	public final boolean enabled;
	public final String inviteCode;
	public final String installationId;
	public final String authToken;
	public final String accountPhoneTail;
	public final long authExpiresAtMillis;

	public CloudGatewayConfig(boolean z, String str, String str2, String str3, String str4, long j) {
		this.enabled = z;
		this.inviteCode = str;
		this.installationId = str2;
		this.authToken = str3;
		this.accountPhoneTail = str4;
		this.authExpiresAtMillis = j;
	}

	/**
	 * A token is valid when it is non-blank and either has no expiry (authExpiresAtMillis of 0 or
	 * less) or expires later than now; a token expiring at exactly the current millisecond is
	 * already invalid.
	 */
	public final boolean hasValidToken() {
		return (StringUtils.isBlank(this.authToken) || this.authExpiresAtMillis > 0 && this.authExpiresAtMillis <= System.currentTimeMillis()) ? false : true;
	}

	/** Signed in: a valid token, or an enabled, non-blank invite code. */
	public final boolean isSignedIn() {
		return hasValidToken() || this.enabled && !StringUtils.isBlank(this.inviteCode);
	}

	/**
	 * Stricter than isSignedIn: the enabled flag is required even with a valid token, the base URL
	 * and installationId must be non-blank, and an invite code alone suffices only because enabled
	 * was already checked.
	 */
	public final boolean isReady() {
		if (!this.enabled || StringUtils.isBlank(getBaseUrl())) {
			return false;
		}
		if (!hasValidToken() && StringUtils.isBlank(this.inviteCode)) {
			return false;
		}
		return !StringUtils.isBlank(this.installationId);
	}

	public final String getBaseUrl() {
		// Trims surrounding whitespace, then trailing '/' through trimEnd, so a property value
		// ending in '/' yields a base without it.
		String trimmed = StringUtils.trim(System.getProperty("chenhua.gateway.url", "https://api.cloud-gateway.example")).toString();
		char trim = '/';
		return StringUtils.trimEnd(trimmed, trim);
	}

	public boolean equals(Object obj) {
		if (this != obj) {
			if (obj instanceof CloudGatewayConfig) {
				CloudGatewayConfig cloudGatewayConfig = (CloudGatewayConfig) obj;
				// String fields are compared with equals on this instance's side, so they must be
				// non-null here and in hashCode.
				if (this.enabled != cloudGatewayConfig.enabled || !this.inviteCode.equals(cloudGatewayConfig.inviteCode) || !this.installationId.equals(cloudGatewayConfig.installationId) || !this.authToken.equals(cloudGatewayConfig.authToken) || !this.accountPhoneTail.equals(cloudGatewayConfig.accountPhoneTail) || this.authExpiresAtMillis != cloudGatewayConfig.authExpiresAtMillis) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	public int hashCode() {
		// constant term for the fixed base URL
		int result = Boolean.hashCode(this.enabled) * 31 + 373631630;
		result = result * 31 + this.inviteCode.hashCode();
		result = result * 31 + this.installationId.hashCode();
		result = result * 31 + this.authToken.hashCode();
		result = result * 31 + this.accountPhoneTail.hashCode();
		return result * 31 + Long.hashCode(this.authExpiresAtMillis);
	}

	public String toString() {
		String sB = new StringBuilder().append("CloudGatewayConfig(enabled=").append(this.enabled).append(", baseUrl=").append(getBaseUrl()).append(", inviteCode=").append(this.inviteCode).append(", installationId=").append(this.installationId).append(", authToken=").append(this.authToken).append(", accountPhoneTail=").append(this.accountPhoneTail).append(", authExpiresAtMillis=").append(this.authExpiresAtMillis).append(')').toString();
		return sB;
	}
}
