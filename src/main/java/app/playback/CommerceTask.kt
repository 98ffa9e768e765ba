/*
 * Runs one of four commerce coroutine jobs chosen by taskType, with host and the two arguments
 * cast to what each job needs; any other type returns Unit. Type 0 fetches a page of orders on IO
 * and merges it into CommerceOrdersActivity's list. Type 1 restores Alipay purchases and updates
 * the activity according to the result. Type 2 gets the current location, or null. Type 3 asks
 * PurchaseRecovery to recover pending purchases for a catalog product and returns its result.
 */
package app.playback

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.widget.Toast
import androidx.core.os.ExecutorCompat
import app.dream.CloudGatewayConfig as GatewaySession
import app.dream.LambdaAdapter
import app.morning.MorningHub as GatewayStore
import cn.alravio.chenhua.CommerceOrdersActivity
import com.yixu.chenhua.R
import commerce.CommerceCatalogProduct
import commerce.CommerceOrderPage
import commerce.CommerceOrderSummary
import commerce.CommerceSuccess as CommerceSession
import commerce.FailedResult
import commerce.NoPurchasesResult
import commerce.PaymentHelper
import commerce.PendingPurchaseRestoreAction
import commerce.PendingPurchaseStore
import commerce.PurchaseRecovery
import commerce.RestoreSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope

internal class CommerceTask(
    private val taskType: Int,
    private val host: Any?,
    private val firstArg: Any?,
    private val secondArg: Any?,
) : suspend (CoroutineScope) -> Any? {
    /** The launch form the Java callers use: (host, firstArg, secondArg, unused completion, type). */
    constructor(host: Any?, firstArg: Any?, secondArg: Any?, completion: Continuation<*>?, taskType: Int) :
        this(taskType, host, firstArg, secondArg)

    override suspend fun invoke(scope: CoroutineScope): Any? = run()

    suspend fun run(): Any? {
        if (taskType != 0) {
            if (taskType != 1) {
                if (taskType != 2) {
                    if (taskType != 3) return Unit
                    val session = firstArg as GatewaySession
                    val gatewayStore = secondArg as GatewayStore
                    val catalogItem = host as CommerceCatalogProduct
                    // Pending purchases are listed against the current wall-clock time, and the
                    // recovery result is returned unchanged.
                    val pendingList = (gatewayStore.secondary as PendingPurchaseStore).pendingPurchases(
                        session,
                        System.currentTimeMillis()
                    )
                    return PurchaseRecovery.recover(
                        catalogItem.id,
                        pendingList,
                        CommerceActionContinuation(gatewayStore, session, null)
                    )
                }
                val context = host as Context
                val locationManager = firstArg as LocationManager
                val provider = secondArg as String
                // Suspends until the location consumer delivers a result, or resumes with null if
                // the request throws.
                return suspendCancellableCoroutine<Location?> { cont ->
                    val signal = CancellationSignal()
                    // Context.mainExecutor exists from API 28. Older versions wrap a main-looper
                    // Handler, so the consumer runs on the main thread in both cases.
                    val executor = if (Build.VERSION.SDK_INT >= 28) {
                        context.mainExecutor
                    } else {
                        ExecutorCompat.create(Handler(context.mainLooper))
                    }
                    // Cancelling the coroutine goes through CancellationHandler, which holds the
                    // same signal passed to the request.
                    cont.invokeOnCancellation { CancellationHandler(signal).invoke(it) }
                    try {
                        locationManager.getCurrentLocation(
                            provider,
                            signal,
                            executor,
                            { location: Location? -> LocationConsumer(cont).accept(location) }
                        )
                    } catch (e: Exception) {
                        // The provider may be unavailable; report no location instead of failing.
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                }
            }
            val activity = host as CommerceOrdersActivity
            val session = firstArg as CommerceSession
            val paymentHelper = secondArg as commerce.AlipayPaymentVerifier
            val store = PendingPurchaseStore(LambdaAdapter(1, activity))
            // Restore runs on the alipay channel with an empty callback, and
            // PendingPurchaseRestoreAction gets the verifier and the activity.
            val result = store.restorePurchases(
                session.gateway,
                "alipay",
                { },
                PendingPurchaseRestoreAction(paymentHelper, activity)
            )
            // On success the activity calls showLoading, while the other two outcomes re-enable
            // the footer instead.
            if (result == RestoreSuccess) {
                Toast.makeText(activity, R.string.commerce_restore_success, Toast.LENGTH_SHORT)
                    .show()
                activity.actionPending = false
                activity.showLoading()
                return kotlin.Unit
            }
            if (result == NoPurchasesResult) {
                activity.actionPending = false
                // The footer's first child, if present, is re-enabled so the user can try the
                // restore again.
                val childAt = activity.footerLayout.getChildAt(0)
                childAt?.isEnabled = true
                Toast.makeText(activity, R.string.commerce_restore_empty, Toast.LENGTH_SHORT).show()
                return kotlin.Unit
            }
            if (result is FailedResult) {
                activity.actionPending = false
                val childAt = activity.footerLayout.getChildAt(0)
                childAt?.isEnabled = true
                Toast.makeText(activity, R.string.commerce_restore_failed, Toast.LENGTH_SHORT).show()
                return kotlin.Unit
            }
            // Any result other than the three handled kinds throws.
            throw NoWhenBranchMatchedException()
        }
        // Type 0: firstArg is the page cursor. A null cursor means the first page.
        val activity = host as CommerceOrdersActivity
        val session = secondArg as CommerceSession
        val str = firstArg as String?
        val page = withContext(Dispatchers.IO) { CommerceActionContinuation(activity, str, null).invokeSuspend(Unit) } as CommerceOrderPage?
        activity.loading = false
        if (page == null) {
            // There are three failure cases. With no orders yet, a full error state with retry
            // appears. A failed first-page refresh over existing orders sets latestUnavailable and
            // re-renders the old list. A failed later page shows only a toast.
            if (activity.orders.isEmpty()) {
                activity.showStateMessage(
                    R.string.commerce_orders_load_error,
                    Integer.valueOf(R.string.commerce_retry),
                    CommerceOrdersAction(activity, 2)
                )
            } else if (str == null) {
                activity.latestUnavailable = true
                activity.render(session)
            } else {
                Toast.makeText(activity, R.string.commerce_orders_load_error, Toast.LENGTH_SHORT).show()
            }
        } else {
            var list = page.orders
            // A successful first-page load replaces the whole list and clears latestUnavailable.
            if (str == null) {
                activity.latestUnavailable = false
            }
            if (str != null) {
                // Append the next page, keeping the first entry for each order id.
                val list2 = activity.orders + list
                // For example, existing [a, b] plus page [b, c] gives [a, b, c], and the existing
                // b wins because putIfAbsent ignores later copies.
                val linkedHashMap = LinkedHashMap<String, CommerceOrderSummary>()
                for (obj in list2) {
                    linkedHashMap.putIfAbsent(obj.id, obj)
                }
                list = ArrayList(linkedHashMap.values)
            }
            activity.orders = list
            // The page's cursor is stored after the list is updated, and the list is then rendered
            // with the session.
            activity.nextCursor = page.nextCursor
            activity.render(session)
        }
        return kotlin.Unit
    }
}
