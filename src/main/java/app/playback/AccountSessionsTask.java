/*
 * Runs one of two account-session network calls as a coroutine body, chosen by $kind. Kind 0
 * fetches the account's sessions from the cloud gateway and turns them into an AccountSession
 * list. Any other kind asks the gateway to revoke every other session and yields the revoked
 * count. invoke builds a fresh copy through create and runs invokeSuspend on it, so each launch
 * gets its own instance. Every copy shares the activity's session repository and the
 * CloudGatewayConfig that supplies the base URL and auth headers.
 */
package app.playback;

import app.text.StringUtils;
import androidx.activity.SharedSteps;

import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import app.logging.Logger;
import app.dream.AccountSession;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import support.AppUtils;
import app.dream.support.DreamUtils;
import app.dream.support.PayHelper;
import functions.CoroutineBody;
import app.coroutines.SuspendLambda;
import kotlin.Unit;

import cn.alravio.chenhua.AccountSessionsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AccountSessionsTask extends SuspendLambda implements CoroutineBody {
    /**
     * Selects the body: 0 lists sessions and every other value revokes other sessions; create
     * copies any nonzero value as 1.
     */
    public final int $kind;
    public final AccountSessionsActivity activity;
    public final CloudGatewayConfig auth;

    public AccountSessionsTask(AccountSessionsActivity accountSessionsActivity, CloudGatewayConfig cloudGatewayConfig, Continuation continuation, int i) {
        super(2, continuation);
        this.$kind = i;
        this.activity = accountSessionsActivity;
        this.auth = cloudGatewayConfig;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Copies activity and auth into a new instance bound to the given continuation; the first
        // argument is not used.
        switch (this.$kind) {
            case 0:
                AccountSessionsActivity accountSessionsActivity = this.activity;
                CloudGatewayConfig cloudGatewayConfig = this.auth;
                return new AccountSessionsTask(accountSessionsActivity, cloudGatewayConfig, continuation, 0);
            default:
                AccountSessionsActivity accountSessionsActivity2 = this.activity;
                CloudGatewayConfig cloudGatewayConfig2 = this.auth;
                return new AccountSessionsTask(accountSessionsActivity2, cloudGatewayConfig2, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        switch (this.$kind) {
            case 0:
                // obj is the CoroutineScope and obj2 the continuation; both branches do the same
                // thing, creating a copy and running it with Unit as the resume value.
                return ((AccountSessionsTask) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
            default:
                return ((AccountSessionsTask) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.$kind) {
            case 0:
                DreamUtils.rethrowWrapped(obj);
                AccountSessionRepository accountSessionRepository = this.activity.sessionRepository;
                // getClass() dereferences the repository, so a null sessionRepository fails here
                // with NullPointerException before any request is made.
                accountSessionRepository.getClass();
                // A missing token or a response without ok=true throws IllegalStateException with
                // the reason (Logger.report); an empty list is a success.
                if (!this.auth.hasValidToken()) {
                    Logger.report("missing_auth");
                    return null;
                }
                JSONObject response = accountSessionRepository.getJson(this.auth.getBaseUrl() + "/v1/auth/sessions", AppUtils.buildAuthHeaders(this.auth));
                if (!response.optBoolean("ok", false)) {
                    Logger.report(AccountSessionRepository.errorMessage(response, "account_sessions_failed"));
                    return null;
                }
                JSONArray sessions = response.optJSONArray("sessions");
                if (sessions == null) {
                    return EmptyList.INSTANCE;
                }
                ListBuilder bulletList = PayHelper.createBulletList();
                int length = sessions.length();
                for (int i = 0; i < length; i++) {
                    // Entries that are not JSON objects, or whose id is blank, are skipped without
                    // error, and the rest keep their array order. Example: sessions
                    // [{"id":"a","current":true,"createdAt":-3}, {"id":"  "}, 7] gives exactly one
                    // AccountSession("a", true, "", 0, 0, 0).
                    JSONObject item = sessions.optJSONObject(i);
                    if (item != null) {
                        String id = SharedSteps.optString(item, "id", "");
                        if (!StringUtils.isBlank(id)) {
                            boolean current = item.optBoolean("current", false);
                            // clientVersion is trimmed first and then cut to at most 120
                            // characters, so leading spaces do not count toward the limit.
                            String clientVersion = StringUtils.take(120, StringUtils.trim(item.optString("clientVersion", "")).toString());
                            long createdAt = item.optLong("createdAt", 0L);
                            // Each timestamp defaults to 0 when absent and is clamped to 0 when
                            // negative, so every stored time is zero or positive.
                            if (createdAt < 0) {
                                createdAt = 0;
                            }
                            long j = createdAt;
                            long lastSeenAt = item.optLong("lastSeenAt", 0L);
                            if (lastSeenAt < 0) {
                                lastSeenAt = 0;
                            }
                            long j2 = lastSeenAt;
                            long expiresAt = item.optLong("expiresAt", 0L);
                            if (expiresAt < 0) {
                                expiresAt = 0;
                            }
                            bulletList.add(new AccountSession(id, current, clientVersion, j, j2, expiresAt));
                        }
                    }
                }
                return PayHelper.sealList(bulletList);
            default:
                DreamUtils.rethrowWrapped(obj);
                AccountSessionRepository accountSessionRepository2 = this.activity.sessionRepository;
                accountSessionRepository2.getClass();
                // Same token guard as kind 0, reported as missing_auth before any network call.
                if (!this.auth.hasValidToken()) {
                    Logger.report("missing_auth");
                    return null;
                }
                // A POST with an empty JSON object as the body, sent to the revoke-others path
                // with the same auth headers as the list call.
                JSONObject revokeResponse = accountSessionRepository2.postJson(this.auth.getBaseUrl() + "/v1/auth/sessions/revoke-others", new JSONObject(), AppUtils.buildAuthHeaders(this.auth));
                if (!revokeResponse.optBoolean("ok", false)) {
                    // The fallback key account_sessions_revoke_others_failed is passed to
                    // errorMessage alongside the response.
                    Logger.report(AccountSessionRepository.errorMessage(revokeResponse, "account_sessions_revoke_others_failed"));
                    return null;
                }
                // A missing revokedCount counts as 0 and a negative one is clamped to 0, e.g. -2
                // becomes 0 while 3 stays 3.
                int revokedCount = revokeResponse.optInt("revokedCount", 0);
                return new Integer(revokedCount >= 0 ? revokedCount : 0);
        }
    }
}
