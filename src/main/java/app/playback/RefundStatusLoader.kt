/*
 * Submits a refund from an order detail screen and turns the outcome into the title and detail
 * text that the screen shows. RefundSubmitTask builds a RefundStatusLoader, and its load runs the
 * blocking submitRefund on the IO dispatcher. load then sets activity.overrideText, re-renders the
 * order and scrolls to the bottom. On failure, the error code and retryAt in the HttpException
 * body choose the message. On success, the order's status or its refund request chooses it.
 * RestorePurchasesContinuation is a separate coroutine body that waits 15 seconds and then calls
 * activity.refresh.
 */
package app.playback

import app.dream.HttpException
import commerce.CommerceLabels
import commerce.CommerceOrderSummary
import commerce.CommerceSuccess
import cn.alravio.chenhua.CommerceOrderDetailActivity
import com.yixu.chenhua.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import android.view.View

class RefundStatusLoader(
    private val activity: CommerceOrderDetailActivity,
    private val request: CommerceSuccess,
    private val fallbackOrder: CommerceOrderSummary,
    private val orderId: String,
    private val productId: String
) {
    /**
     * Only the submit call moves to Dispatchers.IO. Everything after it runs on the caller's
     * dispatcher once withContext returns.
     */
    suspend fun load() {
        // runCatching also catches CancellationException, so the exception is rethrown below,
        // after submitting has been cleared.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                // orderId and productId are passed as submitRefund's reason code and reason
                // detail, and RefundSubmitTask fills them with the chosen reason code and the
                // note.
                activity.submitRefund(request, fallbackOrder, orderId, productId)
            }
        }
        // submitting is cleared on success, failure and cancellation alike, before the result is
        // inspected.
        activity.submitting = false
        result.exceptionOrNull()?.let { if (it is CancellationException) throw it }
        val order = result.getOrNull()
        activity.overrideText = when {
            order == null -> {
                // Look for an HTTP error anywhere in the cause chain
                val httpError = generateSequence(result.exceptionOrNull()) { it.cause }
                    .filterIsInstance<HttpException>()
                    .firstOrNull()
                // With no HttpException or no body, JSONObject("") throws, so retryAt falls back
                // to 0. A body without an error object or without retryAt also gives 0.
                val retryAt = runCatching {
                    JSONObject(httpError?.errorBody ?: "")
                        .optJSONObject("error")
                        ?.optLong("retryAt", 0L)
                        ?: 0L
                }.getOrDefault(0L)
                // On failure the title is always the uncertain-result title, and only the detail
                // depends on the error code. The code is parsed the same way as retryAt, with ""
                // as the fallback, so unknown codes get the generic uncertain detail.
                activity.getString(R.string.commerce_refund_result_uncertain_title) to when (
                    runCatching {
                        JSONObject(httpError?.errorBody ?: "")
                            .optJSONObject("error")
                            ?.optString("code")
                            .orEmpty()
                    }.getOrDefault("")
                ) {
                    "commerce_refund_automatic_window_expired" -> {
                        activity.getString(R.string.commerce_refund_window_expired_detail)
                    }

                    "commerce_provider_refund_initiation_unsupported" -> {
                        activity.getString(R.string.commerce_refund_provider_unsupported_detail)
                    }

                    "commerce_product_refund_cooldown" -> {
                        // A positive retryAt picks the dated cooldown message, formatted by
                        // CommerceLabels. A missing or zero value picks the plain cooldown
                        // message.
                        if (retryAt > 0L) {
                            activity.getString(
                                R.string.commerce_refund_product_cooldown_until,
                                CommerceLabels.formatDateTime(retryAt)
                            )
                        } else {
                            activity.getString(R.string.commerce_refund_product_cooldown)
                        }
                    }

                    "commerce_product_refund_in_progress" -> {
                        activity.getString(R.string.commerce_refund_product_in_progress)
                    }

                    else -> activity.getString(R.string.commerce_refund_result_uncertain_detail)
                }
            }

            // This is an exact, case-sensitive match, unlike the refund request statuses below,
            // and a refunded order wins over any refund request it carries.
            order.status == "refunded" -> {
                activity.getString(R.string.commerce_refund_status_refunded) to
                    activity.getString(R.string.commerce_refund_submit_refunded)
            }

            order.refundRequest != null -> {
                val refundRequest = order.refundRequest
                val statusRes = when {
                    // The failure code is checked before the status, so an unsupported-provider
                    // failure shows that title whatever the status says. Any status not listed
                    // falls back to the processing title.
                    refundRequest.failureCode == "commerce_provider_refund_initiation_unsupported" -> {
                        R.string.commerce_refund_provider_unsupported_title
                    }

                    refundRequest.status.equals("submitted", ignoreCase = true) -> {
                        R.string.commerce_refund_status_submitted
                    }

                    refundRequest.status.equals("approved", ignoreCase = true) -> {
                        R.string.commerce_refund_status_approved
                    }

                    refundRequest.status.equals("provider_processing", ignoreCase = true) -> {
                        R.string.commerce_refund_status_processing
                    }

                    refundRequest.status.equals("refunded", ignoreCase = true) -> {
                        R.string.commerce_refund_status_refunded
                    }

                    refundRequest.status.equals("rejected", ignoreCase = true) -> {
                        R.string.commerce_refund_status_rejected
                    }

                    refundRequest.status.equals("cancelled", ignoreCase = true) -> {
                        R.string.commerce_refund_status_cancelled
                    }

                    refundRequest.status.equals("failed", ignoreCase = true) -> {
                        R.string.commerce_refund_status_failed
                    }

                    else -> R.string.commerce_refund_status_processing
                }
                // statusRes only picks the title. The detail comes from the activity's own message
                // for the refund request.
                activity.getString(statusRes) to activity.getRefundStatusMessage(order.refundRequest)
            }

            else -> activity.getString(R.string.commerce_refund_result_uncertain_title) to
                activity.getString(R.string.commerce_refund_result_uncertain_detail)
        }.let { app.tuple.Pair<Any, Any>(it.first, it.second) }
        // The third argument is true exactly when the submit failed, and in that case the fallback
        // order passed into the loader is rendered.
        activity.renderOrderDetail(request, order ?: fallbackOrder, order == null)
        // Posting defers the scroll to the view's message queue, so it runs after the content set
        // by renderOrderDetail rather than during this call.
        activity.scrollView.post(Runnable { activity.scrollView.fullScroll(View.FOCUS_DOWN) })
    }
}

