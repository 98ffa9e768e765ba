/*
 * Both repository reads happen in one IO hop before any view is touched, and control then branches
 * on the load result alone. A failed load hands an unavailable message to the activity's showState
 * and, if the cloud session has no valid token, relabels the retry button and gives it a new click
 * listener. A successful load fills identity, sync, tier, validity, rights and avatar views from
 * the snapshot and gateway, then re-enables the activity's actions. Both branches end by returning
 * Unit.
 */
package app.review

import account.preferences.AccountAvatarCatalog
import android.view.View
import app.playback.AccountMenuClickListener
import app.playback.CommerceCallback
import cn.alravio.chenhua.CommerceAccountActivity
import com.yixu.chenhua.R
import commerce.CommerceLabels
import commerce.CommerceRightsBuilder
import commerce.CommerceRightsCategoryUi
import commerce.CommerceSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date
import kotlin.coroutines.Continuation

/**
 * The account hub's load: reads the account snapshot through the activity's repository off the
 * main thread, then fills the hub's views, or shows the login / retry state.
 */
class ActiveClaim(private val activity: CommerceAccountActivity) : suspend (CoroutineScope) -> Any? {
    /** The launch form the Java caller uses: (activity, unused completion, kind). */
    constructor(activity: CommerceAccountActivity, completion: Continuation<*>?, kind: Int) : this(activity)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val a = activity
        val repository = a.repository
        // Both loads run together and come back as a pair, so the cloud session is read even when
        // the load succeeds, though only the failure branch uses it. withContext returns to the
        // caller's dispatcher, so the view writes below run there.
        val (state, config) = withContext(Dispatchers.IO) { repository.load(false) to repository.auth.loadCloudSession(true) }
        // Any result other than CommerceSuccess is treated as failure; the check also smart-casts
        // state so snapshot, gateway, offline flag and sync time can be read below.
        if (state !is CommerceSuccess) {
            CommerceAccountActivity.showState(a, R.string.commerce_server_fact_unavailable_detail, true)
            if (!config.hasValidToken()) {
                // Without a session only logging in helps: the button leads to the login screen.
                a.stateText.setText(R.string.account_management_row_subtitle_login_required)
                a.retryButton.setText(R.string.commerce_login_action)
                a.retryButton.setOnClickListener(AccountMenuClickListener(a, 10))
            }
            // Actions are re-enabled only on the success path, not here.
            return Unit
        }
        val snapshot = state.snapshot
        // Success hides the progress, state and retry widgets and shows the account content
        // instead.
        a.progressBar.visibility = View.GONE
        a.stateText.visibility = View.GONE
        a.retryButton.visibility = View.GONE
        a.accountContent.visibility = View.VISIBLE
        val tail = state.gateway.accountPhoneTail
        // A null or blank phone tail falls back to the generic identity label; a tail such as
        // "1234" is formatted into the phone-tail string.
        a.identityText.text = if (!tail.isNullOrBlank()) a.getString(R.string.account_security_phone_tail, tail)
            else a.getString(R.string.cloud_access_identity)
        // The formatted sync time is shown only in the offline detail text.
        val synced = CommerceAccountActivity.timeFormat.format(Date(state.lastSyncedAtMillis))
        a.syncText.text = a.getString(if (state.offline) R.string.commerce_offline_title else R.string.cloud_status_ready)
        a.dataStatusText.text = if (state.offline) a.getString(R.string.commerce_offline_detail, synced)
            else a.getString(R.string.commerce_order_entitlement_impact)
        val plus = snapshot.plus
        a.serviceTierText.text = a.getString(if (plus.active) R.string.commerce_tier_plus else R.string.commerce_presentation_service)
        // An explicit end date wins even when Plus is inactive; an active Plus with no date shows
        // the server-period text; otherwise the free-access source is shown.
        a.serviceValidityText.text = when {
            plus.validUntil != null -> a.getString(R.string.commerce_access_valid_until, CommerceLabels.formatDate(plus.validUntil))
            plus.active -> a.getString(R.string.commerce_plus_active_server_period)
            else -> a.getString(R.string.commerce_access_source_free)
        }
        a.preferencesStatusText.setText(R.string.commerce_preferences_unavailable)
        @Suppress("UNCHECKED_CAST")
        val groups = CommerceRightsBuilder.INSTANCE.groupByCategory(snapshot) as List<CommerceRightsCategoryUi>
        // The count is the total number of items across all categories, for example groups of 2
        // and 3 items show "5".
        a.rightsCountText.text = groups.sumOf { it.items.size }.toString()
        val titleOf = CommerceCallback(a, 0)
        // Category titles come from CommerceCallback kind 0 and are joined with "、"; with no
        // categories the view-entitlements text is shown.
        a.rightsSummaryText.text = if (groups.isEmpty()) a.getString(R.string.commerce_view_entitlements)
            else groups.joinToString("、") { titleOf.invoke(it) as String }
        // The stored avatar id may be null when none was chosen; findById resolves it to a
        // drawable.
        a.accountAvatar.setImageResource(AccountAvatarCatalog.findById(a.avatarStore.prefs.getString("selected_avatar", null)).drawableRes)
        a.setActionsEnabled(true)
        return Unit
    }
}
