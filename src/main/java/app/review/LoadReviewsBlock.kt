package app.review

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The review page's load: builds the items off the main thread and shows them; a refresh asked
 * for while loading (loadRequested set again) loads once more. kind is 0 for every caller.
 */
class LoadReviewsBlock(
    private val presenter: ShareCardPresenter,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    val kind: Int,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    private val body: suspend CoroutineScope.() -> Unit = {
        do {
            presenter.loadRequested = false
            val items = withContext(Dispatchers.IO) { ReviewFeedLoader(presenter, null, 1).invokeSuspend(Unit) as List<*>? }
            presenter.update(items ?: emptyList<Any>())
        } while (presenter.loadRequested)
    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        body.startCoroutineUninterceptedOrReturn(scope, completion)
}
