/*
 * Runs two activity flows in lifecycleScope. revokeSession revokes an account session on the IO
 * dispatcher, then either reloads the session list or shows the error. refreshPaymentStatus waits
 * on the activity's payment poll, records fresh terminal results, and rebuilds the payment result
 * screen from top to bottom. The screen runs as banner, product card, result rows, info strip,
 * optional rows and footer buttons, with the buttons chosen by staleness and the outcome's
 * ordinal. PaymentStatusCoroutine wraps revokeSession so that it can be launched as a suspend
 * lambda.
 */
package app.playback

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import cn.alravio.chenhua.AccountSessionsActivity
import cn.alravio.chenhua.CommercePaymentStatusActivity
import app.dream.CloudGatewayConfig
import support.PurchaseIdentities
import commerce.BoundaryEntry
import com.yixu.chenhua.R
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import commerce.CommerceSuccess
import commerce.EntitlementMapper
import commerce.CommerceLabels
import commerce.CommercePresentation
import commerce.PresentationCatalog
import commerce.TerminalOrderStatus
import commerce.OrderStatus2 as OrderOutcome
import commerce.PaymentHelper

internal fun AccountSessionsActivity.revokeSession(
    config: CloudGatewayConfig,
    sessionId: String
) {
    // Returns at once. The toast and list reload happen later, on the main dispatcher of
    // lifecycleScope, once the IO call finishes.
    lifecycleScope.launch {
        runCatching {
            withContext(Dispatchers.IO) {
                revokeOnServer(config, sessionId)
            }
        }.onSuccess {
            Toast.makeText(this@revokeSession, R.string.account_session_revoked, Toast.LENGTH_SHORT).show()
            // The list is reloaded only on success, so a failed revoke leaves the shown sessions
            // unchanged.
            loadSessions()
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            // CancellationException is rethrown on the line above, so showError sees only real
            // call failures and not a closing activity.
            showError(throwable)
        }
    }
}

// The poll is written out as a state machine in the activity; this gives it its suspend form.
private suspend fun CommercePaymentStatusActivity.pollPaymentStatus(success: CommerceSuccess, orderId: String): OrderResolution =
    suspendCoroutineUninterceptedOrReturn { CommercePaymentStatusActivity.pollPaymentStatus(this, success, orderId, it) }

/**
 * querySource is passed to the poll as the order id. Each call clears contentLayout and rebuilds
 * it, so repeated refreshes replace the screen rather than adding to it.
 */