/** Blocking: requests the full refund of order (reason code and optional detail); the order as the gateway answers. */
private fun CommerceOrderDetailActivity.submitRefund(
    success: CommerceSuccess, order: CommerceOrderSummary, reasonCode: String, reasonDetail: String?,
) = CommerceRefundCoroutine(this, success, order, reasonCode, reasonDetail, null).invokeSuspend(Unit) as CommerceOrderSummary?

/** While a refund request is pending: after a pause, reloads the page, whose render starts the next round. */
internal class RestorePurchasesContinuation(
    private val activity: CommerceOrderDetailActivity,
    private val success: CommerceSuccess,
    private val order: CommerceOrderSummary,
    completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        kotlinx.coroutines.delay(REFUND_REFRESH_MILLIS)
        activity.refresh()
        return Unit
    }

    private companion object {
        const val REFUND_REFRESH_MILLIS = 15_000L
    }
}

/** The refund submit job the dialog launches: submits, then shows the result (RefundStatusLoader). */
internal class RefundSubmitTask(
    private val activity: CommerceOrderDetailActivity,
    private val success: CommerceSuccess,
    private val order: CommerceOrderSummary,
    private val reasonCode: String,
    private val note: String?,
    completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? {
        RefundStatusLoader(activity, success, order, reasonCode, note.orEmpty()).load()
        return Unit
    }
}
