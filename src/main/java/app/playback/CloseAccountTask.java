/*
 * Coroutine body for the account-closing flow, where one class does three jobs chosen by mode: 0
 * fetches the deletion preflight from the cloud gateway and turns it into an
 * AccountDeletionPreflightResult, 1 clears the stored session, and any other value posts the
 * deletion request. invoke builds a fresh copy through create with the same activity, gateway and
 * mode and runs invokeSuspend on it at once. Both network branches use the activity's repository
 * for HTTP and need a valid gateway token; without one they log missing_auth and return null.
 */
package app.playback;

import kotlin.collections.builders.ListBuilder;
import app.logging.Logger;
import app.coroutines.SuspendLambda;
import app.dream.AccountDeletionBlocker;
import app.dream.AccountDeletionPreflightResult;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import support.AppUtils;
import app.dream.support.DreamUtils;
import app.dream.support.PayHelper;
import cn.alravio.chenhua.AccountSecurityActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloseAccountTask extends SuspendLambda implements Function2 {
    public final CloudGatewayConfig service;
    public final AccountSecurityActivity activity;
    /**
     * Picks the branch in invokeSuspend, invoke and create; create maps every value other than 0
     * and 1 to 2, so copies made from an unknown mode still run the deletion request.
     */
    public final int mode;

    public CloseAccountTask(AccountSecurityActivity activity, CloudGatewayConfig gateway, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.activity = activity;
        this.service = gateway;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.mode) {
            case 0: {
                DreamUtils.rethrowWrapped(obj);
                AccountSessionRepository repository = this.activity.repository;
                CloudGatewayConfig gateway = this.service;
                AccountDeletionPreflightResult accountDeletionPreflightResult = null;
                if (!gateway.hasValidToken()) {
                    Logger.log("missing_auth");
                } else {
                    JSONObject response = repository.getJson(gateway.getBaseUrl() + "/v1/auth/delete/preflight", AppUtils.buildAuthHeaders(gateway));
                    // A reply without ok set to true is logged through errorMessage with
                    // account_deletion_preflight_failed as the fallback text, and the method
                    // returns null.
                    if (response.optBoolean("ok", false)) {
                        JSONArray array = response.optJSONArray("blockers");
                        ListBuilder blockers = PayHelper.newList();
                        // A missing blockers array yields a result with an empty blocker list;
                        // entries that are not JSON objects are skipped.
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    String optString = item.optString("code", "");
                                    // A missing code becomes the empty string and a missing or
                                    // negative count becomes 0, so an entry with count -3 is
                                    // stored as 0.
                                    int count = item.optInt("count", 0);
                                    if (count < 0) {
                                        count = 0;
                                    }
                                    blockers.add(new AccountDeletionBlocker(count, optString));
                                }
                            }
                        }
                        ListBuilder sealed = PayHelper.sealList(blockers);
                        // An absent allowed field reads as false, so deletion counts as blocked
                        // unless the server says otherwise.
                        boolean allowed = response.optBoolean("allowed", false);
                        accountDeletionPreflightResult = new AccountDeletionPreflightResult(allowed, sealed);
                    } else {
                        Logger.log(AccountSessionRepository.errorMessage(response, "account_deletion_preflight_failed"));
                    }
                }
                return accountDeletionPreflightResult;
            }
            case 1: {
                DreamUtils.rethrowWrapped(obj);
                Unit unit = Unit.INSTANCE;
                this.activity.repository.clearSession(this.service);
                return unit;
            }
            default: {
                DreamUtils.rethrowWrapped(obj);
                AccountSessionRepository repository2 = this.activity.repository;
                CloudGatewayConfig gateway2 = this.service;
                if (!gateway2.hasValidToken()) {
                    Logger.log("missing_auth");
                } else {
                    // Sends an empty JSON body with the auth headers; only a reply with ok true
                    // yields Unit, anything else is logged and falls through to null.
                    JSONObject response = repository2.postJson(gateway2.getBaseUrl() + "/v1/auth/delete/request", new JSONObject(), AppUtils.buildAuthHeaders(gateway2));
                    if (response.optBoolean("ok", false)) {
                        return Unit.INSTANCE;
                    }
                    Logger.log(AccountSessionRepository.errorMessage(response, "account_deletion_failed"));
                }
                return null;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return ((CloseAccountTask) create((Continuation) obj2, obj)).invokeSuspend(Unit.INSTANCE);
            // For modes other than 0 the value from invokeSuspend is dropped and Unit returned, so
            // a null from the deletion branch is not passed back through invoke.
            default:
                ((CloseAccountTask) create((Continuation) obj2, obj)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        switch (this.mode) {
            case 0:
                return new CloseAccountTask(this.activity, this.service, continuation, 0);
            case 1:
                return new CloseAccountTask(this.activity, this.service, continuation, 1);
            default:
                return new CloseAccountTask(this.activity, this.service, continuation, 2);
        }
    }
}