internal fun CommercePaymentStatusActivity.refreshPaymentStatus(success: CommerceSuccess) {
    lifecycleScope.launch {
        val poll = pollPaymentStatus(success, querySource)
        val latestOrder = poll.order
        // busy is cleared before the null check, so it is also reset when the load fails and the
        // method returns early.
        busy = false
        // With no order there is nothing to draw. The method shows a retry message whose action
        // calls refresh, and it returns before the layout is cleared.
        if (latestOrder == null) {
            showStateMessage(R.string.commerce_order_load_error, R.string.commerce_retry) { refresh() }
            return@launch
        }
        // Only a result the poll did not mark stale, with a terminal status, is handed to
        // updateSubmitted. The write runs on IO and finishes before any view is built.
        if (!poll.stale && TerminalOrderStatus.isTerminal(latestOrder.status)) {
            withContext(Dispatchers.IO) {
                updateSubmitted(success, latestOrder)
            }
        }
        val stale = poll.stale
        contentLayout.removeAllViews()
        // Offline takes precedence over stale. When both are set, only the offline banner appears,
        // but the footer below still follows stale.
        if (success.offline) {
            contentLayout.addView(
                uiBuilder.createSectionBlock(
                    getString(R.string.commerce_offline_title),
                    getString(
                        R.string.commerce_offline_detail,
                        CommerceLabels.formatDateTime(success.lastSyncedAtMillis)
                    ),
                    getString(R.string.commerce_reconnect)
                ) {
                    refresh()
                }
            )
        } else if (stale) {
            contentLayout.addView(
                uiBuilder.createSectionBlock(
                    getString(R.string.commerce_order_latest_unavailable_title),
                    getString(R.string.commerce_order_latest_unavailable_detail),
                    getString(R.string.commerce_payment_requery)
                ) {
                    refresh()
                }
            )
        }
        // The summary supplies the outcome group, the display status, the entitlement status and
        // entitlementAvailable. These drive the rows and footer below.
        val summary = EntitlementMapper.buildOrderState(latestOrder, success.snapshot)
        val outcome = summary.group
        val presentation = PresentationCatalog.styleForProduct(latestOrder)
        val palette = presentation.palette
        contentLayout.addView(
            uiBuilder.createProductCard(
                getString(R.string.commerce_payment_current_result),
                PresentationCatalog.normalizeName(latestOrder.productDisplayName),
                getString(presentation.categoryRes),
                PaymentHelper.formatCurrency(latestOrder.price),
                summary.status,
                presentation
            )
        )
        contentLayout.addView(uiBuilder.createSerifTitle(24, getString(R.string.commerce_payment_result_section)))
        contentLayout.addView(
            uiBuilder.createIconRow(
                R.drawable.ic_commerce_sync_dot,
                getString(summary.status.labelRes),
                getString(
                    when {
                        // "payment_verified" is tested first and compared exactly. It wins even
                        // when the outcome is PROCESSING or CANCELLED, and any other outcome gets
                        // the generic refresh notice.
                        latestOrder.status == "payment_verified" -> R.string.commerce_payment_verified_resolution_detail
                        outcome in setOf(OrderOutcome.PROCESSING, OrderOutcome.CANCELLED) ->
                            R.string.commerce_payment_not_completed_detail
                        else -> R.string.commerce_payment_result_refresh_notice
                    }
                ),
                palette.primary,
                0
            )
        )
        contentLayout.addView(
            uiBuilder.createIconRow(
                R.drawable.ic_commerce_shield_check_24,
                getString(summary.entitlementStatus.labelRes),
                getString(R.string.commerce_order_entitlement_impact),
                palette.secondary,
                4
            )
        )
        // A blank phone tail is shown as "----", so the account row never renders an empty suffix.
        contentLayout.addView(
            uiBuilder.createInfoStrip(
                listOf(
                    getString(R.string.commerce_order_account_short) to getString(
                        R.string.commerce_purchase_phone_tail,
                        success.gateway.accountPhoneTail.ifBlank { "----" }
                    ),
                    getString(R.string.commerce_order_time_short) to CommerceLabels.formatDateTime(latestOrder.createdAt),
                    getString(R.string.commerce_purchase_payment_method) to CommerceLabels.paymentLabel(this@refreshPaymentStatus, latestOrder.paymentProvider)
                )
            )
        )
        // The channel is matched ignoring case, so "Subscription" also adds the auto-renew row.
        if (latestOrder.channel.equals("subscription", ignoreCase = true)) {
            contentLayout.addView(
                uiBuilder.createIconRow(
                    R.drawable.ic_settings_refresh_24,
                    getString(R.string.commerce_purchase_auto_renew),
                    getString(R.string.commerce_purchase_auto_renew_channel),
                    palette.secondary,
                    8
                )
            )
        }
        contentLayout.addView(
            uiBuilder.createIconRow(
                R.drawable.ic_commerce_receipt_24,
                getString(R.string.commerce_order_number),
                latestOrder.id,
                palette.accent,
                10
            )
        )
        // Both the button text and the action are null, so this notice block has no button.
        if (alipayFlag && outcome == OrderOutcome.PROCESSING) {
            contentLayout.addView(
                uiBuilder.createSectionBlock(
                    getString(R.string.commerce_payment_cancelled_title),
                    getString(R.string.commerce_payment_cancelled_detail),
                    null,
                    null
                )
            )
        }
        // Footer actions follow the outcome's declaration order
        when {
            // A stale result always gets requery and view orders, whatever the outcome is.
            stale -> setFooterViews(
                uiBuilder.createPrimaryButton(getString(R.string.commerce_payment_requery)) {
                    refresh()
                },
                uiBuilder.createSecondaryButton(getString(R.string.commerce_view_orders)) {
                    openOrders()
                }
            )
            else -> when (outcome.ordinal) {
                0 -> {
                    // The status is trimmed and lowercased with Locale.ROOT before matching. For
                    // example, " Pending_Payment " still matches, and the result does not depend
                    // on the device locale's case rules.
                    if (latestOrder.status.trim().lowercase(Locale.ROOT) == "pending_payment") {
                        setFooterViews(
                            uiBuilder.createPrimaryButton(getString(R.string.commerce_purchase_continue)) {
                                continuePayment(latestOrder)
                            },
                            uiBuilder.createSecondaryButton(getString(R.string.commerce_payment_requery)) {
                                refresh()
                            }
                        )
                    } else {
                        setFooterViews(
                            uiBuilder.createPrimaryButton(getString(R.string.commerce_payment_requery)) {
                                refresh()
                            },
                            uiBuilder.createSecondaryButton(getString(R.string.commerce_view_order_detail)) {
                                openOrderDetail(latestOrder)
                            }
                        )
                    }
                }
                1 -> {
                    // An existing refund request takes precedence over entitlement access, so only
                    // the order detail button is offered.
                    if (latestOrder.refundRequest != null) {
                        setFooterViews(
                            uiBuilder.createPrimaryButton(getString(R.string.commerce_view_order_detail)) {
                                openOrderDetail(latestOrder)
                            }
                        )
                    } else if (summary.entitlementAvailable) {
                        // Both labels open the same entitlement screen; only the text differs when
                        // the destination is the content page.
                        val target = PurchaseIdentities.resolve(latestOrder.productId, success.snapshot)
                        setFooterViews(
                            uiBuilder.createPrimaryButton(
                                getString(
                                    if (target == BoundaryEntry.INSTANCE) {
                                        R.string.commerce_view_entitlements
                                    } else {
                                        R.string.commerce_purchase_success_action
                                    }
                                )
                            ) {
                                openEntitlements(target)
                            }
                        )
                    } else {
                        // The entitlement is not available yet, so the only action is to query
                        // again.
                        setFooterViews(
                            uiBuilder.createPrimaryButton(getString(R.string.commerce_payment_requery)) {
                                refresh()
                            }
                        )
                    }
                }
                2 -> setFooterViews(
                    uiBuilder.createPrimaryButton(getString(R.string.commerce_view_order_detail)) {
                        openOrderDetail(latestOrder)
                    }
                )
                3 -> setFooterViews(
                    uiBuilder.createPrimaryButton(getString(R.string.commerce_purchase_retry_terminal)) {
                        retryOrder(latestOrder)
                    },
                    uiBuilder.createSecondaryButton(getString(R.string.commerce_view_orders)) {
                        openOrders()
                    }
                )
                // Any ordinal other than 0 to 4 reaches the throwing branch and ends the coroutine
                // with NoWhenBranchMatchedException.
                4 -> setFooterViews(
                    uiBuilder.createPrimaryButton(getString(R.string.commerce_view_order_detail)) {
                        openOrderDetail(latestOrder)
                    }
                )
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}

/** The launch form the session dialog uses: revokes one session (revokeSession). */
internal class PaymentStatusCoroutine(
    private val activity: AccountSessionsActivity,
    private val config: CloudGatewayConfig,
    private val sessionId: String,
    completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    /**
     * revokeSession launches its own coroutine and returns immediately, so this invoke finishes
     * with Unit before the revoke request completes.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        activity.revokeSession(config, sessionId)
        return Unit
    }
}
