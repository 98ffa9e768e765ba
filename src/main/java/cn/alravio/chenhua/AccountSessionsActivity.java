/*
 * Lists the account's signed-in sessions and revokes them. loadSessions cancels any running load,
 * checks the token, shows a loading state and launches SessionsRenderer on scope. The renderer and
 * the dialogs call back into the blocking helpers fetchSessions and revokeSessions and into the
 * container accessors. Load failures go through handleLoadError: an expired login clears auth and
 * returns to MainActivity, and any other error shows a retryable message.
 */
package cn.alravio.chenhua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.n_2;

import app.background.BackgroundHelper;

import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.HttpException;

import app.morning.MorningHub;

import app.playback.AccountPageActivity;
import app.playback.SessionsRenderer;

import app.review.DispatchTask;
import app.review.TextTransform;

import kotlinx.coroutines.CoroutineScope;

import com.yixu.chenhua.R;

import app.chunking.SetUtils;

import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import kotlin.sequences.SequencesKt;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;

public final class AccountSessionsActivity extends AccountPageActivity {

    public final CoroutineScope scope = CoroutineLauncher.newScope();

    public final AccountSessionRepository sessionRepository = new AccountSessionRepository();

    public MorningHub gatewayStore;

    public Job loadJob;

    public n_2 ui;

    public final int titleResId = R.string.account_sessions_title;

    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_INDEX = 0;

