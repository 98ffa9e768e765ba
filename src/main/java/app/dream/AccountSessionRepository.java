package app.dream;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import kotlin.text.Regex;
import support.AppUtils;

/**
 * Account calls on the cloud gateway: sign-in (invite code, SMS code request and login), session refresh, logout and
 * the JSON requests of the account pages. An error answer with a JSON body comes back as that body
 * from getJson/postJson (a 401 is thrown as its HttpException); the sign-in calls throw an IOException whose message is the error code,
 * with the HttpException as its cause.
 */
public final class AccountSessionRepository {
    public static final Regex SESSION_ID_PATTERN = new Regex("[A-Za-z0-9_-]{1,128}");

    public final HttpRequestClient http = new HttpRequestClient("account");

    /** The error code of a gateway answer, or the fallback. */
    public static String errorMessage(JSONObject response, String fallback) {
        JSONObject error = response.optJSONObject("error");
        String code = error != null ? error.optString("code", "") : "";
        return code.trim().isEmpty() ? fallback : code;
    }

    public JSONObject getJson(String url, Map headers) {
        try {
            return http.getJson(url, headers, 10000, 15000, 20000);
        } catch (Exception e) {
            return errorBody(e);
        }
    }

    public JSONObject postJson(String url, JSONObject body, Map headers) {
        try {
            return http.postJson("POST", url, body, headers, 10000, 15000, 20000);
        } catch (Exception e) {
            return errorBody(e);
        }
    }

    public OtpStartResult startOtp(CloudGatewayConfig config, String phone) throws Exception {
        JSONObject response = call(config.getBaseUrl() + "/v1/auth/otp/start", new JSONObject().put("phone", phone),
                AppUtils.buildInstallationHeaders(config), "otp_start_failed");
        return new OtpStartResult(response.optLong("expiresAtMillis"), response.optString("challengeId", ""), response.optString("phoneTail", ""));
    }

    /** Signs in with the SMS code of a challenge from startOtp; store the result with MorningHub.saveCloudSession. */
    public LoginResult loginOtp(CloudGatewayConfig config, String phone, String challengeId, String code) throws Exception {
        return login(config, "/v1/auth/otp/login", new JSONObject().put("phone", phone).put("challengeId", challengeId).put("code", code));
    }

    private LoginResult login(CloudGatewayConfig config, String path, JSONObject body) throws Exception {
        JSONObject response = call(config.getBaseUrl() + path, body, AppUtils.buildInstallationHeaders(config), "login_failed");
        return new LoginResult(response.optLong("expiresAtMillis"), response.getString("token"), response.optString("phoneTail", ""));
    }

    public void submitInviteCode(CloudGatewayConfig config, String inviteCode) throws Exception {
        call(config.getBaseUrl() + "/v1/auth/invite", new JSONObject().put("inviteCode", inviteCode),
                AppUtils.buildInstallationHeaders(config), "invalid_invite_code");
    }

    public SessionRefreshResult refresh(CloudGatewayConfig config) throws Exception {
        JSONObject response = call(config.getBaseUrl() + "/v1/auth/session/refresh", new JSONObject(),
                AppUtils.buildAuthHeaders(config), "session_refresh_failed");
        return new SessionRefreshResult(response.optLong("expiresAtMillis"), response.optString("phoneTail", ""));
    }

    /** Ends the session on the gateway; a failure leaves only the local sign-out. */
    public void clearSession(CloudGatewayConfig config) {
        if (config.hasValidToken()) {
            try {
                postJson(config.getBaseUrl() + "/v1/auth/logout", new JSONObject(), AppUtils.buildAuthHeaders(config));
            } catch (Exception e) {
                // a refused or unreachable gateway: the local sign-out still goes on
            }
        }
    }

    private JSONObject call(String url, JSONObject body, Map headers, String fallback) throws IOException {
        JSONObject response;
        try {
            response = http.postJson("POST", url, body, headers, 10000, 15000, 20000);
        } catch (Exception e) {
            HttpException http = httpCause(e);
            if (http == null) {
                throw AccountSessionRepository.<RuntimeException>sneaky(e);
            }
            throw new IOException(errorMessage(parse(http.errorBody), fallback), http);
        }
        if (!response.optBoolean("ok", false)) {
            throw new IOException(errorMessage(response, fallback));
        }
        return response;
    }

    private static JSONObject errorBody(Exception e) {
        HttpException http = httpCause(e);
        // A 401 is thrown on, so the account pages can sign out on invalid_auth.
        if (http == null || http.statusCode == 401) {
            throw AccountSessionRepository.<RuntimeException>sneaky(e);
        }
        return parse(http.errorBody);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }

    private static HttpException httpCause(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof HttpException) {
                return (HttpException) t;
            }
        }
        return null;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body == null ? "" : body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
