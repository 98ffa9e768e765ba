/*
 * Cancels an order or withdraws its refund request from the order detail screen, then reports the
 * result in a toast and refreshes. OrderCancelCoroutine picks a path by kind, and each path
 * launches in the activity's lifecycleScope. The server call runs on the IO dispatcher through a
 * private helper that calls invokeSuspend on a CancelRefundCoroutine built with kind 0 or 1 and a
 * null completion.
 */
package app.playback

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import cn.alravio.chenhua.CommerceOrderDetailActivity
import com.yixu.chenhua.R
import commerce.CommerceOrderSummary
import commerce.CommerceSuccess
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launch form the Java callers use: kind 0 cancels the order, any other kind its refund request. */
internal class OrderCancelCoroutine(
    private val activity: CommerceOrderDetailActivity,
    private val success: CommerceSuccess,
    private val order: CommerceOrderSummary,
    completion: kotlin.coroutines.Continuation<*>?,
    private val kind: Int,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Any? {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope): Any? =
        if (kind == 0) activity.cancelOrder(success, order) else activity.cancelRefund(success, order)
}

/**
 * The result is cast to CommerceOrderSummary?, so a result of any other type throws
 * ClassCastException inside cancelOrder's runCatching and is shown as a failed cancel.
 */
private fun CommerceOrderDetailActivity.cancelOnServer(success: CommerceSuccess, order: CommerceOrderSummary) =
    CancelRefundCoroutine(this, success, order, null, 0).invokeSuspend(Unit) as CommerceOrderSummary?

private fun CommerceOrderDetailActivity.cancelRefundOnServer(success: CommerceSuccess, order: CommerceOrderSummary) =
    CancelRefundCoroutine(this, success, order, null, 1).invokeSuspend(Unit)

internal fun CommerceOrderDetailActivity.cancelOrder(
    success: CommerceSuccess,
    order: CommerceOrderSummary
) {
    lifecycleScope.launch {
        // Any failure of the IO call becomes a null order, except CancellationException, which is
        // rethrown so a cancelled lifecycleScope stops here instead of showing a toast.
        val updatedOrder = runCatching {
            withContext(Dispatchers.IO) {
                cancelOnServer(success, order)
            }
        }.onFailure { if (it is CancellationException) throw it }.getOrNull()
        // The status check is exact and case-sensitive. "cancelled" shows success, any other
        // returned status shows that the state was updated, and a null order, whether failed or
        // returned, shows failure.
        val messageRes = when {
            updatedOrder?.status == "cancelled" -> R.string.commerce_order_cancel_success
            updatedOrder != null -> R.string.commerce_order_cancel_state_updated
            else -> R.string.commerce_order_cancel_failed
        }
        Toast.makeText(this@cancelOrder, messageRes, Toast.LENGTH_LONG).show()
        // Runs after the toast on every outcome, so the screen reloads whether or not the cancel
        // went through.
        refresh()
    }
}

internal fun CommerceOrderDetailActivity.cancelRefund(
    success: CommerceSuccess,
    order: CommerceOrderSummary
) {
    lifecycleScope.launch {
        // isSuccess only records that the call did not throw, and the returned value is ignored,
        // so a null result still counts as a successful refund cancel.
        val cancelled = runCatching {
            withContext(Dispatchers.IO) {
                cancelRefundOnServer(success, order)
            }
        }.onFailure { if (it is CancellationException) throw it }.isSuccess
        Toast.makeText(
            this@cancelRefund,
            if (cancelled) R.string.commerce_refund_cancel_success else R.string.commerce_refund_cancel_failed,
            Toast.LENGTH_LONG
        ).show()
        refresh()
    }
}
