package commerce

import app.dream.CloudGatewayConfig
import cn.alravio.chenhua.CommerceBaseActivity
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** A restore after which the gateway holds at least one of the purchases. */
object RestoreSuccess

/** A restore with nothing to restore: no pending purchase on this device, or none the account owns. */
object NoPurchasesResult

/** The proofs a restore sends: the ids of the account's purchases started on this device. */
class PendingPurchaseRestoreAction(
    private val provider: AlipayPaymentVerifier,
    private val activity: CommerceBaseActivity,
) : (CloudGatewayConfig) -> List<String> {
    override fun invoke(config: CloudGatewayConfig): List<String> =
        activity.repository.pendingStore.pendingPurchases(config, System.currentTimeMillis())
            .filter { it.paymentProvider.equals(AlipayPaymentVerifier.providerName, true) }
            .map { it.orderId }
}

object PurchaseRecovery {
    /** The product's unpaid order among the pending purchases; fetch (a suspend (orderId) -> order) reads each. */
    @Suppress("UNCHECKED_CAST")
    suspend fun recover(productId: String, pending: List<PendingPurchaseRecord>, fetch: Any): CommerceOrderSummary? {
        for (record in pending) {
            val order = runCatching {
                suspendCoroutineUninterceptedOrReturn<Any?> { (fetch as Function2<Any?, Any?, Any?>).invoke(record.orderId, it) }
            }.onFailure { if (it is CancellationException) throw it }.getOrNull() as CommerceOrderSummary? ?: continue
            if (order.productId == productId && order.status == "pending_payment") return order
        }
        return null
    }
}
