/*
 * Runs the account deletion flow for AccountSecurityActivity as a coroutine body, with the mode
 * chosen by taskType. Mode 0 runs a preflight check through CloseAccountTask on the IO dispatcher.
 * It then shows either a confirmation dialog, whose positive button hands off to
 * AccountDeleteClickListener, or a dialog listing why deletion is blocked. Any nonzero mode
 * submits the request through CloseAccountTask type 2, calls MorningHub.clearAuth and shows the
 * result. Failures show a toast, while cancellation is rethrown in both modes.
 */
package app.playback

import android.widget.Toast
import app.dream.AccountDeletionPreflightResult
import app.dream.AccountDeletionBlocker
import app.dream.CloudGatewayConfig as GatewaySession
import app.morning.MorningHub
import cn.alravio.chenhua.AccountSecurityActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.yixu.chenhua.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Being a suspend function of CoroutineScope lets an instance be passed directly as a launch
 * block.
 */
internal class AccountDeleteTask(
    private val taskType: Int,
    private val activity: AccountSecurityActivity,
    private val session: GatewaySession,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    /** The launch form the Java callers use: (activity, session, unused completion, type). */
    constructor(activity: AccountSecurityActivity, session: GatewaySession, completion: kotlin.coroutines.Continuation<*>?, taskType: Int) : this(taskType, activity, session)

    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? = run()

    suspend fun run() {
        if (taskType != 0) {
            // The call runs on the IO dispatcher, and any exception it throws becomes a failed
            // Result instead of escaping.
            val result = runCatching {
                withContext(Dispatchers.IO) { CloseAccountTask(activity, session, null, 2).invokeSuspend(Unit) }
            }.onFailure { if (it is CancellationException) throw it }
            if (result.isFailure) {
                Toast.makeText(
                    activity,
                    R.string.account_delete_request_failed,
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            // MorningHub.clearAuth is reached only after the submission succeeded; a failed
            // request returns before it.
            val gatewayStore = activity.gatewayStore
            MorningHub.clearAuth(gatewayStore)
            AccountSecurityActivity.showResult(
                activity,
                R.string.account_delete_submitted
            )
            return
        }
        val result = runCatching {
            withContext(Dispatchers.IO) { CloseAccountTask(activity, session, null, 0).invokeSuspend(Unit) }
        }.onFailure { if (it is CancellationException) throw it }
        // Reset before either outcome is shown, so a later check can start whether this one failed
        // or passed.
        activity.deleteCheckRunning = false
        if (result.isFailure) {
            Toast.makeText(
                activity,
                R.string.account_delete_check_failed,
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // On success the preflight object is the result; the cast fails if CloseAccountTask type 0
        // returns anything else.
        val preflight = result.getOrNull() as AccountDeletionPreflightResult
        if (preflight.allowed) {
            MaterialAlertDialogBuilder(activity).apply {
                setTitle(R.string.account_delete_confirm_title)
                setMessage(R.string.account_delete_confirm_message)
                setNegativeButton(android.R.string.cancel, null)
                setPositiveButton(
                    R.string.dlg_cloud_delete_account,
                    AccountDeleteClickListener(activity, 0)
                )
            }.show()
            return
        }
        // A set keeps repeated blocker codes from producing the same message twice.
        val keys = preflight.blockers
            .map { (it as AccountDeletionBlocker).code }
            .toSet()
        // Messages follow this fixed order, not the blocker order. For example,
        // auto_renewal_active plus refund_request_pending gives two lines, renewal first.
        val reasons = buildList {
            if (keys.contains("paid_order_pending_fulfillment")) {
                add(activity.getString(R.string.account_delete_blocked_order))
            }
            if (keys.contains("auto_renewal_active")) {
                add(activity.getString(R.string.account_delete_blocked_renewal))
            }
            if (keys.contains("refund_request_pending")) {
                add(activity.getString(R.string.account_delete_blocked_refund))
            }
        }
        MaterialAlertDialogBuilder(activity).apply {
            setTitle(R.string.account_delete_blocked_title)
            // Reached for an empty blocker list or for codes none of the checks above match.
            if (reasons.isEmpty()) {
                setMessage(activity.getString(R.string.account_delete_blocked_default))
            } else {
                // joinToString puts the prefix once, before the first reason, and a newline
                // between reasons.
                setMessage(
                    reasons.joinToString(
                        "\n",
                        activity.getString(R.string.account_delete_blocked_prefix)
                    )
                )
            }
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }
}
