/*
 * Supports payment flows by choosing the first candidate result that matches a provider,
 * formatting minor-unit prices as currency text, building request objects and pulling a
 * provider-conflict error out of a failure. The object keeps no state. findFirstValid runs the
 * given suspend executor on each candidate code in list order and stops at the first result it
 * accepts.
 */
package commerce

import app.dream.HttpException
import commerce.Category as ProcessingCallback
import commerce.CommerceContentBinding as PaymentRequest
import commerce.ContentRef as GatewayProvider
import commerce.FreeAccessTier.INSTANCE as DefaultProvider
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException

object PaymentHelper {

    private fun isValidState(r: CandidateResult, provider: String): Boolean {
        // A result is rejected when its key differs from the requested provider or ExcludedSet
        // marks its status as excluded.
        if (r.key != provider || ExcludedSet.isExcluded(r.status)) return false
        return true
    }

    suspend fun findFirstValid(
        provider: String,
        candidates: List<Candidate>,
        executor: suspend (String) -> CandidateResult?,
    ): CandidateResult? {
        for (c in candidates) {
            // A thrown exception other than cancellation, or a null result, skips that candidate.
            val r = runCatching { executor(c.code) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull() ?: continue
            // Candidates after the first accepted result are never executed.
            if (isValidState(r, provider)) return r
        }
        return null
    }

    fun findByName(key: String): ProcessingCallback? =
        ProcessingCallback.entries.firstOrNull { it.code == key }

    @JvmStatic
    fun formatCurrency(money: CommercePrice): String = runCatching {
        val iso = money.currency
        // An unknown currency code throws here, and runCatching then yields the uppercased code
        // followed by a dash.
        val c = Currency.getInstance(iso)
        val digits = c.defaultFractionDigits.coerceAtLeast(0)
        // For example, amountMinor 1999 in a currency with 2 fraction digits becomes 19.99;
        // coerceAtLeast(0) guards against the -1 that Currency reports for currencies without
        // fraction digits.
        val amount = BigDecimal.valueOf(money.amountMinor).movePointLeft(digits)
        val nf = NumberFormat.getCurrencyInstance(Locale.CHINA).apply { currency = c }
        nf.format(amount)
    }.getOrElse { "${money.currency.uppercase()} —" }

    @JvmStatic
    fun createRequest(payAction: String) = PaymentRequest(
        payAction, DefaultProvider,
        null, emptyMap<String, String>(),
    )

    @JvmStatic
    fun createRequestWithProvider(payAction: String, executor: String) = PaymentRequest(
        payAction, GatewayProvider(payAction),
        executor, emptyMap<String, String>(),
    )

    // Looks through the cause chain for an HTTP error whose body reports a payment provider conflict.
    fun parseProviderConflict(error: Throwable): ProviderConflict? {
        // Walks the error and then each of its causes, keeping the first HttpException found.
        val http = generateSequence(error) { it.cause }
            .filterIsInstance<HttpException>()
            .firstOrNull()
        val parsed = http?.let {
            // A body that is not valid JSON gives null.
            runCatching { JSONObject(it.errorBody) }.getOrNull()
        } ?: return null
        val err = parsed.optJSONObject("error") ?: return null
        if (err.optString("code") != "commerce_order_payment_provider_conflict") return null
        val orderId = err.optString("orderId").trim()
        // Lowercasing means a provider such as "Alipay" still passes the check below.
        val provider = err.optString("requiredPaymentProvider").trim().lowercase()
        if (orderId.isBlank() || provider !in setOf("platform", "alipay", "wechat")) return null
        return ProviderConflict(orderId, provider)
    }
}