    /** The revoke-others and the single revoke jobs, while running. */
    public Job refreshJob;
    public Job sessionJob;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        gatewayStore = new MorningHub(this, 15);
        ui = new n_2(21, this);
        loadSessions();
    }

    public final void loadSessions() {
        // Cancelling first means at most one load job is active; refresh and reload both come back
        // through here.
        if (loadJob != null) {
            CoroutineLauncher.cancel(loadJob);
        }
        final CloudGatewayConfig config = gatewayStore.loadCloudSession(false);
        // Without a valid token, no load job is launched.
        if (!config.hasValidToken()) {
            showError(R.string.account_security_login_required, null, null);
            return;
        }
        showLoading(R.string.account_sessions_loading);
        loadJob = CoroutineLauncher.launch(
                scope,
                null,
                new SessionsRenderer(this, config, null, 0),
                3
        );
    }

    @Override
    public final void onDestroy() {
        if (loadJob != null) {
            CoroutineLauncher.cancel(loadJob);
        }
        CoroutineLauncher.cancelScope(scope);
        super.onDestroy();
    }

    public static final void handleLoadError(AccountSessionsActivity activity, Throwable exception) {
        // Find the first HTTP error in the cause chain
        Iterator iterator = SequencesKt.generateSequence(exception, new TextTransform(3)).iterator();
        Object cause;
        // The loop stops at the first HttpException, or leaves cause null once the sequence runs
        // out without one.
        do {
            if (!iterator.hasNext()) {
                cause = null;
                break;
            }
            cause = iterator.next();
        } while (!(cause instanceof HttpException));
        HttpException httpError;
        if (cause instanceof HttpException) {
            httpError = (HttpException) cause;
        } else {
            httpError = null;
        }
        // Only a 401 whose error code, read from the original exception, is invalid_auth or
        // missing_auth signs the user out. A 401 with any other code, or any other status, falls
        // through to the retry error.
        if (httpError != null && httpError.statusCode == 401) {
            Set set = SetUtils.setOf(new String[]{"invalid_auth", "missing_auth"});
            if (set.contains(BackgroundHelper.errorCode(exception))) {
                MorningHub gatewayStore = activity.gatewayStore;
                // Mirrors Kotlin's lateinit check: throwUninitializedPropertyAccessException
                // always throws, so the following throw is never reached.
                if (gatewayStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gatewayStore");
                    throw null;
                }
                // The stored auth is cleared before the toast and the navigation to MainActivity.
                MorningHub.clearAuth(gatewayStore);
                Toast.makeText(activity, R.string.account_sessions_login_expired, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                );
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }
        // The fallback error is shown with a retry label and a DispatchTask bound to this
        // activity.
        activity.showError(R.string.account_sessions_load_error_message,
                R.string.commerce_retry, new DispatchTask(6, activity)
        );
    }

    @Override
    public final int getTitleResId() {
        return titleResId;
    }

    /** POST /v1/auth/sessions/{id}/revoke; true when the gateway answers revoked. Errors are thrown. */
    public final boolean revokeOnServer(CloudGatewayConfig config, String sessionId) {
        // The id is trimmed before validation, and only the trimmed id that matches
        // SESSION_ID_PATTERN is placed in the URL path.
        String id = sessionId.trim();
        if (!AccountSessionRepository.SESSION_ID_PATTERN.matches(id)) {
            throw new IllegalArgumentException("invalid_session_id");
        }
        // Sends an empty JSON body with the session's auth headers and three fixed timeout values;
        // HTTP failures surface as exceptions.
        org.json.JSONObject response = sessionRepository.http.postJson("POST",
                config.getBaseUrl() + "/v1/auth/sessions/" + id + "/revoke", new org.json.JSONObject(),
                support.AppUtils.buildAuthHeaders(config), 10000, 15000, 20000);
        // optBoolean returns false when "revoked" is missing or is not a boolean.
        return response.optBoolean("revoked", false);
    }

    /** A failed call: an expired login signs out, anything else shows the retryable error. */
    public final void showError(Throwable error) {
        handleLoadError(this, error);
    }

    // ---- members the session renderer and the dialogs use ----

    public final void refresh() {
        loadSessions();
    }

    public final void reload() {
        loadSessions();
    }

    public final void showStatus(int message) {
        showLoading(message);
    }

    /** GET /v1/auth/sessions, blocking; thrown on failure. */
    public final java.util.List<app.dream.AccountSession> fetchSessions(CloudGatewayConfig config) {
        // Runs AccountSessionsTask.invokeSuspend directly on the calling thread and turns a null
        // result into an IllegalStateException.
        java.util.List<app.dream.AccountSession> sessions = (java.util.List<app.dream.AccountSession>)
                new app.playback.AccountSessionsTask(this, config, null, 0).invokeSuspend(kotlin.Unit.INSTANCE);
        if (sessions == null) {
            throw new IllegalStateException("account_sessions_failed");
        }
        return sessions;
    }

    /** Revokes each session by id, blocking; returns how many the gateway revoked. */
    public final int revokeSessions(java.util.List<String> sessionIds) {
        // The session config is loaded once and reused for every id.
        CloudGatewayConfig config = gatewayStore.loadCloudSession(false);
        int revoked = 0;
        for (String id : sessionIds) {
            // For example, with three ids where the gateway answers revoked for only the first
            // two, the result is 2. An empty list returns 0 without any request, and an exception
            // stops the loop, but earlier revokes stay done.
            if (revokeOnServer(config, id)) {
                revoked++;
            }
        }
        return revoked;
    }

    /** Empties the list and the revoke button's footer before a render, and shows the content. */
    public final void clearContent() {
        getContent().removeAllViews();
        // The footer holds the revoke button, so clearing it keeps a rerender from adding a second
        // button.
        getFooter().removeAllViews();
        showContent();
    }

    public final android.widget.LinearLayout getListContainer() {
        return getContent();
    }

    /**
     * Revoke controls go into the footer, apart from the session list in the content area.
     */
    public final android.widget.LinearLayout getRevokeContainer() {
        return getFooter();
    }

    public final void confirmRevokeOthers(int count) {
        new app.ui.actions.SessionActionCallback(this, count, 2).invoke();
    }

    public final void confirmRevokeSession(app.dream.AccountSession session, String device) {
        new app.review.TaskAction(this, session, device, 6).invoke();
    }
}
