/*
 * Runs one of four coroutine jobs chosen by taskType, with host and payload cast to the types that
 * job needs. Type 0 logs out through CloseAccountTask type 1 and MorningHub.clearAuth. Type 1
 * loads an order for CommerceOrderDetailActivity. Type 2 waits for one location fix. Any other
 * type treats host as a suspend function and calls it with payload.
 */
package app.playback

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.dream.CloudGatewayConfig as GatewaySession
import cn.alravio.chenhua.AccountSecurityActivity
import cn.alravio.chenhua.CommerceOrderDetailActivity
import com.yixu.chenhua.R
import commerce.CommerceSuccess as CommerceSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope

internal class ActivityActionTask(
    private val taskType: Int,
    private val host: Any?,
    private val payload: Any?,
) : suspend (CoroutineScope) -> Any? {
    /** The launch form the Java callers use: (host, payload, unused completion, type). */
    constructor(host: Any?, payload: Any?, completion: Continuation<*>?, taskType: Int) : this(taskType, host, payload)

    override suspend fun invoke(scope: CoroutineScope): Any? = run()

    suspend fun run(): Any? {
        if (taskType == 0) {
            val activity = host as AccountSecurityActivity
            // Exceptions are not caught here, so a failure propagates to the launching scope and
            // skips clearing auth.
            withContext(Dispatchers.IO) { CloseAccountTask(activity, payload as GatewaySession, null, 1).invokeSuspend(Unit) }
            val gatewayStore = activity.gatewayStore
            app.morning.MorningHub.clearAuth(gatewayStore)
            AccountSecurityActivity.showResult(
                activity,
                R.string.dlg_cloud_logged_out
            )
            return kotlin.Unit
        }
        if (taskType != 1) {
            if (taskType != 2) {
                @Suppress("UNCHECKED_CAST")
                val block = host as suspend (ArrayList<*>) -> Any?
                block(payload as ArrayList<*>)
                return kotlin.Unit
            }
            val locationManager = host as LocationManager
            val provider = payload as String
            // Turns the callback-based single update into a suspension that resumes with a
            // Location or with null.
            val locationCallback = suspendCancellableCoroutine<Location?> { cont ->
                val listener = LocationUpdateListener(cont, locationManager)
                // On cancellation, LocationListenerRemover receives the manager and this same
                // listener.
                cont.invokeOnCancellation { LocationListenerRemover(locationManager, listener).invoke(it) }
                try {
                    // Passing the main looper makes the listener's callbacks arrive on the main
                    // thread.
                    locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
                } catch (e: Exception) {
                    // The provider may be unavailable; report no location instead of failing.
                    if (cont.isActive) {
                        // The isActive check avoids resuming a continuation that was already
                        // cancelled or resumed.
                        cont.resume(null)
                    }
                }
            }
            return locationCallback
        }
        val session = payload as CommerceSession
        val activity2 = host as CommerceOrderDetailActivity
        val orderId = activity2.orderId
        // resolveItem runs on IO; its result carries the order, which may be null, and a stale
        // flag.
        val orderResolution = withContext(Dispatchers.IO) { activity2.resolveItem(session, orderId) }
        val commerceOrderSummary = orderResolution.order
        val stale = orderResolution.stale
        if (commerceOrderSummary == null) {
            // With no order, an error state replaces the detail, with a retry action backed by
            // OrderDetailTask type 4.
            activity2.showStateMessage(
                R.string.commerce_order_load_error,
                Integer.valueOf(R.string.commerce_retry),
                OrderDetailTask(
                    activity2,
                    4
                )
            )
        } else {
            // The override text is kept while a submission is running or when the result is marked
            // stale.
            if (!activity2.submitting && !stale) {
                activity2.overrideText = null
            }
            activity2.renderOrderDetail(session, commerceOrderSummary, stale)
        }
        return kotlin.Unit
    }
}
